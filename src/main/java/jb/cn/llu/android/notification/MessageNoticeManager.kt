/*
 * Builds notifications on one channel through a lazily created single instance. On Android O and
 * later each call registers the channel first, named after the title and at low importance,
 * because notifications there need an existing channel; earlier versions ignore the channel id.
 */
package jb.cn.llu.android.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import jb.cn.llu.android.R

/**
 * 通知栏消息(后台服务常驻通知)
 */
class MessageNoticeManager private constructor() {

    companion object {
        private const val CHANNEL_ID = "llu_message"

        /**
         * Created on first access only.
         */
        private val INSTANCE by lazy { MessageNoticeManager() }

        @JvmStatic
        fun getInstance(): MessageNoticeManager = INSTANCE
    }

    fun createNotice(ctx: Context, title: String, ticker: String, content: String): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Registering an existing channel id again does not create a second channel.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW))
        }
        return NotificationCompat.Builder(ctx, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_logo)
            .setContentTitle(title)
            .setTicker(ticker)
            .setContentText(content)
            .build()
    }
}
