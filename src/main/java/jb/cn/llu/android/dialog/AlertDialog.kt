/*
 * Shows a bottom-anchored, full-width confirm dialog with an optional title and message and one
 * action button. The constructor inflates the layout, fills in the texts, sizes the window and
 * wires a throttled click that runs the caller's listener and then dismisses. show and dismiss
 * play enter and exit animations on the root view, and dismiss holds back the real close until the
 * exit animation has had time to run.
 */
package jb.cn.llu.android.dialog

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import cn.jb.ts.lib.expand.clickSaveTime

import jb.cn.llu.android.R

import kotlin.LazyThreadSafetyMode

import kotlinx.android.synthetic.main.dialog_alert.*

class AlertDialog(
        context: Context,
        title: String, message: String,
        okStr: String, cancel: String,
        listener: () -> Unit
) : Dialog(context, R.style.AlertDialog_style) {

    init {
        setContentView(R.layout.dialog_alert)
        tv_alert_title.text = title
        tv_alert_message.text = message
        val titleVisible = title.isNotEmpty()
        // An empty string hides its view with GONE so it takes no space; visibility is written
        // only when it has to change.
        if ((tv_alert_title.visibility == View.VISIBLE) != titleVisible) {
            tv_alert_title.visibility = if (titleVisible) View.VISIBLE else View.GONE
        }
        val messageVisible = message.isNotEmpty()
        if ((tv_alert_message.visibility == View.VISIBLE) != messageVisible) {
            tv_alert_message.visibility = if (messageVisible) View.VISIBLE else View.GONE
        }
        tv_call.text = okStr
        window!!.apply {
            setGravity(Gravity.BOTTOM)

            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        tv_call.setOnClickListener {
            // 防止重复点击
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                // clickSaveTime is shared with CallDialog: a tap at 1000 ms stamps 1000, so a tap
                // at 1300 ms in either dialog is ignored.
                clickSaveTime = System.currentTimeMillis()

                listener()
                dismiss()
            }
        }
    }

    private val mAnimIn by lazy(LazyThreadSafetyMode.NONE) {
        AnimationUtils.loadAnimation(context, R.anim.dialog_enter_anim)
    }

    private val mAnimOut by lazy(LazyThreadSafetyMode.NONE) {
        AnimationUtils.loadAnimation(context, R.anim.dialog_exit_anim)
    }

    override fun show() {
        super.show()
        ll_alert_root.startAnimation(mAnimIn)
    }

    override fun dismiss() {
        ll_alert_root.startAnimation(mAnimOut)
        // Posting the close 380 ms later lets the exit animation play on a view that is still
        // attached.
        Handler().postDelayed(Runnable {
            super@AlertDialog.dismiss()
        }, 380)
    }

    fun setMessageSize(size: Int) {
        tv_alert_message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size.toFloat())
    }

    constructor(context: Context, title: String, message: String, okStr: String,listener: () -> Unit) : this(context, title, message, okStr, "取消",listener)

}
