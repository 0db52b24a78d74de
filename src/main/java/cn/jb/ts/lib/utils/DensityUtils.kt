/*
 * Converts between dp, sp and pixels using the application's current display metrics, rounding
 * each result to an integer.
 */
package cn.jb.ts.lib.utils

object DensityUtils {

    private val metrics get() = ContextUtils.getContext().resources.displayMetrics

    /**
     * Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 = 28
     * px.
     */
    @JvmStatic
    fun dip2px(dp: Float): Int = (dp * metrics.density + 0.5f).toInt()

    @JvmStatic
    fun dip2px(dp: Int): Int = dip2px(dp.toFloat())

    @JvmStatic
    fun px2dip(px: Float): Int = (px / metrics.density + 0.5f).toInt()

    @JvmStatic
    fun sp2px(sp: Float): Int = (sp * metrics.scaledDensity + 0.5f).toInt()

    @JvmStatic
    fun px2sp(px: Float): Int = (px / metrics.scaledDensity + 0.5f).toInt()

    @JvmStatic
    fun getScreenWidth(): Int = metrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = metrics.heightPixels
}
