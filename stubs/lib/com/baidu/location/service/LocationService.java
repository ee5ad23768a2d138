// Stand-in for the Baidu location demo's LocationService: the device's location. start() hands every registered
// listener a BDLocation whose province and city come from the JVM system properties location.province and
// location.city (default 北京市 / 北京市), on the main thread.
package com.baidu.location.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

public class LocationService {

    private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption;
    private LocationClientOption defaultOption;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable deliver = new Runnable() {
        @Override
        public void run() {
            BDLocation location = new BDLocation(BDLocation.TypeNetWorkLocation,
                    System.getProperty("location.province", "北京市"),
                    System.getProperty("location.city", "北京市"));
            // 监听里可能注销自己或停止定位，所以遍历一份拷贝
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationService(Context locationContext) {
    }

    public void registerListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocationOption(LocationClientOption option) {
        if (option != null) {
            mOption = option;
        }
    }

    public LocationClientOption getDefaultLocationClientOption() {
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();
        }
        return defaultOption;
    }

    public LocationClientOption getOption() {
        if (mOption == null) {
            mOption = getDefaultLocationClientOption();
        }
        return mOption;
    }

    /**
     * Unlike Baidu's LocationClient, which locates the device, start here posts a single result
     * built from system properties; starting again before it runs drops the pending result, and
     * stop cancels it.
     */
    public void start() {
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stop() {
        handler.removeCallbacks(deliver);
    }
}
