/*
 * Shows areas grouped by first letter, one row per AreaModel. Each row's AreaVH holds a nested
 * list, and clicks are passed to the abstract onItemClick.
 */
package jb.cn.llu.android.module.adapter

import android.view.ViewGroup

import cn.jb.ts.lib.module.BaseZqAdapter

import jb.cn.llu.android.R
import jb.cn.llu.android.entity.common.AreaEntity
import jb.cn.llu.android.entity.common.AreaModel

/**
 * 按首字母分组的地区列表适配器
 *
 */
abstract class AreaAdapter : BaseZqAdapter<AreaModel, AreaVH>(R.layout.item_area_content) {

    var isShowArea = false
    var isShowLabel = true

    override fun createBaseViewHolder(parent: ViewGroup, layoutResId: Int): AreaVH {
        val item = mLayoutInflater.inflate(layoutResId, parent, false)
        return AreaVH(item)
    }

    override fun convert(helper: AreaVH, item: AreaModel) {
        // Passes the adapter's current display flags to each row as it binds, so changes apply to
        // rows bound afterwards.
        helper.update(item, isShowArea, isShowLabel, { onItemClick(it) })
    }

    abstract fun onItemClick(entity: AreaEntity)
}
