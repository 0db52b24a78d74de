package cn.jb.ts.lib.data

import com.orhanobut.logger.Logger
import okhttp3.Interceptor
import okhttp3.Response

class MyInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val request1 = request.newBuilder()
                .build()
        try {
            val response = chain.proceed(request1)
            // Only a copy of at most the first 1 MB is read for the log; the body goes on untouched.
            val res = response.peekBody(1024 * 1024).string()
            Logger.e("OKHTTP>>>${request.url()}\n${res}")
            return response
        } catch (e: Exception) {
            // On any exception, including a failed first call, the request is sent once more and
            // that response or error is returned.
            return chain.proceed(request1)
        }
    }

}
