/*
 * Shows plain tag strings, and every row's selected state comes from the single isSelect flag.
 */
package jb.cn.llu.android.module.adapter

import android.widget.TextView
import cn.jb.ts.lib.expand.V
import cn.jb.ts.lib.module.BaseZqAdapter
import com.chad.library.adapter.base.BaseViewHolder
import jb.cn.llu.android.R

class TagShowAdapter : BaseZqAdapter<String, BaseViewHolder>(R.layout.item_tag_show) {

    /**
     * Takes effect only when rows are next bound, since setting it triggers no refresh.
     */
    var isSelect = true

    override fun convert(helper: BaseViewHolder, item: String) {
        helper.V.findViewById<TextView>(R.id.tv_tag_name).text = item
        helper.V.isSelected = isSelect
    }
}
