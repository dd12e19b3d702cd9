// Stand-in for the Baidu search SDK's WalkingRouteResult: the route lines found, null when none.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class WalkingRouteResult extends SearchResult {
    private final List<WalkingRouteLine> mLines;

    WalkingRouteResult(ERRORNO error, List<WalkingRouteLine> lines) {
        super(error);
        mLines = lines;
    }

    public List<WalkingRouteLine> getRouteLines() {
        return mLines;
    }
}
