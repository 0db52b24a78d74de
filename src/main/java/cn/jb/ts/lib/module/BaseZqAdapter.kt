package cn.jb.ts.lib.module

import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

abstract class BaseZqAdapter<T, VH : BaseViewHolder>(@LayoutRes layoutResId: Int) : BaseQuickAdapter<T, VH>(layoutResId) {

    private var mEmptyAction: (() -> Unit)? = null

    /**
     * block runs when a removal leaves the list empty.
     */
    fun doRemoveToEmpty(block: () -> Unit) {
        mEmptyAction = block
    }

    override fun remove(position: Int) {
        super.remove(position)
        if (data.isEmpty()) mEmptyAction?.invoke()
    }

    fun removeBy(predicate: (T) -> Boolean) {
        for (i in data.indices.reversed()) {
            if (predicate(data[i])) remove(i)
        }
    }

    /**
     * block may change the item; the rows for which it returns true are redrawn.
     */
    fun updateBy(block: (T) -> Boolean) {
        data.forEachIndexed { i, item ->
            if (block(item)) notifyItemChanged(i + headerLayoutCount)
        }
    }
}
