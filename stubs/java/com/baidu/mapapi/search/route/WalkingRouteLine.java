// Stand-in for the Baidu search SDK's WalkingRouteLine: a walking route's duration in seconds.
package com.baidu.mapapi.search.route;

public class WalkingRouteLine {
    private final int mDuration;

    WalkingRouteLine(int duration) {
        mDuration = duration;
    }

    public int getDuration() {
        return mDuration;
    }
}
