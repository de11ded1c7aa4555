package com.amap.api.location;

/** Stand-in for AMap location's AMapLocationClientOption: the settings AMapLocationClient honours. */
public class AMapLocationClientOption {

    /** Which of the device's providers a fix may come from. */
    public enum AMapLocationMode {
        /** Network providers only. */
        Battery_Saving,
        /** GPS only. */
        Device_Sensors,
        /** Every enabled provider. */
        Hight_Accuracy
    }

    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    boolean needAddress = true;
    boolean onceLocation = false;
    boolean mockEnable = true;
    long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    /** Whether a fix carries province, city, district, adcode and address. */
    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    /** One fix, or a fix every interval until stopLocation. */
    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    /** No Wi-Fi scan is made here: fixes come from LocationManager as they are. */
    public AMapLocationClientOption setWifiActiveScan(boolean wifiActiveScan) {
        return this;
    }

    /** Whether a mock location (Location.isFromMockProvider) is accepted. */
    public AMapLocationClientOption setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
