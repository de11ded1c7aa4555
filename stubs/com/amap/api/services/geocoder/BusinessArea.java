package com.amap.api.services.geocoder;

/** Stand-in for AMap search's BusinessArea, the element type of RegeocodeAddress.getBusinessAreas (always empty here). */
public class BusinessArea {
    private BusinessArea() {
    }
}
