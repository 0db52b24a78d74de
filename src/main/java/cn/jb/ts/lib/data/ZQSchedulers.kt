/*
 * Provides one shared RxJava scheduler that runs work on a five-thread scheduled pool of daemon,
 * maximum-priority threads with numbered names.
 */
package cn.jb.ts.lib.data

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicLong

object ZQSchedulers {
    /**
     * Lazy because initializers run in declaration order, and mThreadPools, declared below, would
     * still be null here otherwise.
     */
    val worker: Scheduler by lazy { Schedulers.from(mThreadPools) }
    private val mThreadCount = AtomicLong()
    private val mThreadPools: ScheduledExecutorService = Executors.newScheduledThreadPool(5, ThreadFactory { r ->
        Thread(r).apply {
            isDaemon = true
            priority = Thread.MAX_PRIORITY
            // The counter starts at zero, so threads are named zq-worker::0, zq-worker::1 and so
            // on.
            name = "zq-worker::" + mThreadCount.getAndIncrement()
            Schedulers.newThread()
        }
    })
}
