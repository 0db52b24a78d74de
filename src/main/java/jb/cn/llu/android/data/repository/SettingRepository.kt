/*
 * Posts feedback text plus the current user's phone through SettingService and exposes the checked
 * reply as an Observable<Boolean>.
 */
package jb.cn.llu.android.data.repository

import cn.jb.ts.lib.data.BaseRepository

import io.reactivex.Observable

import jb.cn.llu.android.config.UserConfig
import jb.cn.llu.android.data.service.SettingService

object SettingRepository : BaseRepository<SettingService>() {

    /**
     * 意见反馈
     * @param content 反馈内容
     */
    fun feedback(content: String): Observable<Boolean> = checkSuccess(service.feedback(createParams {
        this["content"] = content
        // With no current user, the phone field is sent as an empty string.
        this["phone"] = UserConfig.mCurrentUser?.phone ?: ""
    }).combineCheck())
}
