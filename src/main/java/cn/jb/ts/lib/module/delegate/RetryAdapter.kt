/*
 * Supplies the view for one placeholder state. It inflates layout_holder_retry and sends clicks on
 * the action button to onActionEvent, together with the state this adapter was built for. Each
 * bind writes the status text and, if one was set, the action label, then runs the empty-view
 * animation.
 */
package cn.jb.ts.lib.module.delegate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.jb.ts.lib.R
import just.blue.holder.adapter.BaseAdapter
import just.blue.holder.adapter.BaseHolder

/**
 * The page of the empty (1000001), error (1000002) and no-network (1000004) states: an icon, a
 * message and an action button, whose click goes to onActionEvent.
 */
abstract class RetryAdapter(state: Int) : BaseAdapter<BaseHolder>(state) {

    /**
     * The default message depends on the state; any state other than 1000002 or 1000004 shows the
     * no-data text.
     */
    private var mStatusText: CharSequence = when (state) {
        1000002 -> "加载失败, 请稍后再试"
        1000004 -> "网络连接异常, 请检查您的网络设置"
        else -> "暂无数据"
    }
    /**
     * Stays null unless setActionText is called, and then the button keeps the label from the
     * layout.
     */
    private var mActionText: CharSequence? = null
    private val mAnim = EmptyViewAnim()

    abstract fun onActionEvent(view: View, actionState: Int)

    /**
     * The new text shows only on the next bind.
     */
    fun setStatusText(text: CharSequence) {
        mStatusText = text
    }

    fun setActionText(text: CharSequence) {
        mActionText = text
    }

    override fun onCreateHolder(parent: ViewGroup): BaseHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_holder_retry, parent, false)
        view.findViewById<View>(R.id.tv_status_action).setOnClickListener { onActionEvent(it, state) }
        return BaseHolder(view)
    }

    override fun onBindHolder(holder: BaseHolder) {
        val root = holder.itemView
        root.findViewById<TextView>(R.id.tv_status_msg).text = mStatusText
        mActionText?.let { root.findViewById<TextView>(R.id.tv_status_action).text = it }
        mAnim(root)
    }
}
