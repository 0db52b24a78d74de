/*
 * Error handler that prints a throwable's stack trace.
 */
package jb.cn.llu.android.module.common

import io.reactivex.functions.Consumer

object PrintStackTraceConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        t.printStackTrace()
    }
}
