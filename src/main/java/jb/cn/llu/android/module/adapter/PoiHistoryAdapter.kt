/*
 * Binds saved LocEntity locations into the same row layout that PoiAdapter uses, showing the name
 * and address and leaving the distance field empty.
 */
package jb.cn.llu.android.module.adapter

import android.widget.TextView
import cn.jb.ts.lib.expand.V
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.module.BaseZqAdapter
import com.baidu.mapapi.search.core.PoiInfo
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.functions.Consumer
import jb.cn.llu.android.R
import jb.cn.llu.android.entity.common.LocEntity
import kotlin.math.abs

class PoiHistoryAdapter : BaseZqAdapter<LocEntity, BaseViewHolder>(R.layout.item_poi_content) {

    var mCallback: Consumer<PoiInfo>? = null

    override fun convert(helper: BaseViewHolder, item: LocEntity) {

        helper.V.findViewById<TextView>(R.id.tv_poi_name).text = item.name
        helper.V.findViewById<TextView>(R.id.tv_poi_desc).text = item.address

        // The text is set on every bind rather than left alone, so a reused row view keeps no text
        // from an earlier bind.
        helper.V.findViewById<TextView>(R.id.tv_poi_distance).text = ""

        helper.V.setOnClickListener {
            if (abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
            }
        }

    }

}
