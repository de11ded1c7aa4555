package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/** Stand-in for AMap search's RegeocodeQuery: the point to describe and the radius (metres) for its places. */
public class RegeocodeQuery {
    final LatLonPoint point;
    final float radius;

    /** The coordinate type (GeocodeSearch.AMAP or GPS) is not used: the table and the device share one system here. */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }
}
