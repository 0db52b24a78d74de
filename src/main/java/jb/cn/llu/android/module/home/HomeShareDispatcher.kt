/*
 * Routes a share request by numeric type: 0 goes to WeChat, 1 to WeChat Moments, and 2 to an SMS
 * with the app download link from cached basic data. Other types do nothing, and extras is never
 * read.
 */
package jb.cn.llu.android.module.home

import androidx.appcompat.app.AppCompatActivity
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.ToastUtils
import com.umeng.socialize.bean.SHARE_MEDIA
import jb.cn.llu.android.config.CacheData
import jb.cn.llu.android.utils.ShareUtil

internal object HomeShareDispatcher : (AppCompatActivity, Int, Map<String, Any>?) -> Unit {
    override fun invoke(act: AppCompatActivity, type: Int, @Suppress("UNUSED_PARAMETER") extras: Map<String, Any>?) {
        when (type) {
            0 -> ShareUtil.doShare(act, SHARE_MEDIA.WEIXIN)
            1 -> ShareUtil.doShare(act, SHARE_MEDIA.WEIXIN_CIRCLE)
            2 -> {
                val basic = CacheData.mBasicEntity
                // The SMS text needs userAppUrl, so without cached basic data only the failure
                // toast appears.
                if (basic != null) {
                    val sms = "【示例出行】嗨！快来使用示例出行APP，安全更方便哦 ${basic.userAppUrl}"
                    ShareUtil.shareSMS(act, sms)
                } else {
                    ToastUtils.show(ContextUtils.getContext(), "获取下载路径失败")
                }
            }
        }
    }
}
