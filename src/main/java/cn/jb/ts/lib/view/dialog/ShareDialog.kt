/*
 * A full-width share sheet anchored to the bottom, with three share targets and a cancel button.
 * Each target passes its STATE_ constant to runClick and then dismisses. All four buttons debounce
 * through the imported clickSaveTime, so a tap on one can suppress a quick tap on another.
 */
package cn.jb.ts.lib.view.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView

import cn.jb.ts.lib.R
import cn.jb.ts.lib.expand.clickSaveTime

class ShareDialog(context: Context, runClick: (Int) -> Unit) : Dialog(context, R.style.DialogStyle) {

    companion object {
        const val STATE_WECHAT = 0
        const val STATE_COMMENT = 1
        const val STATE_NOTE = 2
    }

    init {
        setContentView(R.layout.layout_dialog_share)
        // Clicks within 350 ms of the previous one are ignored
        findViewById<ImageView>(R.id.iv_cancel)!!
            .setOnClickListener {
                // Because of abs, a click also passes when clickSaveTime lies more than 350 ms in
                // the future.
                if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                    clickSaveTime = System.currentTimeMillis()
                    dismiss()
                }
            }
        findViewById<ImageView>(R.id.iv_wechat)!!
            .setOnClickListener {
                if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                    clickSaveTime = System.currentTimeMillis()
                    // runClick runs before dismiss, so the callback sees the dialog still showing.
                    runClick.invoke(STATE_WECHAT)
                    dismiss()
                }
            }
        findViewById<ImageView>(R.id.iv_comment)!!
            .setOnClickListener {
                if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                    clickSaveTime = System.currentTimeMillis()
                    runClick.invoke(STATE_COMMENT)
                    dismiss()
                }
            }
        findViewById<ImageView>(R.id.iv_note)!!
            .setOnClickListener {
                if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                    clickSaveTime = System.currentTimeMillis()
                    runClick.invoke(STATE_NOTE)
                    dismiss()
                }
            }

        // The window settings below need a window, so construction fails outright if there is
        // none.
        val w = window ?: throw NullPointerException()
        w.setGravity(Gravity.BOTTOM)
        val lp = w.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Dims what lies behind the sheet by 70 percent.
        lp.dimAmount = 0.7f
        w.attributes = lp
        // Back presses and taps outside both close the sheet without calling runClick.
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }
}
