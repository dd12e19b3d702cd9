/*
 * Computes straight-line distances in metres with the map SDK's DistanceUtil and formats them as
 * kilometres. It also finds the nearest Perambulator in a list, turns a seconds count into a
 * day/hour/minute text and asks a route-planning search for travel time. The distance methods
 * return at once. calculationTime is asynchronous: it answers through onGetTimeListener, tries
 * driving first and, when the first driving line is null, tries walking instead.
 */
package com.selbero.traffic.util;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.selbero.traffic.model.Perambulator;

import java.util.List;

public class DistanceUtils {
	/**
	 * Divides the metre result by 1000 and formats it with two decimals, so 2345.6 m gives "2.35".
	 * String.format uses the default locale, so the decimal separator may be a comma.
	 */
	public static String getDistance(BDLocation mLocation,Perambulator mPerambulator){
		
		double distance = DistanceUtil.getDistance(new LatLng(mLocation.getLatitude(), mLocation
				.getLongitude()), new LatLng(mPerambulator
				.getLatitude(), mPerambulator
				.getLongitude()));
		
		double kiloMile = distance/1000;
		
		return String.format("%.2f", kiloMile);
		
	}
	
	/**
	 * The same conversion from raw coordinates, with the first pair as the origin.
	 */
	public static String getDistance(double latitude,double longitude,double to_latitude,double to_longitude){
		
		double distance = DistanceUtil.getDistance(new LatLng(latitude, longitude), new LatLng(to_latitude,to_longitude));
		
		double kiloMile = distance/1000;
		
		return String.format("%.2f", kiloMile);
	}
	
	
	
	
	
	/**
	 * Returns a sentence giving the nearest distance in kilometres, or the fixed nobody-nearby
	 * text for a null or empty list. Example: distances of 3200, 1500 and 2100 m end with mile
	 * 1500, shown as "1.50".
	 */
	public static String getLatestDistance(BDLocation mLocation,List<Perambulator> mPbList){
		String distance ="您附近暂无查勘员";
		if(mPbList!=null && mPbList.size()!=0){
			double mile = -1;
			for(Perambulator mPerambulator:mPbList){
			  double tempMile = DistanceUtil.getDistance(new LatLng(mLocation.getLatitude(), mLocation
						.getLongitude()), new LatLng(mPerambulator
						.getLatitude(), mPerambulator
						.getLongitude()));
			  // mile = -1 means no value yet. Distances are never negative, so the first element
			  // always seeds the minimum.
			  if(mile<0){
				  mile = tempMile;
			  }else{
				  if(tempMile<mile){
					  mile = tempMile;
				  }
			  }
			}
			distance = "最近的查勘员距您"+ String.format("%.2f",mile/1000)+"千米";
		}
		
		return distance;
	}
	
	/**
	 * Runs the same scan but returns the Perambulator itself, or null for a null or empty list.
	 * Only a strictly smaller distance replaces the current pick, so on a tie the earlier element
	 * wins.
	 */
	public static Perambulator getLatestPerambulator(BDLocation mLocation,List<Perambulator> mPbList){
		Perambulator mMinePb = null;
		if(mPbList!=null && mPbList.size()!=0){
			double mile = -1;
			for(Perambulator mPerambulator:mPbList){
			  double tempMile = DistanceUtil.getDistance(new LatLng(mLocation.getLatitude(), mLocation
						.getLongitude()), new LatLng(mPerambulator
						.getLatitude(), mPerambulator
						.getLongitude()));
			  if(mile<0){
				  mile = tempMile;
				  mMinePb = mPerambulator;
			  }else{
				  if(tempMile<mile){
					  mile = tempMile;
					  mMinePb = mPerambulator;
				  }
			  }
			}
			
		}
		
		return mMinePb;
	}
	
	/**
	 * Formats seconds as days, hours and minutes, dropping zero hour and minute parts; leftover
	 * seconds are truncated. Below 60, including zero or negative values, the default one-minute
	 * text is returned. Example: 90061 s gives min 1501, _min 1, hour 25, _hour 1 and day 1, so
	 * one day, one hour and one minute. 3600 s gives one hour, and 125 s gives two minutes.
	 */
	public static String getLatestDuration(int time)
	{
		String duration = "1分钟";
	    if(time!=0 && time >=60){
	    	StringBuffer sb = new StringBuffer();
	    	int min = time / 60;
	    	int _min = min % 60;
	    	int hour = min / 60;
	    	int _hour = hour % 24;
	    	int day = hour / 24;
	    	if(day >0)
	    	{
	    		int _day = hour / 24;
	    		sb.append(_day + "天");
	    		if(_hour > 0){
	    			sb.append(_hour+"小时");
	    		}
	    		if(_min > 0){
	    			sb.append(_min+"分钟");
	    		}
	    	}else if(hour >0){
	    		sb.append(_hour+"小时");
	    		if(_min > 0)
	    		{
	    			sb.append(_min+"分钟");
	    		}
	    	}else{
	    		sb.append(_min+"分钟");
	    	}
	    	duration = sb.toString();
	    } 
	    return duration;
	}
	
	/**
	 * Receives the route duration, in seconds, that calculationTime found.
	 */
	public interface onGetTimeListener {
		void getTime(int time);
	}

	/**
	 * 查询一个路线所预计消耗的时间
	 *
	 * @param stNode
	 *            起点
	 * @param endNode
	 *            终点
	 * @param listener
	 *            成功获取的回调
	 */
	public static void calculationTime(final PlanNode stNode, final PlanNode endNode, final onGetTimeListener listener) {
		// 百度路径搜索
		final RoutePlanSearch mSearch = RoutePlanSearch.newInstance();
		
		// Walking results arrive only after the driving handler starts a walking search. On
		// success, the first line's duration is delivered and the search is destroyed. On an
		// error, the search is destroyed without calling the listener.
		OnGetRoutePlanResultListener getTimeListener = new OnGetRoutePlanResultListener() {
			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
				if (walkingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
					WalkingRouteLine line = walkingRouteResult.getRouteLines().get(0);
					if (line != null) {
						listener.getTime(line.getDuration() );
						// 释放占用的资源
						mSearch.destroy();
					}
				}else{
					mSearch.destroy();
				}
			}

			@Override
			public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

			}

			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
				// Only the first route line is used. If it is null, a walking search on the same
				// nodes follows and its result reports through the same listener. The search is
				// destroyed after a duration has been delivered or on an error.
				if (drivingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
					DrivingRouteLine line = drivingRouteResult.getRouteLines().get(0);
					if (line != null) {
						listener.getTime(line.getDuration());
						// 释放占用的资源
						mSearch.destroy();
					}else{
						mSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(endNode));
					}
				}else{
					mSearch.destroy();
				}
			}
		};
		// The listener is attached before the driving search starts. mSearch is final so the
		// callbacks can start the walking search and destroy it.
		mSearch.setOnGetRoutePlanResultListener(getTimeListener);
		mSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(endNode));
	}
}
