/*
 * A mutable, serializable latitude and longitude pair that defaults to 0.0 and converts to the
 * Baidu map LatLng.
 */
package jb.cn.llu.android.entity.order

import com.baidu.mapapi.model.LatLng

import java.io.Serializable

data class LngLat(var lat: Double = 0.0, var lng: Double = 0.0) : Serializable {

    fun toLatLng(): LatLng = LatLng(lat, lng)

    /**
     * This overloads equals rather than overriding it, comparing both coordinates with exact
     * Double equality.
     */
    fun equals(lngLat: LngLat): Boolean = lngLat.lat == lat && lngLat.lng == lng

}
