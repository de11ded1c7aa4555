package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.PlaceTable;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for AMap location's AMapLocationClient. There is no AMap service here: a fix is the
 * newest last-known location of the device's LocationManager (which a Robolectric test can set
 * through ShadowLocationManager), and its province, city, district, adcode and address are those
 * of the nearest district in the place table (PlaceTable). It is delivered on the main thread
 * after startLocation returns, one turn later than a plain post: a real fix comes back from the
 * location service after a round trip, so never ahead of the work already queued when
 * startLocation returns (such as the first layout of the screen that asked). Without a location
 * the listener gets an AMapLocation with a non-zero error code.
 */
public class AMapLocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable locate = this::locate;
    private final Runnable queue = () -> handler.post(locate);
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stopLocation();
        handler.post(queue);
    }

    public void stopLocation() {
        handler.removeCallbacks(queue);
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void locate() {
        AMapLocation result = fix();
        if (listener != null)
            listener.onLocationChanged(result);
        if (!option.onceLocation)
            handler.postDelayed(locate, option.interval);
    }

    private AMapLocation fix() {
        AMapLocation result = new AMapLocation();
        Location newest = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : providers(manager)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime()))
                    newest = location;
            }
        } catch (SecurityException e) {
            result.errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION;
            result.errorInfo = "缺少定位权限: " + e.getMessage();
            return result;
        }
        if (newest == null) {
            result.errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION;
            result.errorInfo = "定位失败：设备没有可用的位置";
            return result;
        }
        if (!option.mockEnable && newest.isFromMockProvider()) {
            result.errorCode = AMapLocation.ERROR_CODE_FAILURE_SIMULATION_LOCATION;
            result.errorInfo = "定位失败：模拟位置不被接受";
            return result;
        }
        result.latitude = newest.getLatitude();
        result.longitude = newest.getLongitude();
        if (option.needAddress) {
            PlaceTable.District district = PlaceTable.nearestDistrict(result.latitude, result.longitude);
            result.province = district.province;
            result.city = district.city;
            result.cityCode = district.cityCode;
            result.district = district.name;
            result.adCode = district.adCode;
            result.address = district.address();
        }
        return result;
    }

    private List<String> providers(LocationManager manager) {
        switch (option.locationMode) {
            case Battery_Saving:
                return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                        ? Collections.singletonList(LocationManager.NETWORK_PROVIDER) : Collections.emptyList();
            case Device_Sensors:
                return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        ? Collections.singletonList(LocationManager.GPS_PROVIDER) : Collections.emptyList();
            default:
                return manager.getProviders(true);
        }
    }
}
