// Stand-in for the Baidu search SDK's PoiDetailInfo: the searches here give no details, so PoiInfo's is null.
package com.baidu.mapapi.search.core;

public class PoiDetailInfo {
}
