package cn.jb.ts.lib.utils

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager

object ContextUtils {

    private lateinit var mApp: Application

    /**
     * Called once from Application.onCreate; everything else reads the context from here.
     */
    @JvmStatic
    fun init(app: Application) {
        mApp = app
    }

    @JvmStatic
    fun getContext(): Context = mApp

    /**
     * True when WeChat is installed.
     */
    @JvmStatic
    fun isWeixinAvilible(): Boolean = try {
        mApp.packageManager.getPackageInfo("com.tencent.mm", 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
