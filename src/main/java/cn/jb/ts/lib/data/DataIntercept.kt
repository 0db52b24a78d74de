/*
 * OkHttp interceptor that rewrites each outgoing request. It appends app=true to the query string,
 * then attaches the token, app version, language and a Connection: close header before proceeding.
 */
package cn.jb.ts.lib.data

import cn.jb.ts.lib.config.HttpConfig
import cn.jb.ts.lib.utils.SystemUtil

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

object DataIntercept : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val url = request.url().newBuilder()
            .addEncodedQueryParameter("app","true")
            .build()
        request = request.newBuilder()
            .url(url)
            .tsHeader(url.toString())
            .build()
        return chain.proceed(request)
    }

    /**
     * Values are read from HttpConfig and SystemUtil on every request, so a changed token applies
     * to the next call. addHeader appends rather than replaces, so headers already present with
     * these names stay alongside.
     */
    private fun Request.Builder.tsHeader(url: String): Request.Builder {
        val token = HttpConfig.token
        val versionName = SystemUtil.getAppVersionName()
        val versionCode = SystemUtil.getAppVersionCode()
        return addHeader("Authorization", token)
            .addHeader("versionCode", versionCode.toString())
            .addHeader("versionName", versionName)
            .addHeader("language", "${HttpConfig.language}")
            .addHeader("Connection", "close")
    }

}
