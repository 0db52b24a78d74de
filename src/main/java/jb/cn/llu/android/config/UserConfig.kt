/*
 * Holds the logged-in user as a persisted property and derives login and real-name status from
 * whether that user and its idCard are present. Login and update both replace the stored user.
 * Logout clears it, stops push, resets the HTTP token and then clears the store.
 */
package jb.cn.llu.android.config

import cn.jb.ts.android.internal.push.JPushManager
import cn.jb.ts.lib.config.HttpConfig

import com.zqkh.commlibrary.utilslibrary.sp.SPBase

import jb.cn.llu.android.entity.account.UserEntity

import zq.com.sp.demo.sp.AnyObservable

object UserConfig : SPBase("llu_user_config") {

    // 持久化的当前用户，观察对象注册到 mObservables 中
    private var mSaveUser: UserEntity? by AnyObservable<UserEntity>(UserEntity::class.java, false).also { mObservables.add(it) }

    /**
     * This is a read-only view, since the backing property is private and only login, update and
     * logout write to it.
     */
    val mCurrentUser: UserEntity? get() = mSaveUser

    /**
     * 功能描述：是否登录成功<br>
     * @return
     */
    fun isLogin(): Boolean = mSaveUser != null

    /**
     * 是否进行了实名认证
     */
    fun isRealName(): Boolean = mSaveUser?.idCard.isNullOrEmpty()?.let { !it }?:false

    /**
     * 登录
     */
    fun login(userEntity: UserEntity) {
        mSaveUser = userEntity
    }

    /**
     * 更新用户数据
     */
    fun update(userEntity: UserEntity){
        mSaveUser = userEntity
    }

    /**
     * 功能描述：注销<br>
     */
    fun logout() {
        // Setting null first makes isLogin false before the push, token and store cleanup runs.
        mSaveUser = null
        JPushManager.isLoginPush = false
        JPushManager.unbindAndStopPush(true)
        HttpConfig.resetToken()
        clear()
    }

}
