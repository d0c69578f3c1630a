/*
 * Receives one location fix, as a BDLocation and as raw coordinates.
 */
package com.lorvelia.artisancat;

import com.baidu.location.BDLocation;

/**
 * 定位结果回调
 */
public interface OnLocationCallback {
    void onLocationCallback(BDLocation bdLocation, double latitude, double longitude);
}
