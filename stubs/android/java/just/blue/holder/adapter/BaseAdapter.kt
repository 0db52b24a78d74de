// Replacement of the maker's state-holder library (just.blue.holder): only what this app calls.
// An adapter makes the page of one state; HolderView asks it for the page when that state is shown.
package just.blue.holder.adapter

import android.view.View
import android.view.ViewGroup

open class BaseHolder(val itemView: View)

abstract class BaseAdapter<H : BaseHolder>(val state: Int) {

    var holder: H? = null
        private set

    abstract fun onCreateHolder(parent: ViewGroup): H

    /** Fills the page; called when it is made and on notifyChangeView(). */
    open fun onBindHolder(holder: H) {}

    fun notifyChangeView() {
        holder?.let { onBindHolder(it) }
    }

    fun getView(parent: ViewGroup): View =
            (holder ?: onCreateHolder(parent).also { holder = it; onBindHolder(it) }).itemView
}
