/*
 * Singleton that answers location requests for whichever caller asked most recently.
 * startLocation(callback, appId) stores both values, and the no-argument form then checks
 * permissions. If neither fine nor coarse location is granted, it answers from the stored fallback
 * location, or, when there is none, opens the UniAppEventActivity trampoline for the location
 * event. If either permission is granted, it asks LocationManager for a single update, using GPS
 * when that provider is enabled, and converts the fix to a BDLocation on the main looper.
 */
package com.lorvelia.artisancat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.baidu.location.BDLocation;

/**
 * 定位：有权限时向系统定位服务取一次位置；无权限时用暂存位置或拉起权限跳板页
 */
public class LocationHelper {

    private static final LocationHelper instance = new LocationHelper();

    /**
     * Replaced on each startLocation(callback, appId) call, so the no-argument form answers only
     * the latest caller.
     */
    private OnLocationCallback callback;
    private String appId;
    /** 拒绝授权后暂存的位置 (0,0) */
    private BDLocation locationTemp;

    public static LocationHelper getInstance() {
        return instance;
    }

    public void setLocationTemp(BDLocation locationTemp) {
        this.locationTemp = locationTemp;
    }

    public void startLocation(OnLocationCallback callback, String appId) {
        this.callback = callback;
        this.appId = appId;
        startLocation();
    }

    /**
     * 为最近一次的调用方重新定位
     */
    public void startLocation() {
        Context context = AppCat.getAppCatContext();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Fallback set through setLocationTemp; once it is set, each request without
            // permission is answered from it and the trampoline is not shown.
            if (locationTemp != null) {
                callback.onLocationCallback(locationTemp, locationTemp.getLatitude(), locationTemp.getLongitude());
            } else {
                UniAppEventActivity.start(UniAppEvent.UNI_EVENT_GET_LOCATION, appId);
            }
            return;
        }
        // Captured here so that a later startLocation with a new callback cannot redirect this
        // pending update.
        final OnLocationCallback target = callback;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either permission is enough to reach this point; the network provider is used whenever
        // GPS is disabled.
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        manager.requestSingleUpdate(provider, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                BDLocation bdLocation = new BDLocation();
                bdLocation.setLatitude(location.getLatitude());
                bdLocation.setLongitude(location.getLongitude());
                target.onLocationCallback(bdLocation, location.getLatitude(), location.getLongitude());
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }
}
