/*
 * Stores in private preferences the version code for which the guide was last shown; needGuide
 * compares it with the installed one, so after saveGuideVersion the guide comes back only when the
 * version code changes.
 */
package jb.cn.llu.android.config

import android.content.Context
import cn.jb.ts.lib.utils.ContextUtils
import jb.cn.llu.android.utils.AppUtil

/**
 * 引导页：每个版本只显示一次
 */
object DataConfig {

    private const val KEY_GUIDE_VERSION = "guide_version"

    private val sp get() = ContextUtils.getContext().getSharedPreferences("llu_data_config", Context.MODE_PRIVATE)

    private fun versionCode() = AppUtil.getVersionCode(ContextUtils.getContext())

    fun needGuide(): Boolean = sp.getInt(KEY_GUIDE_VERSION, -1) != versionCode()

    fun saveGuideVersion() {
        sp.edit().putInt(KEY_GUIDE_VERSION, versionCode()).apply()
    }
}
