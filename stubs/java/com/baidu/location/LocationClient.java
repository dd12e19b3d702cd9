// Stand-in for the Baidu location SDK's LocationClient (the device's position): each start() hands
// one fix to the registered listeners on the main thread, unless stop() comes first. The position
// comes from the system properties location.lat, location.lng, location.address, location.city
// (default: People's Square, Shanghai); address and city only when the option asks for an address.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = currentFix();
                for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    private BDLocation currentFix() {
        BDLocation location = new BDLocation();
        location.setLatitude(Double.parseDouble(System.getProperty("location.lat", "31.2304")));
        location.setLongitude(Double.parseDouble(System.getProperty("location.lng", "121.4737")));
        location.setRadius(30.0f);
        if (mOption.mIsNeedAddress) {
            location.setAddrStr(System.getProperty("location.address", "上海市黄浦区人民大道200号"));
            location.setCity(System.getProperty("location.city", "上海市"));
        }
        return location;
    }
}
