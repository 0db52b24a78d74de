/*
 * Binds stored history addresses to POI-style rows showing name and address. The distance view is
 * always hidden, and a throttled tap passes the item to mCallback.
 */
package jb.cn.llu.android.module.adapter

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.jb.ts.lib.bean.HistoryAddress
import cn.jb.ts.lib.expand.V
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.module.BaseZqAdapter

import com.chad.library.adapter.base.BaseViewHolder

import io.reactivex.functions.Consumer

import jb.cn.llu.android.R

/**
 * 历史地址列表适配器
 *
 */
class HistoryAdapter : BaseZqAdapter<HistoryAddress, BaseViewHolder>(R.layout.item_poi_content) {

    var mCallback: Consumer<HistoryAddress>? = null

    override fun convert(helper: BaseViewHolder, item: HistoryAddress) {
        val name = item.name
        val desc = item.address
        helper.V.findViewById<TextView>(R.id.tv_poi_name).text = name
        helper.V.findViewById<TextView>(R.id.tv_poi_desc).text = desc
        helper.V.findViewById<ConstraintLayout>(R.id.ctl_root).run {
            // The whole row is hidden when either name or address is null or empty. For example,
            // name "A" with address "" becomes GONE.
            val show = !(name.isNullOrEmpty() || desc.isNullOrEmpty())
            if ((visibility == View.VISIBLE) != show) visibility = if (show) View.VISIBLE else View.GONE
        }
        //隐藏距离
        helper.V.findViewById<TextView>(R.id.tv_poi_distance).run {
            if (visibility == View.VISIBLE) visibility = View.GONE
        }
        // 350ms 内的重复点击忽略
        helper.V.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                mCallback?.accept(item)
            }
        }
    }
}
