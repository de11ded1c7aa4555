package com.amap.api.location;

/** Stand-in for AMap location's AMapLocationListener: receives each fix (or failure) of an AMapLocationClient. */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
