package cn.jb.ts.lib.utils

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import androidx.annotation.StringRes
import cn.jb.ts.lib.expand.runMainThread

object ToastUtils {

    /**
     * Safe from any thread: the toast is posted to the main thread.
     */
    @JvmStatic
    fun show(ctx: Context?, msg: CharSequence?) {
        if (msg.isNullOrEmpty()) return
        val c = (ctx ?: ContextUtils.getContext()).applicationContext
        runMainThread { Toast.makeText(c, msg, Toast.LENGTH_SHORT).show() }
    }

    @JvmStatic
    fun show(ctx: Context?, @StringRes id: Int) {
        show(ctx, ContextUtils.getContext().getString(id))
    }

    /**
     * A success message, shown in the middle of the screen.
     */
    @JvmStatic
    fun showSuccessToast(msg: String) {
        runMainThread {
            Toast.makeText(ContextUtils.getContext(), msg, Toast.LENGTH_SHORT).apply {
                setGravity(Gravity.CENTER, 0, 0)
            }.show()
        }
    }
}
