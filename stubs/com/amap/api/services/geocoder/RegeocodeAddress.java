package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for AMap search's RegeocodeAddress: what the place table says about a point. */
public class RegeocodeAddress {
    private final String formatAddress;
    private final String adCode;
    private final List<PoiItem> pois;

    RegeocodeAddress(String formatAddress, String adCode, List<PoiItem> pois) {
        this.formatAddress = formatAddress;
        this.adCode = adCode;
        this.pois = pois;
    }

    public final String getFormatAddress() {
        return formatAddress;
    }

    public final String getAdCode() {
        return adCode;
    }

    /** The places within the query's radius, nearest first. */
    public final List<PoiItem> getPois() {
        return pois;
    }

    /** The place table has no business areas. */
    public final List<BusinessArea> getBusinessAreas() {
        return new ArrayList<>();
    }
}
