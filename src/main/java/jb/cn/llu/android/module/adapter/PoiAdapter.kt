/*
 * Binds Baidu POI search results with name, address and the straight-line distance from the
 * current map position, and passes a tapped POI to mCallback. The distance is computed on first
 * bind through getDistance and stored back into the PoiInfo, so later binds of the same item reuse
 * it.
 */
package jb.cn.llu.android.module.adapter

import android.widget.TextView
import cn.jb.ts.android.util.NumUtil
import cn.jb.ts.lib.expand.V
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.map.MapManager
import cn.jb.ts.lib.module.BaseZqAdapter
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.utils.DistanceUtil
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.functions.Consumer
import jb.cn.llu.android.R
import kotlin.math.abs

class PoiAdapter : BaseZqAdapter<PoiInfo, BaseViewHolder>(R.layout.item_poi_content) {

    /**
     * Receives the tapped PoiInfo; while it is null, taps only refresh the shared timestamp.
     */
    var mCallback: Consumer<PoiInfo>? = null

    override fun convert(helper: BaseViewHolder, item: PoiInfo) {

        helper.V.findViewById<TextView>(R.id.tv_poi_name).text = item.name
        helper.V.findViewById<TextView>(R.id.tv_poi_desc).text = item.address

        // distance is computed once and cached on the item
        val distance = if (item.distance != 0) {
            item.distance
        } else {
            val distance = getDistance(item.location)
            item.distance = distance
            distance
        }

        // -1 from getDistance means there was no current position, and the unknown-distance text
        // is shown.
        val disStr = if (distance > -1) {
            NumUtil.distance(distance)
        } else {
            "未知距离"
        }

        helper.V.findViewById<TextView>(R.id.tv_poi_distance).text = disStr

        helper.V.setOnClickListener {
            if (abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                mCallback?.accept(item)
            }
        }


    }

    /**
     * Returns metres truncated to Int, so 152.8 becomes 152, or -1 when MapManager has no current
     * position.
     */
    private fun getDistance(latLng: LatLng): Int {
        val currentLatLng = MapManager.getCurrentLatLng()
        if (currentLatLng != null) {
            val distance = DistanceUtil.getDistance(
                currentLatLng, latLng
            )
            return distance.toInt()
        }
        return -1
    }
}
