package cn.jb.ts.lib.data

import cn.jb.ts.lib.bean.ErrorBean
import cn.jb.ts.lib.miss.BaseMiss
import cn.jb.ts.lib.miss.DefMiss
import cn.jb.ts.lib.miss.NetMiss
import cn.jb.ts.lib.miss.NotFoundUrlMiss
import cn.jb.ts.lib.miss.ResponseParseMiss
import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.json.JSONException
import retrofit2.HttpException
import java.io.IOException
import java.util.concurrent.Callable

/**
 * Turns a stream's events into doSuccess, doFailure (with the failure mapped to a miss) and
 * doFinish, which runs last either way.
 */
abstract class BaseResult<T> : Observer<T> {

    companion object {
        /** Answers whether a user is logged in. */
        @JvmField
        var mCheckLoginAction: Callable<Boolean>? = null
        /** Opens the login screen. */
        @JvmField
        var mReLoginAction: Runnable? = null
        /** Clears the local login after the token has failed. */
        @JvmField
        var mLogoutAction: Runnable? = null
    }

    abstract fun doSuccess(data: T)

    open fun doFailure(eBean: ErrorBean) {}

    /**
     * @param errorFinish true when the stream ended with an error
     */
    open fun doFinish(errorFinish: Boolean) {}

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: T) {
        doSuccess(t)
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        val miss = toMiss(e)
        doFailure(ErrorBean(miss, miss.message ?: ""))
        doFinish(true)
    }

    override fun onComplete() {
        doFinish(false)
    }

    // Parse errors come before IOException, because MalformedJsonException is one.
    private fun toMiss(e: Throwable): BaseMiss = when (e) {
        is BaseMiss -> e
        is HttpException -> if (e.code() == 404) NotFoundUrlMiss() else DefMiss(e.code(), "服务器异常, 请稍后再试!")
        is JsonParseException, is JSONException, is MalformedJsonException -> ResponseParseMiss()
        is IOException -> NetMiss()
        else -> DefMiss(-1, e.message ?: "")
    }
}
