// Stand-in for the Baidu search SDK's PoiSearch (a map server): looks a keyword up in the place
// list /places.json on the class path (name or address contains it, same city; any city when
// none is given) and answers on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private static class Place {
        String name;
        String address;
        String city;
        double lat;
        double lng;
    }

    private static Place[] sPlaces;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener mListener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    /**
     * Returns nothing here, where the SDK's searchInCity returns a boolean telling whether the
     * request went out; matching is a plain substring test on the bundled place list, not a query
     * to Baidu's server.
     */
    public void searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        String city = trimCity(option.mCity);
        for (Place p : places()) {
            boolean inCity = city.length() == 0 || trimCity(p.city).equals(city);
            boolean hit = option.mKeyword != null && option.mKeyword.length() > 0
                    && (p.name.contains(option.mKeyword) || p.address.contains(option.mKeyword));
            if (inCity && hit) {
                PoiInfo info = new PoiInfo();
                info.name = p.name;
                info.address = p.address;
                info.city = p.city;
                info.location = new LatLng(p.lat, p.lng);
                found.add(info);
            }
        }
        final PoiResult result = found.isEmpty()
                ? new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                : new PoiResult(SearchResult.ERRORNO.NO_ERROR, found);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetPoiResult(result);
                }
            }
        });
    }

    public void destroy() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    // "上海" 与 "上海市" 视为同一城市
    private static String trimCity(String city) {
        if (city == null) {
            return "";
        }
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    private static class PlaceList {
        Place[] places;
    }

    private static synchronized Place[] places() {
        if (sPlaces == null) {
            try (Reader in = new InputStreamReader(PoiSearch.class.getResourceAsStream("/places.json"), "UTF-8")) {
                sPlaces = new Gson().fromJson(in, PlaceList.class).places;
            } catch (Exception e) {
                throw new IllegalStateException("/places.json missing from the class path", e);
            }
        }
        return sPlaces;
    }
}
