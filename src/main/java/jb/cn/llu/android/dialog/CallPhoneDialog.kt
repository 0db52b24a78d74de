/*
 * Shows a full-width sheet at the bottom of the screen with a phone number, passes that number to
 * the MyListener when the call button is tapped, then closes. Taps are throttled through the
 * shared clickSaveTime timestamp, and setOkText can relabel the call button after construction.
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
 * 拨打电话的对话框
 */
class CallPhoneDialog(context: Context, phone: String, listener: MyListener<String>) : Dialog(context, R.style.AlertDialog_style) {

    companion object {
        /**
         * Number displayed and passed on when the two-argument constructor is used.
         */
        const val PHONE = "400-000-0000"
    }

    init {
        setContentView(R.layout.dialog_call_phone)

        val tvPhone = this.findViewById(R.id.tv_phone) as TextView
        tvPhone.text = phone

        val window = window!!
        window.setGravity(Gravity.BOTTOM) // 设置dialog显示在底部
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        this.setCancelable(true)
        this.setCanceledOnTouchOutside(true)

        val call = this.findViewById(R.id.tv_call) as TextView
        call.setOnClickListener {
            // Example: if the last accepted tap was at 1000 ms, a tap at 1200 gives 200 and is
            // dropped, while a tap at 1400 gives 400 and runs.
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()

                listener.call(phone)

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

    constructor(context: Context, listener: MyListener<String>) : this(context, PHONE, listener)

    fun setOkText(text:String){
        val call = this.findViewById(R.id.tv_call) as TextView
        call.text = text
    }
}
