// Replacement of the maker's state-holder library (just.blue.holder): only what this app calls.
package just.blue.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import just.blue.holder.adapter.BaseAdapter
import just.blue.holder.adapter.BaseHolder

object HolderDelegate {
    /** An adapter whose page is just the given layout. */
    @JvmStatic
    fun create(state: Int, @LayoutRes layout: Int): BaseAdapter<BaseHolder> = object : BaseAdapter<BaseHolder>(state) {
        override fun onCreateHolder(parent: ViewGroup) =
                BaseHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }
}
