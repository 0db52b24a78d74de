/*
 * Reads the display width in pixels from the context's metrics.
 */
package cn.jb.ts.lib.view.slide

import android.content.Context

object DensityUtil {

    @JvmStatic
    fun getDisplayWidth(ctx: Context): Int = ctx.resources.displayMetrics.widthPixels
}
