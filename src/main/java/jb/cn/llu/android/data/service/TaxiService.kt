/*
 * Declares the ride-hailing endpoints: publishing, inviting to and cancelling orders, order and
 * travel listings, saved or past addresses, the safety send call, and driver confirmations of
 * pick-up and drop-off. Paged lists return ZQPage, addresses return ZQList and single results
 * return ZQData. Most calls take a string map built by the caller; requestCancel sends only
 * orderId, and obtainLocation sends only the dir query.
 */
package jb.cn.llu.android.data.service

import cn.jb.ts.lib.bean.ZQData
import cn.jb.ts.lib.bean.ZQList
import cn.jb.ts.lib.bean.ZQPage

import io.reactivex.Observable

import jb.cn.llu.android.entity.common.LocEntity
import jb.cn.llu.android.entity.order.OrderEntity
import jb.cn.llu.android.entity.order.TravelDetailsEntity
import jb.cn.llu.android.entity.order.TravelEntity

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Several methods share a path: actualOrderDetails and obtainOrderList both query
 * /api/order/queryData, while obtainOrderDetails and the map-taking obtainTravel both query
 * /api/order/queryTravel but parse the page as OrderEntity versus TravelEntity.
 */
interface TaxiService {

    /**
     * Posts the new order's form fields and answers with the created order as an OrderEntity, the
     * same payload inviteOrder returns.
     */
    @POST("/api/order/insert")
    @FormUrlEncoded
    fun releaseOrder(@FieldMap params: Map<String, String>): Observable<ZQData<OrderEntity>>

    /**
     * 订单列表 - 实时、所有
     */
    @GET("/api/order/queryData")
    fun actualOrderDetails(@QueryMap params: Map<String, String>): Observable<ZQPage<OrderEntity>>

    /**
     * 出行订单排行
     */
    @GET("/api/order/queryTravel")
    fun obtainOrderDetails(@QueryMap params: Map<String, String>): Observable<ZQPage<OrderEntity>>

    /**
     * 收藏、历史地址
     */
    @GET("/api/order/history")
    fun obtainLocation(@Query("dir") dir: String): Observable<ZQList<LocEntity>>

    /**
     * 邀您同行 / 取消
     */
    @POST("/api/order/invite")
    @FormUrlEncoded
    fun inviteOrder(@FieldMap params: Map<String, String>): Observable<ZQData<OrderEntity>>

    /**
     * 出行列表（热门路线）
     */
    @GET("/api/order/queryTravel")
    fun obtainTravel(@QueryMap params: Map<String, String>): Observable<ZQPage<TravelEntity>>

    /**
     * 出行详情
     */
    @GET("/api/order/travelDetail")
    fun obtainTravel(@Query("travelId") id: String): Observable<ZQData<TravelDetailsEntity>>

    /**
     * 订单列表
     */
    @GET("/api/order/queryData")
    fun obtainOrderList(@QueryMap params: Map<String, String>): Observable<ZQPage<OrderEntity>>

    /**
     * 取消订单 用户
     */
    @POST("/api/order/cancel")
    @FormUrlEncoded
    fun requestCancel(@Field("orderId") id: String): Observable<ZQData<Any>>

    /**
     * 安全保密及紧急报警
     */
    @POST("/api/user/send")
    @FormUrlEncoded
    fun requestSend(@FieldMap params: Map<String, String>): Observable<ZQData<Any>>

    /**
     * 上车确认
     */
    @POST("/api/driver/okBoarding")
    @FormUrlEncoded
    fun requestUpCar(@FieldMap params: Map<String, String>): Observable<ZQData<Any>>

    /**
     * 下车确认
     */
    @POST("/api/driver/okFinishOrder")
    @FormUrlEncoded
    fun requestDownCar(@FieldMap params: Map<String, String>): Observable<ZQData<Any>>

}
