// Replacement of the maker's state-holder library (just.blue.holder): only what this app calls.
// A FrameLayout whose own children are the content; the page of another state (made by the
// adapter added for it) is shown instead of them. States: 1000001 empty, 1000002 error,
// 1000003 loading, 1000004 no network, 1000005 and -1 content.
package just.blue.holder

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import just.blue.holder.adapter.BaseAdapter
import just.blue.holder.adapter.BaseHolder

class HolderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), HolderAction {

    private val adapters = HashMap<Int, BaseAdapter<out BaseHolder>>()
    private val pages = HashMap<Int, View>()
    private val hiddenContent = ArrayList<View>()

    /** A later adapter for the same state replaces the earlier one. */
    fun addAdapter(adapter: BaseAdapter<out BaseHolder>) {
        pages.remove(adapter.state)?.let { removeView(it) }
        adapters[adapter.state] = adapter
    }

    override fun showByState(state: Int) {
        if (state == 1000005 || state == -1) {
            pages.values.forEach { it.visibility = View.GONE }
            hiddenContent.forEach { it.visibility = View.VISIBLE }
            hiddenContent.clear()
            return
        }
        val adapter = adapters[state] ?: return
        val page = pages.getOrPut(state) { adapter.getView(this).also { addView(it) } }
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child === page) child.visibility = View.VISIBLE
            else if (child in pages.values) child.visibility = View.GONE
            else if (child.visibility == View.VISIBLE) {
                child.visibility = View.GONE
                hiddenContent.add(child)
            }
        }
    }

    override fun showEmpty() = showByState(1000001)
    override fun showError() = showByState(1000002)
    override fun showLoading() = showByState(1000003)
    override fun showNetMiss() = showByState(1000004)
    override fun showContent() = showByState(1000005)
}
