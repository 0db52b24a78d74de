/*
 * Builds a general message dialog, centred on screen, from a title, message and button labels
 * passed in by the caller. An empty title, message or cancel label hides its view, while the ok
 * button is always shown. Ok runs the listener lambda and then closes; cancel runs mCallback, if
 * one was set, and then closes.
 */
package jb.cn.llu.android.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.TextView
import cn.jb.ts.lib.expand.clickSaveTime
import jb.cn.llu.android.R

class MsgDialog(context: Context, title: String, message: String, okStr: String, cancelStr: String, listener: () -> Unit) : Dialog(context, R.style.AlertDialog_style) {

    /**
     * Optional cancel action, assigned after construction; when it is null the cancel button just
     * closes. Back and outside touches close the dialog without calling it.
     */
    var mCallback: (() -> Unit)? = null

    init {
        setContentView(R.layout.dialog_msg)

        val titleTV = findViewById<TextView>(R.id.tv_alert_title)
        val messageTV = findViewById<TextView>(R.id.tv_alert_message)

        titleTV.text = title
        messageTV.text = message

        val show: Boolean = title.isNotEmpty()
        // Reads as (currently visible) != show: a visible title with an empty string gives true !=
        // false, so the title is set GONE; nothing changes when the state already matches.
        if (titleTV.visibility == View.VISIBLE != show) {
            titleTV.visibility = if (show) View.VISIBLE else View.GONE
        }
        val showMsg: Boolean = message.isNotEmpty()
        if (messageTV.visibility == View.VISIBLE != showMsg) {
            messageTV.visibility = if (showMsg) View.VISIBLE else View.GONE
        }

        val ok = this.findViewById(R.id.tv_call) as TextView
        ok.text = okStr

        val cancel = this.findViewById(R.id.tv_cancel) as TextView
        cancel.text = cancelStr
        // With an empty cancelStr only the ok button remains.
        val showCancel: Boolean = cancelStr.isNotEmpty()
        if (cancel.visibility == View.VISIBLE != showCancel) {
            cancel.visibility = if (showCancel) View.VISIBLE else View.GONE
        }

        val window = window!!
        window.setGravity(Gravity.CENTER) // 设置dialog显示的位置为居中
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        setCancelable(true)
        setCanceledOnTouchOutside(true)

        ok.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                listener()

                dismiss()
            }
        }

        cancel.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                mCallback?.invoke()
                dismiss()
            }
        }
    }
}
