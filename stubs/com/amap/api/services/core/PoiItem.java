package com.amap.api.services.core;

import com.amap.api.PlaceTable;

/** Stand-in for AMap search's PoiItem: one place of the place table (PlaceTable) with its district. */
public class PoiItem {
    private final PlaceTable.Place place;

    /**
     * AMap's constructor takes an id, a point, a title and a snippet; this one wraps a place-table
     * entry.
     */
    public PoiItem(PlaceTable.Place place) {
        this.place = place;
    }

    public String getTitle() {
        return place.name;
    }

    public String getSnippet() {
        return place.address;
    }

    public LatLonPoint getLatLonPoint() {
        return new LatLonPoint(place.lat, place.lng);
    }

    public String getAdCode() {
        return place.district.adCode;
    }

    public String getProvinceName() {
        return place.district.province;
    }

    public String getCityName() {
        return place.district.city;
    }

    public String getAdName() {
        return place.district.name;
    }
}
