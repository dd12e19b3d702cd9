// Stand-in for the Baidu map SDK's DrivingRouteOverlay helper: puts the start and end markers of a
// driving route on the map (no route polyline) and centres the map between them.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {
    private final BaiduMap mBaiduMap;
    private DrivingRouteLine mRouteLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
    }

    public void setData(DrivingRouteLine line) {
        mRouteLine = line;
    }

    public void addToMap() {
        if (mRouteLine == null) {
            return;
        }
        mBaiduMap.addOverlay(new MarkerOptions().position(mRouteLine.getStarting())
                .icon(BitmapDescriptorFactory.fromResource(android.R.drawable.presence_online)));
        mBaiduMap.addOverlay(new MarkerOptions().position(mRouteLine.getTerminal())
                .icon(BitmapDescriptorFactory.fromResource(android.R.drawable.presence_busy)));
    }

    public void zoomToSpan() {
        if (mRouteLine == null) {
            return;
        }
        LatLng s = mRouteLine.getStarting();
        LatLng t = mRouteLine.getTerminal();
        // This only recentres on the midpoint and keeps the zoom, while the SDK's zoomToSpan also
        // zooms so both ends fit.
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(
                new LatLng((s.latitude + t.latitude) / 2, (s.longitude + t.longitude) / 2)));
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
