package cn.jb.ts.lib.config

import android.content.Context
import cn.jb.ts.lib.utils.ContextUtils

object HttpConfig {

    /**
     * Root of every request, ending with '/'. The Application sets it from the setting.
     */
    var baseUrl: String = ""

    val language: String = "zh"

    private val mSp
        get() = ContextUtils.getContext().getSharedPreferences("http_config", Context.MODE_PRIVATE)

    /**
     * The login token, "" when logged out. It survives restarts.
     */
    val token: String
        get() = mSp.getString("token", "") ?: ""

    fun saveToken(token: String) {
        mSp.edit().putString("token", token).apply()
    }

    fun resetToken() {
        mSp.edit().remove("token").apply()
    }

    /**
     * The server keeps only the uploaded original, so the size hint is not sent.
     */
    fun imgUrl(path: String?, width: Int, height: Int): String = fullUrl(path)

    fun videoUrl(path: String?): String = fullUrl(path)

    // A stored key such as "upload/a.jpg" becomes baseUrl + key; full URLs and "" pass through.
    private fun fullUrl(path: String?): String {
        if (path.isNullOrEmpty() || path.startsWith("http")) return path ?: ""
        return baseUrl + path.trimStart('/')
    }
}
