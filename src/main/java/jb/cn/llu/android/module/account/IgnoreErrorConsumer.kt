/*
 * RxJava error consumer that prints the stack trace and swallows the error.
 */
package jb.cn.llu.android.module.account

import io.reactivex.functions.Consumer

object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
