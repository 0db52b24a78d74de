/*
 * Single-method callback that the dialogs use to hand a value back.
 */
package jb.cn.llu.android.dialog

interface MyListener<T> {
    fun call(t: T)
}
