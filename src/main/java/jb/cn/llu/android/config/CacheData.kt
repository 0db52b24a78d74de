/*
 * Keeps process-wide data in memory and checks places against the list of opened areas. A point is
 * accepted only if its city and area match an entry, and, when that entry has at least three
 * boundary points, if a ray-casting test puts it inside them.
 */
package jb.cn.llu.android.config

import com.baidu.mapapi.model.LatLng
import jb.cn.llu.android.entity.common.AreaEntity
import jb.cn.llu.android.entity.common.BasicEntity

/**
 * 内存缓存：基础配置(Netty BASIC)、已开通的城市区域(启动页加载)、当前城市
 */
object CacheData {

    var mBasicEntity: BasicEntity? = null

    //已开通服务的城市-区域
    val mAreaList: MutableList<AreaEntity> = mutableListOf()

    var mCurrentCity: AreaEntity? = null

    /**
     * 当前城市取第一个同名城市的区域
     */
    fun bindCity(city: String) {
        // With no matching city the current city stays as it was.
        mAreaList.firstOrNull { it.city == city }?.let { mCurrentCity = it }
    }

    fun checkValidCity(city: String): Boolean = mAreaList.any { it.city == city }

    fun checkValidAddress(city: String, area: String): Boolean =
        mAreaList.any { it.city == city && it.area == area }

    /**
     * 城市区域已开通，且区域配置了边界(至少3个点)时点须在边界内
     */
    fun checkValidAddress(city: String, area: String, latLng: LatLng): Boolean =
        mAreaList.any { it.city == city && it.area == area && (it.lngLatList.size < 3 || inPolygon(it, latLng)) }

    // 射线法判断点是否在多边形内
    private fun inPolygon(entity: AreaEntity, latLng: LatLng): Boolean {
        val list = entity.lngLatList
        var inside = false
        var j = list.size - 1
        for (i in list.indices) {
            val a = list[i]
            val b = list[j]
            // Counts boundary edges that a ray eastward from the point crosses; for a square with
            // corners at latitude and longitude 0 and 2, the point (1, 1) crosses only the edge at
            // longitude 2, so it ends inside.
            if ((a.lat > latLng.latitude) != (b.lat > latLng.latitude) &&
                latLng.longitude < (b.lng - a.lng) * (latLng.latitude - a.lat) / (b.lat - a.lat) + a.lng) {
                inside = !inside
            }
            j = i
        }
        return inside
    }
}
