// Stand-in for the Baidu map SDK's InfoWindow: a popup image over a point, with a click listener
// (the y offset is not kept: nothing is drawn).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    private final BitmapDescriptor mBitmapDescriptor;
    private final LatLng mPosition;
    final OnInfoWindowClickListener mListener;

    public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset,
            OnInfoWindowClickListener listener) {
        mBitmapDescriptor = bitmapDescriptor;
        mPosition = position;
        mListener = listener;
    }

    public BitmapDescriptor getBitmapDescriptor() {
        return mBitmapDescriptor;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
