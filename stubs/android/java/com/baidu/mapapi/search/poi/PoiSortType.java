// Stand-in for the Baidu search SDK's PoiSortType: the nearby search here always sorts by distance.
package com.baidu.mapapi.search.poi;

public enum PoiSortType {
    comprehensive
}
