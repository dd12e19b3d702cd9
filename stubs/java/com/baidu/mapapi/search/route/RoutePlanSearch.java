// Stand-in for the Baidu search SDK's RoutePlanSearch (a map server): one route line per search,
// timed from the straight-line distance between the nodes at 30 km/h driving or 5 km/h walking,
// answered on the main thread. A node without a point gives RESULT_NOT_FOUND.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Collections;

public class RoutePlanSearch {
    private static final double DRIVING_SPEED = 30000.0 / 3600; // m/s
    private static final double WALKING_SPEED = 5000.0 / 3600; // m/s

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener mListener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        mListener = listener;
    }

    /**
     * Returns nothing here, unlike the SDK's drivingSearch and walkingSearch, which return a
     * boolean telling whether the request was sent.
     */
    public void drivingSearch(DrivingRoutePlanOption option) {
        LatLng from = locationOf(option.mFrom);
        LatLng to = locationOf(option.mTo);
        final DrivingRouteResult result = (from == null || to == null)
                ? new DrivingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                : new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR, Collections.singletonList(
                        new DrivingRouteLine(from, to, seconds(from, to, DRIVING_SPEED))));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetDrivingRouteResult(result);
                }
            }
        });
    }

    public void walkingSearch(WalkingRoutePlanOption option) {
        LatLng from = locationOf(option.mFrom);
        LatLng to = locationOf(option.mTo);
        final WalkingRouteResult result = (from == null || to == null)
                ? new WalkingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                : new WalkingRouteResult(SearchResult.ERRORNO.NO_ERROR, Collections.singletonList(
                        new WalkingRouteLine(seconds(from, to, WALKING_SPEED))));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetWalkingRouteResult(result);
                }
            }
        });
    }

    public void destroy() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    private static LatLng locationOf(PlanNode node) {
        return node == null ? null : node.getLocation();
    }

    private static int seconds(LatLng from, LatLng to, double speed) {
        return (int) Math.round(DistanceUtil.getDistance(from, to) / speed);
    }
}
