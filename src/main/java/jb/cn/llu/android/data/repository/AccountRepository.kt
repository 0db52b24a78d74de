/*
 * Wraps the account HTTP calls of AccountService in Rx Observables. Each method builds its request
 * parameters with createParams and sends them through the shared service. Most calls then pass the
 * response through combineCheck, followed by checkSuccess for yes/no results or rebase for calls
 * that return data. The login and register calls chain two requests, storing the returned token
 * through HttpConfig before they ask for the user profile. The only shared state read here is
 * UserConfig's current user, used when changing the phone number.
 */
package jb.cn.llu.android.data.repository

import cn.jb.ts.lib.bean.ZQData
import cn.jb.ts.lib.config.HttpConfig
import cn.jb.ts.lib.data.BaseRepository
import io.reactivex.Observable
import jb.cn.llu.android.config.UserConfig
import jb.cn.llu.android.data.service.AccountService
import jb.cn.llu.android.entity.account.UserEntity
import java.util.concurrent.TimeUnit

object AccountRepository :
    BaseRepository<AccountService>() {
    /**
     * 获取验证码
     */
    fun obtainCode(phone: String): Observable<Boolean> {
        return service.obtainCode(phone)
            .combineCheck()
            .checkSuccess()
    }

    /**
     * 注册获取用户信息
     */
    fun requestRegister(phone: String, code: String, name: String, sex: String): Observable<UserEntity> {
        val params = createParams {
            put("appType", "1")
            put("vcode", code)
            put("username", phone)
            put("sex", sex)
            put("name", name)
        }
        // The login response goes through rebase only, with no combineCheck, and its result
        // reaches flatMap as the token; the other overload checks it first.
        return service.loginOrUp(params)
            .rebase()
            .flatMap {
                // The token is stored before obtainUser is called, so the profile request is made
                // only after the save.
                HttpConfig.saveToken(it)
                // delay holds back the profile response by 300 ms before it is emitted downstream.
                service.obtainUser()
                    .delay(300, TimeUnit.MILLISECONDS)
            }
            .combineCheck()
            .rebase()
    }

    /**
     * 登陆注册获取用户信息
     */
    fun requestRegister(phone: String, code: String): Observable<UserEntity> {
        val params = createParams {
            put("appType", "1")
            put("vcode", code)
            put("username", phone)
        }
        return service.loginOrUp(params)
            .combineCheck()
            .rebase()
            .flatMap {
                HttpConfig.saveToken(it)
                service.obtainUser()
            }
            .combineCheck()
            .rebase()
    }

    /**
     * 获取用户信息
     */
    fun obtainUser(): Observable<UserEntity> {
        return service.obtainUser()
            .combineCheck()
            .rebase()
    }

    /**
     * 更改手机号
     */
    fun changePhone(phone: String, code: String): Observable<Boolean> {
        val params = createParams {
            // With no current user, or a user without a phone, an empty string is sent as
            // oldPhone.
            val oldPhone = UserConfig.mCurrentUser?.phone ?: ""
            put("oldPhone", oldPhone)
            put("newPhone", phone)
            put("appType", "1")
            put("vcode", code)
        }
        return service.changePhone(params)
            .combineCheck()
            .checkSuccess()
    }

    /**
     * 用户信息修改
     */
    fun update(name: String, sex: String, headurl: String = ""): Observable<Boolean> {
        // Only non-empty values are sent, so update("", "") sends no fields, and the default empty
        // headurl leaves out headUrl.
        val params = createParams {
            if (sex.isNotEmpty()) {
                put("sex", sex)
            }
            if (name.isNotEmpty()) {
                put("name", name)
            }
            if (headurl.isNotEmpty()) {
                put("headUrl", headurl)
            }
        }
        return service.updateUserInfo(params)
            .combineCheck()
            .checkSuccess()
    }

    /**
     * 实名认证
     */
    fun realName(idCard: String, path: String): Observable<Boolean> {
        // Uses the same updateUserInfo endpoint as update, with idCard and background as the keys.
        val params = createParams {
            if (idCard.isNotEmpty()) {
                put("idCard", idCard)
            }
            if (path.isNotEmpty()) {
                put("background", path)
            }
        }
        return service.updateUserInfo(params)
            .combineCheck()
            .checkSuccess()
    }

    /**
     * 添加投诉
     */
    fun addServiceReport(orderId: String, complainName: String): Observable<Boolean> {
        val params = createParams {
            put("orderId", orderId)
            put("complainName", complainName)
        }
        return service.addServiceReport(params)
            .combineCheck()
            .checkSuccess()
    }

    /**
     * 退出登录
     */
    fun logout(): Observable<Boolean> {
        // The logout request carries an empty parameter set.
        val params = createParams {
        }
        return service.logout(params)
            .combineCheck()
            .checkSuccess()
    }

    /**
     * 检测手机号
     */
    fun checkPhone(phone: String): Observable<Boolean> {
        val params = createParams {
            put("phone", phone)
            put("appType", "1")
        }
        // rebase yields the Boolean payload of the checked response.
        return service.checkPhone(params)
            .combineCheck()
            .rebase()
    }

    /**
     * 登陆
     */
    fun requestLoginV2(phone: String, code: String): Observable<ZQData<String>> {
        val params = createParams {
            put("appType", "1")
            put("vcode", code)
            put("username", phone)
        }
        // Returns the ZQData wrapper without rebase, so the caller unwraps the String itself.
        return service.requestLogin(params)
            .combineCheck()
    }
}
