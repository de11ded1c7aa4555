package com.amap.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in helper with no AMap counterpart: the place table that the AMap location and search
 * stand-ins answer from. It is read once from the classpath resource /seed.json (the backend's
 * region table): "regions" (province, its cities, their districts, each with code, lat, lng) and
 * "places" (named points with an address and the adcode of their district).
 */
public final class PlaceTable {

    /** The smallest area of the table: a district, or a city that lists no districts. */
    public static final class District {
        public final String province;
        public final String city;
        public final String cityCode;
        public final String cityAdCode;
        public final String name;
        public final String adCode;
        public final double lat;
        public final double lng;

        District(String province, String city, String cityCode, String cityAdCode, String name,
                 String adCode, double lat, double lng) {
            this.province = province;
            this.city = city;
            this.cityCode = cityCode;
            this.cityAdCode = cityAdCode;
            this.name = name;
            this.adCode = adCode;
            this.lat = lat;
            this.lng = lng;
        }

        /** Province, city and district, with the city left out where it repeats the province. */
        public String address() {
            return province + (city.equals(province) ? "" : city) + name;
        }
    }

    public static final class Place {
        public final String name;
        public final String address;
        public final District district;
        public final double lat;
        public final double lng;

        Place(String name, String address, District district, double lat, double lng) {
            this.name = name;
            this.address = address;
            this.district = district;
            this.lat = lat;
            this.lng = lng;
        }
    }

    private static List<District> districts;
    private static List<Place> places;

    private PlaceTable() {
    }

    private static synchronized void load() {
        if (districts != null)
            return;
        JSONObject seed = JSON.parseObject(read());
        List<District> ds = new ArrayList<>();
        Map<String, District> byCode = new HashMap<>();
        JSONArray regions = seed.getJSONArray("regions");
        for (int i = 0; i < regions.size(); i++) {
            JSONObject region = regions.getJSONObject(i);
            String province = region.getString("name");
            JSONArray cities = region.getJSONArray("cities");
            for (int j = 0; cities != null && j < cities.size(); j++) {
                JSONObject city = cities.getJSONObject(j);
                String cityName = city.getString("name");
                String cityCode = city.getString("cityCode");
                String cityAdCode = city.getString("code");
                JSONArray list = city.getJSONArray("districts");
                if (list == null || list.isEmpty()) {
                    ds.add(new District(province, cityName, cityCode, cityAdCode, "", cityAdCode,
                            city.getDoubleValue("lat"), city.getDoubleValue("lng")));
                }
                for (int k = 0; list != null && k < list.size(); k++) {
                    JSONObject d = list.getJSONObject(k);
                    ds.add(new District(province, cityName, cityCode, cityAdCode, d.getString("name"),
                            d.getString("code"), d.getDoubleValue("lat"), d.getDoubleValue("lng")));
                }
            }
        }
        for (District d : ds)
            byCode.put(d.adCode, d);
        List<Place> ps = new ArrayList<>();
        JSONArray list = seed.getJSONArray("places");
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject p = list.getJSONObject(i);
            double lat = p.getDoubleValue("lat");
            double lng = p.getDoubleValue("lng");
            District d = byCode.get(p.getString("district"));
            ps.add(new Place(p.getString("name"), p.getString("address"),
                    d != null ? d : nearest(ds, lat, lng), lat, lng));
        }
        districts = Collections.unmodifiableList(ds);
        places = Collections.unmodifiableList(ps);
    }

    private static String read() {
        try (InputStream in = PlaceTable.class.getResourceAsStream("/seed.json")) {
            if (in == null)
                throw new IllegalStateException("/seed.json is not on the class path");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /seed.json", e);
        }
    }

    private static District nearest(List<District> ds, double lat, double lng) {
        District best = null;
        double bestDistance = Double.MAX_VALUE;
        for (District d : ds) {
            double distance = distance(lat, lng, d.lat, d.lng);
            if (distance < bestDistance) {
                best = d;
                bestDistance = distance;
            }
        }
        return best;
    }

    /** The district whose centre is nearest to the point. */
    public static District nearestDistrict(double lat, double lng) {
        load();
        return nearest(districts, lat, lng);
    }

    public static List<Place> places() {
        load();
        return places;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
