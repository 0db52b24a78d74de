/*
 * Binds tag rows and keeps a multi-selection of tags. Tapping a row toggles it in a private set
 * and rebinds every row, and tagNames() reads the chosen names back out.
 */
package jb.cn.llu.android.module.adapter

import android.widget.TextView
import cn.jb.ts.lib.expand.V
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.module.BaseZqAdapter
import com.chad.library.adapter.base.BaseViewHolder
import jb.cn.llu.android.R
import jb.cn.llu.android.entity.common.TagEntity

class TagAdapter : BaseZqAdapter<TagEntity, BaseViewHolder>(R.layout.item_tag) {

    /**
     * Holds the selected tags; mutableSetOf gives a LinkedHashSet, so tagNames() lists names in
     * the order the tags were picked.
     */
    private val mSelectSet = mutableSetOf<TagEntity>()

    fun tagNames(): List<String> {
        return mSelectSet.map {
            it.tagName
        }
    }

    override fun convert(helper: BaseViewHolder, item: TagEntity) {
        helper.V.findViewById<TextView>(R.id.tv_tag_name).text = item.tagName
        // Selection is matched by tagId, so a row shows as selected whenever any stored tag has
        // the same id.
        helper.V.isSelected = mSelectSet.any { it.tagId == item.tagId }
        helper.V.setOnClickListener {
            // Taps within 350 ms of the last click stored in the shared clickSaveTime are ignored;
            // TravelAdapter writes the same timestamp.
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                it.isSelected = !it.isSelected
                if (it.isSelected) {
                    mSelectSet.add(item)
                } else {
                    mSelectSet.remove(item)
                }
                // Rebinds all rows so each row's selected state is recomputed from the set.
                notifyDataSetChanged()
            }
        }
    }
}
