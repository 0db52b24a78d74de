/*
 * Wraps CommonService calls in Rx Observables for file and image uploads, QR code images, lookup
 * data (tags, areas, web content, basic info) and paged messages. Each method builds request
 * parameters or multipart parts with the BaseRepository helpers, calls one service method and
 * passes the response through combineCheck, then rebase or checkSuccess. The image uploads first
 * run checkNetwork, switch to ZQSchedulers.worker and compress the paths before building parts.
 * The object keeps no state of its own beyond the service that BaseRepository supplies.
 */
package jb.cn.llu.android.data.repository

import cn.jb.ts.lib.bean.Page
import cn.jb.ts.lib.bean.PageParam
import cn.jb.ts.lib.data.BaseRepository
import cn.jb.ts.lib.data.ZQSchedulers
import cn.jb.ts.lib.miss.DefMiss
import io.reactivex.Observable
import jb.cn.llu.android.data.service.CommonService
import jb.cn.llu.android.entity.common.AreaEntity
import jb.cn.llu.android.entity.common.BasicEntity
import jb.cn.llu.android.entity.common.MessageEntity
import jb.cn.llu.android.entity.common.TagEntity
import jb.cn.llu.android.entity.common.WebEntity
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import java.util.concurrent.TimeUnit

/**
 * 通用资料库
 */
object CommonRepository :BaseRepository<CommonService>(){

    fun uploadOnceFile(file: String): Observable<String> {
        // Only the first entry of the list returned for the single part is emitted; an empty list
        // there makes map throw, which reaches the subscriber as onError.
        return service.uploadFile(createFilePart(file))
                .combineCheck()
                .rebase()
                .map { it[0] }
    }

    fun uploadFile(vararg files: String): Observable<List<String>> {
        // With no paths nothing is sent and the stream completes without emitting, so callers get
        // onComplete and no list.
        if (files.isEmpty()) return Observable.empty()

        // Each path becomes its own request inside flatMap, so one List<String> is emitted per
        // file, in completion order rather than argument order because flatMap merges; three paths
        // give three separate lists.
        return Observable.fromArray(*files).checkNetwork().observeOn(ZQSchedulers.worker).flatMap { service.uploadFile(createFilePart(it)).rebase() }
                .delay(400, TimeUnit.MILLISECONDS, true)
    }

    fun uploadMultiFile(files: MutableList<String>): Observable<List<String>> {
        if (files.isEmpty()) return Observable.empty()

        val parts = files.map { file ->
            createFilePart(file) }.toTypedArray()

        // All files travel in a single request, with parts in the same order as the input list.
        return service.multiUploadFile(*parts).combineCheck().rebase()
    }

    fun uploadMultiImage(files: MutableList<String>): Observable<List<String>> {
        if (files.isEmpty()) return Observable.empty()

        return Observable.just(files)
                .checkNetwork()
                .observeOn(ZQSchedulers.worker)
                .compressImg()
                .flatMap {
                    // An empty compression result skips the service call and still emits one empty
                    // list, so subscribers get a value before completion.
                    if (it.isEmpty()) {
                        return@flatMap Observable.just(emptyList<String>())
                    }

                    // Presized to the compressed count so adding the parts never resizes the list.
                    val arrayList = ArrayList<MultipartBody.Part>(it.size)
                    it.forEach { file ->
                        arrayList.add(createFilePart(file))
                    }

                    service.multiUploadFile(*arrayList.toTypedArray()).rebase()
                }
    }

    fun uploadOnceImage(path: String): Observable<String> {
        if (path.isEmpty()) return Observable.empty()

        return Observable.just(listOf(path))
                .checkNetwork()
                .observeOn(ZQSchedulers.worker)
                .compressImg()
                .flatMap {
                    if (it.isEmpty()) {
                        // Unlike uploadMultiImage, an empty compression result is an error here:
                        // throwing inside flatMap turns this DefMiss with code -1 into onError.
                        throw DefMiss(-1, "上传失败")
                    }

                    val arrayList = ArrayList<MultipartBody.Part>(it.size)
                    it.forEach { file ->
                        arrayList.add(createFilePart(file))
                    }
                    // Only one path was sent, so the first returned entry is the result.
                    service.multiUploadFile(*arrayList.toTypedArray()).rebase().map { list -> list[0] }
                }
    }

    /**
     * 二维码图片
     */
    fun qrCode(content: String): Observable<ResponseBody> {
        // The raw ResponseBody is emitted without rebase, so the caller must read and close it.
        return service.qrcode(createParams { put("content", content) }).combineCheck()
    }


    fun obtainTag(): Observable<List<TagEntity>> {
        return service.obtainTag().combineCheck().rebase()
    }


    fun obtainArea(): Observable<List<AreaEntity>> {
        return service.obtainArea().combineCheck().rebase()
    }

    fun obtainWeb(): Observable<WebEntity> {
        return service.obtainWebContent().combineCheck().rebase()
    }

    fun obtainBasic(): Observable<BasicEntity> {
        return service.obtainBasic().combineCheck().rebase()
    }


    fun obtainMessage(param: PageParam): Observable<Page<MessageEntity>> {
        return service.obtainMessage(createPageParams(param)).combineCheck().rebase()
    }

    fun deleteMessage(id: String): Observable<Boolean> {
        val params = createParams { put("messageId", id) }
        return service.deleteMessage(params).combineCheck().checkSuccess()
    }


}
