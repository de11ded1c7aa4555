package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.PlaceTable;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for AMap search's GeocodeSearch (reverse geocoding only). There is no AMap service
 * here: a point is described from the place table (PlaceTable): the adcode of its nearest
 * district, an address of province, city, district and the nearest place within the query's
 * radius, and the places within that radius. The answer comes on the main thread with code 1000.
 */
public class GeocodeSearch {
    /** Coordinates in AMap's own system. */
    public static final String AMAP = "autonavi";
    private static final int SUCCESS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {
    }

    public final void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public final void getFromLocationAsyn(RegeocodeQuery query) {
        handler.post(() -> {
            double lat = query.point.getLatitude();
            double lng = query.point.getLongitude();
            PlaceTable.District district = PlaceTable.nearestDistrict(lat, lng);
            List<PlaceTable.Place> near = new ArrayList<>();
            for (PlaceTable.Place place : PlaceTable.places()) {
                if (PlaceTable.distance(lat, lng, place.lat, place.lng) <= query.radius)
                    near.add(place);
            }
            near.sort(Comparator.comparingDouble(place -> PlaceTable.distance(lat, lng, place.lat, place.lng)));
            List<PoiItem> pois = new ArrayList<>();
            for (PlaceTable.Place place : near)
                pois.add(new PoiItem(place));
            String address = district.address();
            if (!near.isEmpty())
                address += near.get(0).address + near.get(0).name;
            listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(address, district.adCode, pois)), SUCCESS);
        });
    }
}
