/*
 * Builds one shared Retrofit on the first request and hands out service proxies, one per
 * interface. Every call passes through DataIntercept and then MyInterceptor, is parsed with the
 * app's lenient Gson, and comes back as an RxJava 2 type.
 */
package cn.jb.ts.lib.data

import cn.jb.ts.lib.config.HttpConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object RetrofitHelp {

    /**
     * Keyed by service interface, so the same interface always gets back the same proxy for the
     * life of the process.
     */
    private val mServices = ConcurrentHashMap<Class<*>, Any>()

    /**
     * Built on first use, so HttpConfig.baseUrl must be set before the first request.
     */
    private val mRetrofit: Retrofit by lazy {
        // Interceptors run in the order they were added, so DataIntercept sees each request before
        // MyInterceptor does.
        val client = OkHttpClient.Builder()
            .addInterceptor(DataIntercept)
            .addInterceptor(MyInterceptor())
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
        Retrofit.Builder()
            .baseUrl(HttpConfig.baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(JsonParserHelper.getCustomGson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    /**
     * One proxy per service interface, made once.
     */
    @Suppress("UNCHECKED_CAST")
    fun <S> getService(clazz: Class<S>): S = mServices.getOrPut(clazz) { mRetrofit.create(clazz) } as S
}
