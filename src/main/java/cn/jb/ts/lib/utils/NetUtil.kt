/*
 * Reports whether the active network is connected; a missing service or no active network counts
 * as not connected.
 */
package cn.jb.ts.lib.utils

import android.content.Context
import android.net.ConnectivityManager

object NetUtil {

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean {
        val cm = ContextUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return cm?.activeNetworkInfo?.isConnected == true
    }
}
