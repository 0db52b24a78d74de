// Stand-in for the Baidu search SDK's PoiSearch: searches the place table (Places) by city or by
// distance, keyword and page; the answer reaches the listener on the main looper.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters places by city, or by radius nearest first, and by keyword in name or address (null
 * matches all); answer cuts page pageNum, so page 1 of 10 holds matches 10 to 19, and an empty
 * page gives RESULT_NOT_FOUND.
 */
public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo p : Places.all()) {
            if ((!option.cityLimit || p.city.equals(option.city)) && matches(p, option.keyword)) found.add(p);
        }
        answer(found, option.pageNum, option.pageCapacity);
        return true;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo p : Places.byDistance(Places.all(), option.location)) {
            if ((!option.radiusLimit || p.distance <= option.radius) && matches(p, option.keyword)) found.add(p);
        }
        answer(found, option.pageNum, option.pageCapacity);
        return true;
    }

    private static boolean matches(PoiInfo p, String keyword) {
        return keyword == null || p.name.contains(keyword) || p.address.contains(keyword);
    }

    private void answer(List<PoiInfo> found, int pageNum, int pageCapacity) {
        PoiResult result = new PoiResult();
        int from = pageNum * pageCapacity;
        if (from < found.size()) {
            result.allPoi = new ArrayList<>(found.subList(from, Math.min(found.size(), from + pageCapacity)));
        } else {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        Places.post(() -> {
            if (listener != null) listener.onGetPoiResult(result);
        });
    }

    public void destroy() {
        listener = null;
    }
}
