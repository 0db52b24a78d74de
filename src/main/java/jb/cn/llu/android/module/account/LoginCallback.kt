/*
 * Contract a login page uses to ask its host to advance or finish.
 */
package jb.cn.llu.android.module.account

interface LoginCallback {
    fun codeCallback(phone: String)
    fun loginSuccess()
}
