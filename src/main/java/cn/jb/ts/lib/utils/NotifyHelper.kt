/*
 * Checks whether this app may post notifications, and opens the system page where the user can
 * turn them on.
 */
package cn.jb.ts.lib.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

object NotifyHelper {

    /**
     * Reflects the app-wide notification switch, not the state of any single channel.
     */
    @JvmStatic
    fun checkNotify(ctx: Context): Boolean = NotificationManagerCompat.from(ctx).areNotificationsEnabled()

    /**
     * Opens the system page of this app's notification settings.
     */
    @JvmStatic
    fun toSystemNotify(act: Activity) {
        act.startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, act.packageName))
    }
}
