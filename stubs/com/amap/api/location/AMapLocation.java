package com.amap.api.location;

/**
 * Stand-in for AMap location's AMapLocation: one fix from the device's LocationManager, with the
 * address parts of the nearest district of the place table, or a failure (non-zero error code).
 * MainActivity stores it as JSON (fastjson, from these getters) and sends it as gdMapJson.
 */
public class AMapLocation {
    /** AMap's codes: 0 success, 6 no fix, 12 no location permission, 15 mock location refused. */
    static final int LOCATION_SUCCESS = 0;
    static final int ERROR_CODE_FAILURE_LOCATION = 6;
    static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    static final int ERROR_CODE_FAILURE_SIMULATION_LOCATION = 15;

    int errorCode = LOCATION_SUCCESS;
    String errorInfo = "success";
    double latitude;
    double longitude;
    String province = "";
    String city = "";
    String cityCode = "";
    String district = "";
    String adCode = "";
    String address = "";

    AMapLocation() {
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }
}
