/*
 * Wraps one JPush alias registration as an RxJava Observable that emits true and completes on
 * success, or errors otherwise. Subscribing resumes a stopped push service and then passes a
 * BindCallback to setAlias. That callback is also the subscriber's Disposable, so disposing only
 * silences the later result and does not cancel the registration.
 */
package cn.jb.ts.android.internal.push

import cn.jb.ts.lib.miss.BaseMiss
import cn.jb.ts.lib.utils.ContextUtils
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class AliasBindObservable(val alias: String) : Observable<Boolean>() {
    override fun subscribeActual(observer: Observer<in Boolean>) {
        val callback = BindCallback(observer)
        observer.onSubscribe(callback)

        if (JPushInterface.isPushStopped(ContextUtils.getContext())) {
            JPushInterface.resumePush(ContextUtils.getContext())
        }

        JPushInterface.setAlias(ContextUtils.getContext(), alias, callback)
    }

    inner class BindCallback(val actual: Observer<in Boolean>) : TagAliasCallback, Disposable {
        @Volatile
        private var done: Boolean = false

        override fun isDisposed(): Boolean {
            return done
        }

        override fun dispose() {
            done = true
        }

        override fun gotResult(code: Int, alias: String?, tags: MutableSet<String>?) {
            if (done) {
                return
            }

            // A code of 0 is the only success; any other code becomes a BaseMiss error with code
            // -1.
            if (code == 0) {
                actual.onNext(true)
                actual.onComplete()
            } else {
                actual.onError(BaseMiss(-1, "启动推送失败"))
            }
        }
    }
}
