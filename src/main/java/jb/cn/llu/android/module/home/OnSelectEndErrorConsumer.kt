/*
 * RxJava error consumer for end selection; it only prints the stack trace.
 */
package jb.cn.llu.android.module.home

import io.reactivex.functions.Consumer

object OnSelectEndErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
