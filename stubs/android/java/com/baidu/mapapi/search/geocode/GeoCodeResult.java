// Stand-in for the Baidu search SDK's GeoCodeResult: a listener parameter type; only reverse geocoding is done here.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
