package cn.jb.ts.lib.data

import com.orhanobut.logger.Logger
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

class MyInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val request1 = request.newBuilder()
                .build()
        try {
            val response = chain.proceed(request1)
            val type = response.body()?.contentType()
            val res = response.body()?.string()
            Logger.e("OKHTTP>>>${request.url()}\n${res}")
            // The body was consumed by string(), so hand back a fresh copy
            return response.newBuilder().body(ResponseBody.create(type, res)).build()
        } catch (e: Exception) {
            // On any exception, including a failed first call, the request is sent once more and
            // that response or error is returned.
            return chain.proceed(request1)
        }
    }

}
