package cn.jb.ts.lib.data

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object JsonParserHelper {

    private val mGson: Gson by lazy { GsonBuilder().setLenient().create() }

    /**
     * The one Gson of the app, lenient about loosely formed JSON.
     */
    @JvmStatic
    fun getCustomGson(): Gson = mGson
}
