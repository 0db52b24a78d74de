/*
 * Base for Retrofit-backed repositories. A subclass names its service interface as the type
 * argument, and that service is built lazily through RetrofitHelp. Wrapped responses go through
 * rebase or checkSuccess, which turn a failed DataSource into a typed exception via
 * resolveDataError and otherError. checkNetwork, asyncWorker and combineCheck add a connectivity
 * gate, a worker scheduler and a delay. Helpers build logged parameter maps, multipart file parts
 * and compressed image lists for uploads.
 */
package cn.jb.ts.lib.data

import cn.jb.ts.lib.bean.DataSource
import cn.jb.ts.lib.bean.EventAccountLock
import cn.jb.ts.lib.bean.PageParam
import cn.jb.ts.lib.miss.AccountLockMiss
import cn.jb.ts.lib.miss.DefMiss
import cn.jb.ts.lib.miss.EmptyDataMiss
import cn.jb.ts.lib.miss.NetMiss
import cn.jb.ts.lib.miss.TokenFailureMiss
import cn.jb.ts.lib.miss.TranslateCountMiss
import cn.jb.ts.lib.miss.TranslateMiss
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.NetUtil
import cn.jb.ts.lib.utils.StringUtil

import com.google.gson.Gson
import com.orhanobut.logger.Logger

import io.reactivex.Observable
import io.reactivex.ObservableSource

import java.io.File
import java.lang.reflect.ParameterizedType
import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus

import top.zibin.luban.Luban

open class BaseRepository<Service> {

    /**
     * Resolved on first access, so the generic-type lookup in mClazz only runs when the service is
     * first used.
     */
    val service: Service by lazy {
        RetrofitHelp.getService(mClazz)
    }

    private val mClazz: Class<Service> by lazy {
        // Reads the first type argument of the direct superclass, so a subclass must extend
        // BaseRepository<SomeApi> with a concrete class; a raw superclass throws here, and a
        // type-variable argument fails the cast.
        val type = javaClass.genericSuperclass as? ParameterizedType
            ?: throw IllegalArgumentException("obtain service class failure!")
        type.actualTypeArguments[0] as Class<Service>
    }

    protected inline fun <reified S> obtain(): S {
        return RetrofitHelp.getService(S::class.java)
    }

    /**
     * 脱模数据
     */
    fun <T> Observable<out DataSource<T>>.rebase(): Observable<T> {
        // Success is checked before emptiness, so a failed wrapper reports its error even when it
        // also has no data; only a successful, non-empty wrapper emits its data.
        return flatMap {
            if (!it.success())
                it.resolveDataError()
            if (it.emptyData())
                throw EmptyDataMiss()
            Observable.just(it.data())
        }
    }

    protected fun <T> Observable<out DataSource<T>>.checkSuccess(): Observable<Boolean> {
        // Emits true on success; a failure never emits, because resolveDataError always throws.
        return map {
            if (!it.success())
                it.resolveDataError()
            true
        }
    }

    @JvmName("checkSuccessOf")
    protected fun <T> checkSuccess(ob: Observable<out DataSource<T>>): Observable<Boolean> = ob.checkSuccess()

    private fun DataSource<*>.resolveDataError(): Nothing {
        var msg = message()
        var c = code()
        // Messages that look like raw server or connection failures are replaced by code 2000 and
        // a fixed message, skipping the code table below.
        if (otherError(msg)) {
            c = 2000
            msg = "服务器异常, 请稍后再试!"
        } else {
            // Codes 201, 203, 204 and 205 map to dedicated exceptions, and 203 posts an
            // account-lock event first. Any other code, such as 400, falls through to DefMiss with
            // the original message.
            when (c) {
                201 -> throw TokenFailureMiss()
                203 -> {
                    EventBus.getDefault().post(EventAccountLock())
                    throw AccountLockMiss()
                }
                204 -> throw TranslateMiss(msg)
                205 -> throw TranslateCountMiss(msg)
            }
        }
        throw DefMiss(c, msg)
    }

    private fun otherError(message: String?): Boolean {
        val length = StringUtil.getLength(message)
        // For example, "HTTP 404 Not Found" matches only because 404 has a space on both sides. A
        // message whose StringUtil length is 100 or more counts regardless of its content.
        val error404500 = length >= 100 || message?.contains(" 404 ") == true || message?.contains(" 500 ") == true
        val connectError =
            message?.toLowerCase()?.contains("connection refused") == true
        return error404500 || connectError
    }

    protected fun <T> Observable<T>.checkNetwork(): Observable<T> {
        // The prefix source checks connectivity on each subscription. When connected, it completes
        // empty so the upstream runs; otherwise it fails with NetMiss before the upstream is
        // subscribed.
        return this.startWith(ObservableSource<T> { s ->
            (if (NetUtil.isConnected()) Observable.empty<T>() else Observable.error<T>(NetMiss())).subscribe(s)
        })

    }

    protected fun <T> Observable<T>.asyncWorker(): Observable<T> {
        return this.subscribeOn(ZQSchedulers.worker)
    }

    protected fun createPageParams(
        param: PageParam,
        block: HashMap<String, String>.() -> Unit = {}
    ): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["pageSize"] = param.size.toString()
        params["pageNo"] = param.page.toString()
        // The caller's block runs after these defaults, so it can overwrite pageSize, pageNo or
        // page.
        params["page"] = true.toString()
        params.apply(block)
        Logger.e("params>>>${Gson().toJson(params)}")
        return params
    }

    @JvmName("createPageParamsOf")
    protected fun PageParam.createPageParams(block: HashMap<String, String>.() -> Unit = {}) =
        createPageParams(this, block)

    protected fun createParams(block: HashMap<String, String>.() -> Unit): HashMap<String, String> {
        val params = HashMap<String, String>()
        params.apply(block)
        Logger.e("params>>>${Gson().toJson(params)}")
        return params
    }

    fun createFilePart(path: String): MultipartBody.Part =
        createFilePart(File(path))

    fun createFilePart(file: File): MultipartBody.Part {
        val fileName = file.name
        // A name without a dot gives lastIndexOf -1, so the whole lowercased name becomes the
        // extension and the type falls to multipart/form-data.
        val extension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase()
        val mediaType: MediaType? = when (extension) {
            "jpg" -> {
                MediaType.parse("image/jpeg")
            }
            "png" -> {
                MediaType.parse("image/png")
            }
            "gif" -> {
                MediaType.parse("image/gif")
            }
            else -> {
                MediaType.parse("multipart/form-data")
            }
        }
        val requestBody = RequestBody.create(mediaType, file)
        // Every part uses the fixed form field name "files".
        return MultipartBody.Part.createFormData("files", fileName, requestBody)
    }

    protected fun <T> Observable<T>.combineCheck(): Observable<T> {
        return this.checkNetwork()
            .subscribeOn(ZQSchedulers.worker).delay(800, TimeUnit.MILLISECONDS, true)
    }

    protected fun Observable<out List<String>>.compressImg(): Observable<List<File>> {
        return map {
            // get() compresses synchronously inside map, blocking whatever scheduler the chain
            // runs on. Paths containing .gif in any letter case are rejected by the filter.
            Luban.with(ContextUtils.getContext())
                .load(it)
                .filter { path ->
                    !path.contains(".gif", true)
                }
                .ignoreBy(100)
                .get()
        }
    }

}
