package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.PlaceTable;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for AMap search's PoiSearch. There is no AMap service here: it searches the places of
 * the place table (PlaceTable). With a bound: the places within its radius (the nearest few when
 * none are), by distance when the bound asks for it; without one, the whole table. A keyword keeps
 * the places whose name holds it, a city the places of that city. The asked page is delivered on
 * the main thread with AMap's codes: 1000 success, 1200 when there is nothing to search for (no
 * keyword and no bound).
 */
public class PoiSearch {
    private static final int SUCCESS = 1000;
    private static final int INVALID_PARAMS = 1200;
    private static final int NEAREST_FEW = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 0;

        /** The type is not used: the place table has no POI types. */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        /** Every place of the table has the same few fields, so "base" and "all" answer alike. */
        public void setExtensions(String extensions) {
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** Pages count from 0. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        /** A circle of radius metres around center; distanceSort orders the results nearest first. */
        public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
            this.center = center;
            this.radius = radius;
            this.distanceSort = distanceSort;
        }
    }

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        handler.post(() -> {
            boolean noKeyword = query.keyword == null || query.keyword.isEmpty();
            if (noKeyword && bound == null) {
                listener.onPoiSearched(new PoiResult(query, new ArrayList<>()), INVALID_PARAMS);
                return;
            }
            List<PlaceTable.Place> found = new ArrayList<>();
            for (PlaceTable.Place place : PlaceTable.places()) {
                if ((noKeyword || (place.name != null && place.name.contains(query.keyword))) && inCity(place))
                    found.add(place);
            }
            if (bound != null) {
                Comparator<PlaceTable.Place> nearestFirst = Comparator.comparingDouble(this::distance);
                List<PlaceTable.Place> within = new ArrayList<>();
                for (PlaceTable.Place place : found) {
                    if (distance(place) <= bound.radius)
                        within.add(place);
                }
                if (within.isEmpty()) {
                    found.sort(nearestFirst);
                    within = new ArrayList<>(found.subList(0, Math.min(NEAREST_FEW, found.size())));
                }
                if (bound.distanceSort)
                    within.sort(nearestFirst);
                found = within;
            }
            ArrayList<PoiItem> page = new ArrayList<>();
            int from = query.pageNum * query.pageSize;
            for (int i = from; i >= 0 && i < found.size() && i < from + query.pageSize; i++)
                page.add(new PoiItem(found.get(i)));
            listener.onPoiSearched(new PoiResult(query, page), SUCCESS);
        });
    }

    private boolean inCity(PlaceTable.Place place) {
        String city = query.city;
        return city == null || city.isEmpty() || city.equals(place.district.city)
                || city.equals(place.district.cityCode) || city.equals(place.district.cityAdCode);
    }

    private double distance(PlaceTable.Place place) {
        return PlaceTable.distance(bound.center.getLatitude(), bound.center.getLongitude(), place.lat, place.lng);
    }
}
