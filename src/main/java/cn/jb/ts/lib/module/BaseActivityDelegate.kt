package cn.jb.ts.lib.module

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.LayoutRes
import cn.jb.ts.lib.internal.ILifeCycle
import java.lang.ref.WeakReference

/**
 * A helper of one screen: the host calls onViewCreated once its view exists and onDestroy when
 * it goes.
 */
abstract class BaseActivityDelegate(act: Activity, cycle: ILifeCycle) {

    val mActivityRef: WeakReference<Activity> = WeakReference(act)

    init {
        cycle.addDelegate(this)
    }

    fun inflate(@LayoutRes id: Int): View = LayoutInflater.from(mActivityRef.get()).inflate(id, null)

    open fun onViewCreated() {}

    open fun onDestroy() {}
}
