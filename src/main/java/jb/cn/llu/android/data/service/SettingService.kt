/*
 * Declares the single suggestion endpoint, a form POST whose field map SettingRepository fills
 * with content and phone.
 */
package jb.cn.llu.android.data.service

import cn.jb.ts.lib.bean.ZQData

import io.reactivex.Observable

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SettingService {

    /**
     * 反馈
     */
    @FormUrlEncoded
    @POST("/api/feedback/suggest")
    fun feedback(@FieldMap params: Map<String, String>): Observable<ZQData<String>>

}
