package com.amap.api.services.geocoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AMap search's GeocodeResult, which OnGeocodeSearchListener.onGeocodeSearched
 * receives. The app asks for reverse geocoding only, so none is ever made.
 */
public class GeocodeResult {
    public List<GeocodeAddress> getGeocodeAddressList() {
        return new ArrayList<>();
    }
}
