/*
 * Receives JPush broadcasts and routes them by action. Custom messages are parsed from
 * EXTRA_MESSAGE and passed to JPushManager.mCallback with isOpen false. Opened notifications are
 * parsed from EXTRA_EXTRA and passed with isOpen true. Received notifications and other actions
 * are only logged. Both paths use parseJsonToBean, so a payload that does not parse into a
 * PushBean never reaches the callback.
 */
package cn.jb.ts.android.internal.push

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import cn.jb.ts.lib.data.JsonParserHelper
import cn.jb.widget.push.push.PushBean
import cn.jpush.android.api.JPushInterface
import com.google.gson.JsonParseException

/**
 * 自定义接收器
 */
class PushReceiver : BroadcastReceiver() {

    companion object

    private var nm: NotificationManager? = null

    override fun onReceive(context: Context, intent: Intent) {
        val packageName = context.packageName
        logE(packageName)
        if (null == nm) {
            nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }

        logE("onReceive - " + intent.action + ", extras: ")

        if (JPushInterface.ACTION_MESSAGE_RECEIVED == intent.action) {
            logE("接受到推送下来的自定义消息")
            updateMessageUnreadCount(intent.extras)

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED == intent.action) {
            logE("接受到推送下来的通知")

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED == intent.action) {
            logE("用户点击打开了通知")

            // 在这里可以自己写代码去定义用户点击后的行为
            openActivityByType(context, intent.extras)
        } else {
            logE("Unhandled intent - " + intent.action!!)
        }
    }

    private fun updateMessageUnreadCount(extras: Bundle?) {
        if (null != extras) {
            val message = extras.getString(JPushInterface.EXTRA_MESSAGE)
            // A missing or malformed EXTRA_MESSAGE is dropped, as is a null extras bundle.
            val bean = parseJsonToBean(message) ?: return

            // The callback is read from shared state, so if init has not run yet the message is
            // lost and is not queued.
            if (null != JPushManager.mCallback) {
                JPushManager.mCallback?.invoke(bean, false)
            }
        }
    }

    private fun openActivityByType(context: Context, extras: Bundle?) {
        if (null != extras) {
            // Opened notifications carry the app payload in EXTRA_EXTRA, whereas custom messages
            // use EXTRA_MESSAGE.
            val extrasJson = extras.getString(JPushInterface.EXTRA_EXTRA)
            val bean = parseJsonToBean(extrasJson) ?: return
            if (null != JPushManager.mCallback) {
                JPushManager.mCallback?.invoke(bean, true)
            }
        }
    }

    private fun parseJsonToBean(jsonData: String?): PushBean? {
        // Missing or malformed JSON gives null.
        return try {
            // Gson's fromJson returns null for a null string, and JsonSyntaxException is a
            // JsonParseException, so absent and broken payloads both end up as null here.
            JsonParserHelper.getCustomGson().fromJson(jsonData, PushBean::class.java)
        } catch (e: JsonParseException) {
            null
        }
    }

    private fun logE(msg: String) {
        Log.e("PushReceiver", msg)
    }
}
