/*
 * Shows a centred confirmation about calling the police, with the message text placed in the
 * tv_phone view. Confirming sends SafetyRepository.requestPolice for the order when the message
 * mentions 110, then notifies the MyListener with an empty string and closes; cancelling only
 * closes.
 */
package jb.cn.llu.android.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup.LayoutParams
import android.widget.TextView
import cn.jb.ts.lib.expand.clickSaveTime
import jb.cn.llu.android.R
import jb.cn.llu.android.data.repository.SafetyRepository

/**
 * 拨打电话的对话框
 */
class CallPoliceDialog(context: Context, message: String,orderId:String, listener: MyListener<String>) : Dialog(context, R.style.AlertDialog_style) {

    init {
        setContentView(R.layout.dialog_call_police)

        val tvMessage = this.findViewById(R.id.tv_phone) as TextView
        tvMessage.text = message

        val window = window!!
        window.setGravity(Gravity.CENTER) // 设置dialog显示的位置为居中
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        setCancelable(true)
        setCanceledOnTouchOutside(true)

        val call = this.findViewById(R.id.tv_call) as TextView
        call.setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                try {
                    // The default message from the secondary constructor contains 110, so it
                    // always sends the request; a custom message without 110 skips it.
                    if (message.contains("110")) {
                        SafetyRepository.requestPolice(orderId)
                    }
                } catch (e: Exception) {
                    // Any exception from the request is printed and swallowed, so the listener
                    // still runs and the dialog still closes.
                    e.printStackTrace()
                }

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

    constructor(context: Context,orderId:String, listener: MyListener<String>) : this(context, "确定拨打电话，110吗？", orderId,listener)
}
