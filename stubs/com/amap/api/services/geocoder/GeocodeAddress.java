package com.amap.api.services.geocoder;

/** Stand-in for AMap search's GeocodeAddress, the element type of GeocodeResult (forward geocoding is never asked for). */
public class GeocodeAddress {
    private GeocodeAddress() {
    }
}
