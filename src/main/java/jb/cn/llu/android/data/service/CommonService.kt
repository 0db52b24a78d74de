/*
 * Declares shared Retrofit endpoints: multipart file upload, QR code fetch, tag, area, link and
 * basic lookups, and paged message listing and deletion. Uploads and list lookups answer with
 * ZQList, the message list with ZQPage and single objects with ZQData. The QR code comes back as a
 * raw ResponseBody, which the caller must read and close itself.
 */
package jb.cn.llu.android.data.service

import cn.jb.ts.lib.bean.ZQData
import cn.jb.ts.lib.bean.ZQList
import cn.jb.ts.lib.bean.ZQPage

import io.reactivex.Observable

import jb.cn.llu.android.entity.common.AreaEntity
import jb.cn.llu.android.entity.common.BasicEntity
import jb.cn.llu.android.entity.common.MessageEntity
import jb.cn.llu.android.entity.common.TagEntity
import jb.cn.llu.android.entity.common.WebEntity

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap

/**
 * multiUploadFile posts every given part in one request to the same path as uploadFile, so a
 * single reply lists strings for the whole batch.
 */
interface CommonService {

    /**
     * 单文件上传
     */
    @Multipart
    @POST(upload_file)
    fun uploadFile(@Part param: MultipartBody.Part): Observable<ZQList<String>>

    /**
     * 多文件上传
     * 图片/音频/视频
     */
    @Multipart
    @POST(upload_file)
    fun multiUploadFile(@Part vararg param: MultipartBody.Part): Observable<ZQList<String>>

    /**
     * 获取二维码
     */
    @GET(qrcode)
    fun qrcode(@QueryMap params: Map<String, String>): Observable<ResponseBody>

    /**
     * 标签分类
     */
    @GET(obtain_tag)
    fun obtainTag(): Observable<ZQList<TagEntity>>

    /**
     * 获取地区
     */
    @GET(obtain_area)
    fun obtainArea(): Observable<ZQList<AreaEntity>>

    /**
     * 获取链接
     */
    @GET(web_content)
    fun obtainWebContent(): Observable<ZQData<WebEntity>>

    /**
     * 获取公共数据
     */
    @GET("/api/redirect/basic")
    fun obtainBasic(): Observable<ZQData<BasicEntity>>

    /**
     * 获取消息列表
     */
    @GET("/api/message/queryData")
    fun obtainMessage(@QueryMap params: Map<String, String>): Observable<ZQPage<MessageEntity>>

    /**
     * 删除消息
     */
    @FormUrlEncoded
    @POST("/api/message/invalid")
    fun deleteMessage(@FieldMap params: Map<String, String>): Observable<ZQData<Any>>

    /**
     * The paths are const so annotations can use them. The first four lack a leading slash, so
     * Retrofit resolves them against the base URL's path, while web_content starts from the host
     * root.
     */
    companion object {

        /**
         * 上传文件
         */
        const val upload_file = "common/file/upload"

        /**
         * 二维码
         */
        const val qrcode = "common/qrcode"

        /**
         * 标签分类
         */
        const val obtain_tag = "api/redirect/tag"

        /**
         * 地区查询
         */
        const val obtain_area = "api/redirect/area"

        /**
         * 获取链接
         */
        const val web_content = "/api/redirect/system"
    }

}
