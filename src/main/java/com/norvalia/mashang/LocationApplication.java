/*
 * Creates one location service per process in onCreate, which runs before any activity, then
 * initializes the map SDK with the application context.
 */
package com.norvalia.mashang;

import android.app.Application;

import com.baidu.location.service.LocationService;
import com.baidu.mapapi.SDKInitializer;

/**
 * 应用入口：创建百度定位服务，供 MainActivity / LocationActivity 使用
 */
public class LocationApplication extends Application {
	public LocationService locationService;

	@Override
	public void onCreate() {
		super.onCreate();
		// 初始化定位sdk
		locationService = new LocationService(getApplicationContext());
		SDKInitializer.initialize(getApplicationContext());
	}
}
