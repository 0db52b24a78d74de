/*
 * Shares app content through the ShareAction API or by SMS. Each web share has two overloads. The
 * one without a listener first checks isWeixinAvilible and supplies a listener that only shows
 * toasts on cancel or error. The other takes the caller's listener. Both build a UMWeb card,
 * either a fixed download invitation or a trip page for one order id, using the ico_share_logo
 * drawable as its thumbnail. The SMS path builds the same trip text with the page link appended
 * and hands it to a messaging app.
 */
package jb.cn.llu.android.utils

import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.ToastUtils
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

object ShareUtil {

    fun doShare(context: AppCompatActivity, platform: SHARE_MEDIA){
        // This check runs only in the overloads without a listener, so calling the listener
        // overload directly skips it.
        if(!ContextUtils.isWeixinAvilible()){
            ToastUtils.show(ContextUtils.getContext(), "请安装微信后重试")
            return
        }
        doShare(context, platform, object : UMShareListener {
            override fun onStart(p0: SHARE_MEDIA?) {
            }

            // Start and success give no feedback, and only cancel and error show a toast.
            override fun onResult(p0: SHARE_MEDIA?) {
            }

            override fun onCancel(p0: SHARE_MEDIA?) {
                ToastUtils.show(ContextUtils.getContext(), "取消分享")
            }

            override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                ToastUtils.show(ContextUtils.getContext(), "分享失败")
            }
        })
    }

    fun doShare(context: AppCompatActivity, platform: SHARE_MEDIA, listener: UMShareListener){
        ShareAction(context)
            .setPlatform(platform)//传入平台
            .withMedia(getMediaUrl(platform,context))
            .setCallback(listener)//回调监听器
            .share()
    }

    fun shareTravel(context: AppCompatActivity, id: String, phoneNum: String, carNum: String, platform: SHARE_MEDIA){
        if(!ContextUtils.isWeixinAvilible()){
            ToastUtils.show(ContextUtils.getContext(), "请安装微信后重试")
            return
        }
        shareTravel(context, id, phoneNum, carNum, platform, object : UMShareListener {
            override fun onStart(p0: SHARE_MEDIA?) {
            }

            override fun onResult(p0: SHARE_MEDIA?) {
            }

            override fun onCancel(p0: SHARE_MEDIA?) {
                ToastUtils.show(ContextUtils.getContext(), "取消分享")
            }

            override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
                ToastUtils.show(ContextUtils.getContext(), "分享失败")
            }
        })
    }

    fun shareTravel(context: AppCompatActivity, id: String, phoneNum: String, carNum: String, platform: SHARE_MEDIA, listener: UMShareListener){
        ShareAction(context)
            .setPlatform(platform)//传入平台
            .withMedia(getTravelUrl(id, phoneNum, carNum, context))
            .setCallback(listener)//回调监听器
            .share()
    }

    private fun getTravelUrl(id: String, phoneNum: String, carNum: String, context: AppCompatActivity): UMWeb {
        // Only the last four characters of phoneNum appear in the card. For "5550001234" that is
        // "1234", and takeLast returns a shorter string whole rather than throwing.
        val last4Num: String = phoneNum.takeLast(4)
        // The order id is placed into the query string exactly as given.
        val web = UMWeb("http://203.0.113.10/order.html?orderId=$id")
        web.title = "我正在使用飞鸟拼车，这是我的行程单~"//标题
        web.setThumb(getMediaImg(context))  //缩略图
        web.description = "车主尾号" + last4Num + "、车牌号【"+carNum+"】, 点击查看详情"//描述
        return web
    }

    private fun getMediaUrl(platform: SHARE_MEDIA, context: AppCompatActivity): UMWeb{
        val web = UMWeb("http://203.0.113.10/download.html?type=1")
        web.title = "嗨！快来使用飞鸟拼车APP，安全更方便哦"//标题
        web.setThumb(getMediaImg(context))  //缩略图
        web.description = "服务优质更安全，邀你一起体验"//描述
        return web
    }

    private fun getMediaImg(context: AppCompatActivity): UMImage {
        // The thumbnail drawable is looked up by name at run time, in the activity's own package,
        // instead of through R.
        val resId: Int = context.resources.getIdentifier("ico_share_logo", "drawable", context.packageName)
        return UMImage(context, resId)
    }

    fun shareTravelSMS(context: AppCompatActivity, phoneNum: String, carNum: String, id: String){
        // This uses the same masking and order page as getTravelUrl, but appends the link to the
        // text because the message body is plain text.
        val last4Num: String = phoneNum.takeLast(4)
        val url = "http://203.0.113.10/order.html?orderId=$id"
        shareSMS(context,
            "【飞鸟拼车】我正在使用飞鸟拼车，这是我的行程单~车主尾号" + last4Num + "、车牌号【"+carNum+"】, 点击查看详情 "+url)
    }

    fun shareSMS(context: AppCompatActivity, content: String){
        // ACTION_SENDTO with a bare smsto: URI targets messaging apps and leaves the recipient
        // empty for the user to fill in, while the text travels in the sms_body extra.
        val smsToUri = Uri.parse("smsto:")
        val intent = Intent(Intent.ACTION_SENDTO, smsToUri)
        // 输入短信内容
        intent.putExtra("sms_body", content)
        context.startActivity(intent)
    }
}
