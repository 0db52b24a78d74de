/*
 * Shows a bottom sheet confirming an order cancellation, where the confirm button runs the
 * runCancel lambda and then closes, throttled by the shared clickSaveTime. Only the confirm button
 * gets a listener; back or a touch outside the sheet closes it without running runCancel.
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
 * 取消订单的对话框
 */
class CancelDialog(context: Context, runCancel: () -> Unit) : Dialog(context, R.style.AlertDialog_style) {

    init {
        setContentView(R.layout.dialog_cancel)

        val window = window!!
        window.setGravity(Gravity.BOTTOM) // 设置dialog显示在底部
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        setCancelable(true)
        setCanceledOnTouchOutside(true)

        val call = this.findViewById(R.id.tv_call) as TextView
        call.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()

                // runCancel runs before dismiss, so if it throws, the dialog stays open.
                runCancel()

                dismiss()
            }
        }
    }
}
