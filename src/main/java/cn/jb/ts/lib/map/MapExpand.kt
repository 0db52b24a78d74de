/*
 * Adds a conversion from a BDLocation fix to a LatLng.
 */
package cn.jb.ts.lib.map

import com.baidu.location.BDLocation
import com.baidu.mapapi.model.LatLng

fun BDLocation.toLatLng() = LatLng(latitude, longitude)
