// Stand-in for the JPush SDK's JPushInterface: the push service is not rebuilt. Alias calls succeed
// (code 0, on the main looper) and push is never stopped; a push reaches the app as the broadcast
// below (action + extras) sent to the manifest's PushReceiver.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static String alias;

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void resumePush(Context context) {
    }

    public static boolean isPushStopped(Context context) {
        return false;
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, null));
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }

    // The stand-in posts no notifications, so there are none to clear.
    public static void clearAllNotifications(Context context) {
    }
}
