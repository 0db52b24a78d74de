/*
 * Declares the safety endpoints: an alarm report plus paged listing, adding and removing of
 * emergency contacts. Each call sends a string map built by the caller as query or form fields and
 * returns an Observable of a ZQData or ZQPage envelope.
 */
package jb.cn.llu.android.data.service

import cn.jb.ts.lib.bean.ZQData
import cn.jb.ts.lib.bean.ZQPage

import io.reactivex.Observable

import jb.cn.llu.android.entity.common.UrgentEntity

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

interface SafetyService {

    /**
     * 申请报警
     */
    @FormUrlEncoded
    @POST("/api/feedback/alarm")
    fun requestPolice(@FieldMap params: Map<String, String>): Observable<ZQData<Any>>

    /**
     * 紧急联系人列表
     */
    @GET(obtain_urgent)
    fun obtainUrgent(@QueryMap params: Map<String, String>): Observable<ZQPage<UrgentEntity>>

    /**
     * 添加紧急联系人
     */
    @FormUrlEncoded
    @POST(create_urgent)
    fun createUrgent(@FieldMap params: Map<String, String>): Observable<ZQData<Any>>

    /**
     * 删除紧急联系人
     */
    @FormUrlEncoded
    @POST(delete_urgent)
    fun deleteUrgent(@FieldMap params: Map<String, String>): Observable<ZQData<Any>>

    /**
     * The contact paths are const values so annotations can use them; the leading slash makes
     * Retrofit resolve each one from the host root.
     */
    companion object {

        /**
         * 紧急联系人列表
         */
        const val obtain_urgent = "/api/urgent/queryData"

        /**
         * 添加紧急联系人
         */
        const val create_urgent = "/api/urgent/insert"

        /**
         * 删除紧急联系人
         */
        const val delete_urgent = "/api/urgent/invalid"
    }

}
