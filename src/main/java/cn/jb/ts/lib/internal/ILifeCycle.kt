package cn.jb.ts.lib.internal

import cn.jb.ts.lib.module.BaseActivityDelegate

/**
 * A host (activity or fragment) that tells its delegates when its view exists and when it is
 * destroyed.
 */
interface ILifeCycle {
    fun addDelegate(delegate: BaseActivityDelegate)
}
