// Replacement of the maker's SharedPreferences base (com.zqkh.commlibrary): only what this app calls.
// A config object backed by one named preferences file; its property delegates read and write it.
package com.zqkh.commlibrary.utilslibrary.sp

import android.content.Context
import android.content.SharedPreferences
import cn.jb.ts.lib.utils.ContextUtils
import zq.com.sp.demo.sp.SPObservable

open class SPBase(private val spName: String) {

    val prefs: SharedPreferences get() = ContextUtils.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE)

    /** The delegates of this object (they read and write prefs). */
    protected val mObservables = mutableListOf<SPObservable<*>>()

    /** Wipes the file. */
    fun clear() {
        prefs.edit().clear().apply()
    }
}
