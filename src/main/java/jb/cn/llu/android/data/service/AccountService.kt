/*
 * Declares the Retrofit endpoints for account work: login or sign-up, phone checks, verification
 * codes, profile fetch and update, phone change, logout, plus alarm and star-rating reports. Every
 * method returns an RxJava Observable of a ZQData envelope whose payload type varies per call.
 * Form POSTs take their fields from a string map built by the caller, so field names are decided
 * by the callers, not here.
 */
package jb.cn.llu.android.data.service

import cn.jb.ts.lib.bean.ZQData

import io.reactivex.Observable

import jb.cn.llu.android.entity.account.UserEntity

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Both checkPhone overloads target /login/check and differ only in query shape and declared
 * payload (Any versus Boolean); addCallPolice shares /api/feedback/alarm with
 * SafetyService.requestPolice.
 */
interface AccountService {

    /**
     * 登录或注册
     */
    @FormUrlEncoded
    @POST("/login/appRegister")
    fun loginOrUp(@FieldMap params: Map<String, String>): Observable<ZQData<String>>

    /**
     * 验证手机号是否可用
     * @param phone 手机号
     */
    @GET("/login/check")
    fun checkPhone(@Query("phone") phone: String): Observable<ZQData<Any>>

    /**
     * 验证手机号是否存在
     */
    @GET("/login/check")
    fun checkPhone(@QueryMap params: Map<String, String>): Observable<ZQData<Boolean>>

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("/login/appLogin")
    fun requestLogin(@FieldMap params: Map<String, String>): Observable<ZQData<String>>

    /**
     * 申请报警
     */
    @FormUrlEncoded
    @POST("/api/feedback/alarm")
    fun addCallPolice(@FieldMap params: Map<String, String>): Observable<ZQData<Any>>

    /**
     * 星级评价
     */
    @FormUrlEncoded
    @POST("/api/feedback/complain")
    fun addServiceReport(@FieldMap params: Map<String, String>): Observable<ZQData<Any>>

    /**
     * 获取用户资料
     */
    @GET("/api/user/detail")
    fun obtainUser(): Observable<ZQData<UserEntity>>

    /**
     * 获取验证码
     */
    @GET("/login/vcode")
    fun obtainCode(@Query("phone") phone: String): Observable<ZQData<Any>>


    /**
     * 个人资料修改
     */
    @FormUrlEncoded
    @POST("/api/user/update")
    fun updateUserInfo(@FieldMap params: Map<String, String>): Observable<ZQData<Any>>

    /**
     * 修改手机号
     */
    @FormUrlEncoded
    @POST("/api/user/updatePhone")
    fun changePhone(@FieldMap params: Map<String, String>): Observable<ZQData<String>>

    /**
     * 退出登录
     */
    @FormUrlEncoded
    @POST("/api/user/exit")
    fun logout(@FieldMap params: Map<String, String>): Observable<ZQData<Any>>
}
