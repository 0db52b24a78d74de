/*
 * Stores a chosen place as a LitePal row keyed by its coordinates and turns it back into a Baidu
 * map PoiInfo. saveOrUpdateAsync first refreshes the timestamp, then asks LitePal to update any
 * row whose tag matches instead of inserting a duplicate, and reports the saved flag to the
 * caller's lambda.
 */
package cn.jb.ts.lib.bean

import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import org.litepal.crud.LitePalSupport
import org.litepal.crud.callback.SaveCallback

class HistoryAddress(
    private val isFrom: Int? = 1,
    val address: String? = "",
    val province: String? = "",
    val city: String? = "",
    val area: String? = "",
    val latitude: Double? = 0.0,
    val longitude: Double? = 0.0,
    val name: String? = "",
) : LitePalSupport() {

    private var timeMillis = System.currentTimeMillis()

    /**
     * Joins both coordinates as text, so 30.5 and 120.1 give "30.5120.1", and a null coordinate
     * becomes "null".
     */
    private val tag = "$latitude$longitude"

    fun isFrom() = isFrom


    fun saveOrUpdateAsync(saveCallback: (Boolean) -> Unit) {
        timeMillis = System.currentTimeMillis()
        saveOrUpdateAsync("tag=?", tag)
            .listen(object : SaveCallback {
                override fun onFinish(saved: Boolean) {
                    saveCallback.invoke(saved)
                }

            })
    }

    fun toPoi(): PoiInfo = PoiInfo().apply {
        this.address = this@HistoryAddress.address
        this.province = this@HistoryAddress.province
        this.city = this@HistoryAddress.city
        this.area = this@HistoryAddress.area
        this.name = this@HistoryAddress.name
        this.setLocation(LatLng(this@HistoryAddress.latitude ?: 0.0,
            this@HistoryAddress.longitude ?: 0.0))
    }


}
