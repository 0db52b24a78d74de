/*
 * Asks the user to confirm dialling a number. The call button opens the system dialer prefilled
 * with that number and closes the dialog, while cancel just closes it.
 */
package jb.cn.llu.android.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup

import cn.jb.ts.lib.expand.clickSaveTime

import jb.cn.llu.android.R

import kotlinx.android.synthetic.main.dialog_call_police.*

class CallDialog(context: Context, phone: String) : Dialog(context, R.style.AlertDialog_style) {

    init {
        setContentView(R.layout.dialog_call_police)
        tv_phone.text = "确定拨打${phone}吗？"
        window!!.apply {
            setGravity(Gravity.CENTER)

            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        setCancelable(true)
        setCanceledOnTouchOutside(true)

        tv_call.setOnClickListener {
            // 防止重复点击
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()

                // ACTION_DIAL only fills in the dialer, so no call permission is needed and the
                // user still has to press call.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phone}"))
                this@CallDialog.context.startActivity(intent)
                dismiss()
            }
        }
        tv_cancel.setOnClickListener {
            // Cancel shares the 350 ms throttle and clickSaveTime with the call button and with
            // AlertDialog.
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()

                dismiss()
            }
        }
    }
}
