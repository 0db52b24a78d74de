/*
 * Shows a bottom sheet confirming log-out: the confirm button notifies the MyListener with an
 * empty string and closes, and the cancel button only closes.
 */
package jb.cn.llu.android.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams
import android.widget.TextView
import cn.jb.ts.lib.expand.clickSaveTime
import jb.cn.llu.android.R

/**
 * 退出登录的对话框
 */
class LogOutDialog(context: Context, listener: MyListener<String>) : Dialog(context, R.style.AlertDialog_style) {

    init {
        setContentView(R.layout.dialog_logout)

        val window = window!!
        window.setGravity(Gravity.BOTTOM) // 设置dialog显示在底部
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        setCancelable(true)
        setCanceledOnTouchOutside(true)

        val call = this.findViewById(R.id.tv_call) as TextView
        call.setOnClickListener {
            // clickSaveTime is shared with the other dialogs, so a tap here within 350 ms of one
            // accepted in any of them is ignored; abs also lets the tap through if the stored time
            // is ahead of the clock.
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                listener.call("")

                dismiss()
            }
        }

        val cancel = this.findViewById(R.id.tv_cancel) as TextView
        cancel.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                dismiss()
            }
        }
    }
}
