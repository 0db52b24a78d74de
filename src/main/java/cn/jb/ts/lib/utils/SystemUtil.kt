/*
 * Reads the app's version name and version code from the package manager through the shared
 * context held by ContextUtils, and hides the soft keyboard for a given view.
 */
package cn.jb.ts.lib.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object SystemUtil {

    /**
     * Looks the package info up again on every call; flag 0 asks for no extra data.
     */
    private fun packageInfo() = ContextUtils.getContext().let {
        it.packageManager.getPackageInfo(it.packageName, 0)
    }

    @JvmStatic
    fun getAppVersionName(): String = packageInfo().versionName ?: ""

    @JvmStatic
    @Suppress("DEPRECATION")
    fun getAppVersionCode(): Int = packageInfo().versionCode

    @JvmStatic
    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flag 0 hides the keyboard whatever way it was shown.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
