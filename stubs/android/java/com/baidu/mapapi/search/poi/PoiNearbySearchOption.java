// Stand-in for the Baidu search SDK's PoiNearbySearchOption: centre, radius, keyword and page of a
// nearby search (scope and sort type are accepted; results come nearest first).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {
    String keyword;
    LatLng location;
    int radius = 1000;
    boolean radiusLimit = true;
    int pageNum;
    int pageCapacity = 10;

    public PoiNearbySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public PoiNearbySearchOption location(LatLng location) {
        this.location = location;
        return this;
    }

    public PoiNearbySearchOption radius(int radius) {
        this.radius = radius;
        return this;
    }

    public PoiNearbySearchOption radiusLimit(boolean radiusLimit) {
        this.radiusLimit = radiusLimit;
        return this;
    }

    public PoiNearbySearchOption pageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    public PoiNearbySearchOption scope(int scope) {
        return this;
    }

    public PoiNearbySearchOption sortType(PoiSortType sortType) {
        return this;
    }
}
