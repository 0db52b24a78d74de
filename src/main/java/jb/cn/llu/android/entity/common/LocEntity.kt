/*
 * Holds a place as an address with latitude and longitude, turns it into a Baidu map PoiInfo, and
 * cuts the administrative prefix off the address for display.
 */
package jb.cn.llu.android.entity.common

import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo

import java.io.Serializable

/**
 * @Desc 地理位置，可转换为 PoiInfo。
 */
data class LocEntity(var address: String = "",
                     var lat: Double = 0.0,
                     var lng: Double = 0.0): Serializable {
    /**
     * Declared in the body, so city, area and name stay out of the generated equals, hashCode,
     * copy and toString.
     */
    var city: String = ""
    var area: String = ""
    var name: String = ""

    fun toPoi(): PoiInfo{
        val poiInfo = PoiInfo()
        poiInfo.city = city
        poiInfo.area = area
        poiInfo.address = address
        poiInfo.location = LatLng(lat, lng)
        return poiInfo
    }

    fun addressDesc(): String {
        if (address.isEmpty()){
            return ""
        }
        try {
            // Cuts after the first district mark, else city, else province: "广东省深圳市南山区科技园" gives
            // "科技园".
            var index = address.indexOf('区')
            if (index > -1){
                return address.substring(index + 1)
            }
            index = address.indexOf('市')
            if (index > -1){
                return address.substring(index + 1)
            }
            index = address.indexOf('省')
            if (index > -1){
                return address.substring(index + 1)
            }
            return address
        }catch (exception : Exception){
            return address
        }
    }

}
