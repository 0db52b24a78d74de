// Stand-in for the Baidu search SDK's PoiIndoorResult: a listener parameter type; this search never answers with one.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
