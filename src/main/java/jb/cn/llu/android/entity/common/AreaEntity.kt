/*
 * Describes one serializable area record with its city, province and coordinates, which it keeps
 * both as text and as a list; its identity rests on areaId alone.
 */
package jb.cn.llu.android.entity.common

import cn.jb.ts.lib.utils.FirstCharUtil
import java.io.Serializable
import jb.cn.llu.android.entity.order.LngLat

class AreaEntity : Serializable {
    var ctimestamp: Int = 0
    var status: Boolean = false
    var valid: Boolean = false
    var area: String = ""
    var areaId: String = ""
    var areaName: String = ""
    var city: String = ""
    var ctime: String = ""
    var lnglats: String = ""
    var lngLatList: List<LngLat> = emptyList()
    var province: String = ""
    var uid: String = ""
    var utime: String = ""

    //城市名称首字母
    val cityCharCode: Char by lazy(LazyThreadSafetyMode.NONE) {
        // Computed once, on first read, without synchronization; an empty result from
        // FirstCharUtil.first would make index 0 throw.
        FirstCharUtil.first(city).toCharArray()[0]
    }

    //地区名称首字母
    val areaCharCode: Char by lazy(LazyThreadSafetyMode.NONE) {
        FirstCharUtil.first(area).toCharArray()[0]
    }

    /**
     * Records with the same areaId count as equal whatever their other fields, so sets and maps
     * treat them as duplicates.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AreaEntity

        if (areaId != other.areaId) return false

        return true
    }

    override fun hashCode(): Int {
        return areaId.hashCode()
    }

    override fun toString(): String {
        return "AreaEntity(area='$area', areaName='$areaName', city='$city', ctime='$ctime', lnglats='$lnglats', province='$province')"
    }


    fun getDesc(): String {
        // For example, city "X" and area "Y" give "X-Y".
        return "$city-$area"
    }
}
