/*
 * Binds one letter group: a label with the uppercased first letter and a nested RecyclerView of
 * that group's AreaEntity items. update stores the flags and the click callback that the inner
 * adapter reads when it binds and clicks.
 */
package jb.cn.llu.android.module.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jb.ts.lib.expand.V
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.module.BaseZqAdapter

import com.chad.library.adapter.base.BaseViewHolder

import jb.cn.llu.android.R
import jb.cn.llu.android.entity.common.AreaEntity
import jb.cn.llu.android.entity.common.AreaModel

/**
 * 地区分组的 ViewHolder，内嵌该首字母下的地区列表
 *
 */
class AreaVH(v: View) : BaseViewHolder(v) {

    private val mAdapter: BaseZqAdapter<AreaEntity, BaseViewHolder> =
            object : BaseZqAdapter<AreaEntity, BaseViewHolder>(R.layout.item_area_data) {
                override fun convert(helper: BaseViewHolder, item: AreaEntity) {
                    // Reads the holder's isShowArea while binding. update sets that flag before
                    // setNewData, so the new rows use the new value.
                    helper.V.findViewById<TextView>(R.id.tv_area_item).text =
                            if (isShowArea) item.area else item.city
                    // 350ms 内的重复点击忽略
                    helper.V.setOnClickListener {
                        // Shares the imported clickSaveTime throttle with other views. onClick is
                        // read at click time, so the latest callback passed to update is used.
                        if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                            clickSaveTime = System.currentTimeMillis()
                            onClick?.invoke(item)
                        }
                    }
                }
            }

    init {
        v.findViewById<RecyclerView>(R.id.rv_item).layoutManager = LinearLayoutManager(v.context)
        v.findViewById<RecyclerView>(R.id.rv_item).adapter = mAdapter
    }

    var isShowArea = false
    private var onClick: ((AreaEntity) -> Unit)? = null
    fun update(model: AreaModel, showArea: Boolean, showLabel: Boolean, onClick: (AreaEntity) -> Unit) {
        isShowArea = showArea
        V.findViewById<TextView>(R.id.tv_area_code).run {
            // Visibility is only written when it differs from showLabel.
            if ((visibility == View.VISIBLE) != showLabel) visibility = if (showLabel) View.VISIBLE else View.GONE
        }
        // Wraps the single first character in a string and uppercases it, for example 'b' becomes
        // "B".
        V.findViewById<TextView>(R.id.tv_area_code).text = String(charArrayOf(model.first)).toUpperCase()
        mAdapter.setNewData(model.list)
        this.onClick = onClick
    }
}
