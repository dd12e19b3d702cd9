// Stand-in for the Baidu map SDK's BaiduMap: keeps overlays, my-location data, the info window,
// the map status and the listeners. The perform* methods dispatch taps the way a user's would.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationClickListener {
        boolean onMyLocationClick();
    }

    private final List<Marker> mOverlays = new ArrayList<Marker>();
    private boolean mMyLocationEnabled;
    private MyLocationData mLocationData;
    private MyLocationConfiguration mLocationConfiguration;
    private InfoWindow mInfoWindow;
    private MapStatus mMapStatus = new MapStatus(null, 12.0f);
    private OnMapClickListener mMapClickListener;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMyLocationClickListener mMyLocationClickListener;

    BaiduMap() {
    }

    /**
     * Any OverlayOptions other than MarkerOptions throws ClassCastException here, while the SDK's
     * addOverlay also takes other overlay kinds.
     */
    public Marker addOverlay(OverlayOptions options) {
        Marker marker = new Marker((MarkerOptions) options);
        marker.mMap = this;
        mOverlays.add(marker);
        return marker;
    }

    public List<Marker> getOverlays() {
        return mOverlays;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        mLocationData = data;
    }

    public MyLocationData getLocationData() {
        return mLocationData;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        mLocationConfiguration = configuration;
    }

    public MyLocationConfiguration getLocationConfiguration() {
        return mLocationConfiguration;
    }

    // 同时只显示一个信息窗口
    public void showInfoWindow(InfoWindow infoWindow) {
        mInfoWindow = infoWindow;
    }

    public void hideInfoWindow() {
        mInfoWindow = null;
    }

    public InfoWindow getInfoWindow() {
        return mInfoWindow;
    }

    /**
     * The new status applies at once here, whereas the SDK animates to it over time.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        mMapStatus = update.applyTo(mMapStatus);
    }

    public MapStatus getMapStatus() {
        return mMapStatus;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
        mMyLocationClickListener = listener;
    }

    public boolean performMarkerClick(Marker marker) {
        return mOverlays.contains(marker) && mMarkerClickListener != null
                && mMarkerClickListener.onMarkerClick(marker);
    }

    public void performMapClick(LatLng point) {
        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(point);
        }
    }

    // 定位图层关闭或尚无定位数据时没有可点的定位图标
    public boolean performMyLocationClick() {
        return mMyLocationEnabled && mLocationData != null && mMyLocationClickListener != null
                && mMyLocationClickListener.onMyLocationClick();
    }

    public void performInfoWindowClick() {
        if (mInfoWindow != null && mInfoWindow.mListener != null) {
            mInfoWindow.mListener.onInfoWindowClick();
        }
    }
}
