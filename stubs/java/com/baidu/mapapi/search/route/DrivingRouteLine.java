// Stand-in for the Baidu search SDK's DrivingRouteLine: a route's ends and its duration in seconds.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class DrivingRouteLine {
    private final LatLng mStarting;
    private final LatLng mTerminal;
    private final int mDuration;

    DrivingRouteLine(LatLng starting, LatLng terminal, int duration) {
        mStarting = starting;
        mTerminal = terminal;
        mDuration = duration;
    }

    public LatLng getStarting() {
        return mStarting;
    }

    public LatLng getTerminal() {
        return mTerminal;
    }

    public int getDuration() {
        return mDuration;
    }
}
