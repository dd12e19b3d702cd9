// Stand-in for the Baidu search SDK's DrivingRouteResult: the route lines found, null when none.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult {
    private final List<DrivingRouteLine> mLines;

    DrivingRouteResult(ERRORNO error, List<DrivingRouteLine> lines) {
        super(error);
        mLines = lines;
    }

    public List<DrivingRouteLine> getRouteLines() {
        return mLines;
    }
}
