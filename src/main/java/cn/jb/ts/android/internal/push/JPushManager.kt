/*
 * Holds the app's JPush setup and alias lifecycle, stored under the push_sp preferences name. init
 * must run first: it starts the SDK, installs the notification style and stores the callback that
 * PushReceiver calls for each parsed message. tryBindAliasAndStart and unbindAndStopPush share
 * mBindDisposable, so each bind replaces the one before it and unbinding stops any pending
 * retries.
 */
package cn.jb.ts.android.internal.push

import android.app.Notification
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.widget.push.push.PushBean
import cn.jpush.android.api.BasicPushNotificationBuilder
import cn.jpush.android.api.JPushInterface
import com.orhanobut.logger.Logger
import com.zqkh.commlibrary.utilslibrary.sp.SPBase
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import zq.com.sp.demo.sp.BooleanObservable
import java.util.Random
import java.util.concurrent.TimeUnit

object JPushManager : SPBase("push_sp") {

    /**
     * Null until init runs, and PushReceiver drops parsed messages while it is null; isOpen is
     * false for custom messages and true for opened notifications.
     */
    internal var mCallback: ((bean: PushBean, isOpen: Boolean) -> Unit)? = null

    // 委托对象需登记到 mObservables
    var isLoginPush: Boolean by BooleanObservable(false).also { mObservables.add(it) }

    fun init(callback: (bean: PushBean, isOpen: Boolean) -> Unit) {
        //关闭调试日志
        JPushInterface.setDebugMode(false)
        JPushInterface.init(ContextUtils.getContext())
        JPushInterface.resumePush(ContextUtils.getContext())

        //设置通知栏图标
        val builder = BasicPushNotificationBuilder(ContextUtils.getContext())
        // getIdentifier returns 0 when this package has no drawable named ic_logo.
        builder.statusBarDrawable = ContextUtils.getContext().resources.getIdentifier("ic_logo", "drawable", ContextUtils.getContext().packageName)
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL  //设置为点击后自动消失
        builder.notificationDefaults = Notification.DEFAULT_VIBRATE or Notification.DEFAULT_SOUND or Notification.DEFAULT_LIGHTS  //设置为铃声、闪光、震动
        JPushInterface.setDefaultPushNotificationBuilder(builder)

        this.mCallback = callback
    }

    private fun getSequence(): Int {
        return (System.currentTimeMillis() / 1000).toInt()
    }

    /** The running bind, so that unbindAndStopPush can end its retries. */
    private var mBindDisposable: Disposable? = null

    /**
     * Each error schedules a new bind 20 seconds later, with no retry limit until the next bind or
     * unbindAndStopPush, so a failed bind never reaches the error handler below.
     */
    fun tryBindAliasAndStart(alias: String) {
        // Disposing first keeps only one bind chain alive, so an earlier alias cannot keep
        // retrying behind a newer one.
        mBindDisposable?.dispose()
        mBindDisposable = AliasBindObservable(alias)
                .retryWhen {
                    // Each upstream error maps to a 20-second timer, and the timer's emission
                    // resubscribes, which calls setAlias again.
                    it.flatMap {
                        Logger.e("开始重试...")
                        Observable.timer(20, TimeUnit.SECONDS)
                    }
                }
                .subscribe({
                    // 启动推送成功
                    Logger.e("开启推送成功")
                    JPushInterface.resumePush(ContextUtils.getContext())
                }, {
                    // 启动推送失败
                    it.printStackTrace()
                })
    }

    /**
     * @param delAlias true时清除通知并删除别名，false时不做处理
     */
    fun unbindAndStopPush(delAlias: Boolean) {
        mBindDisposable?.dispose()
        if (delAlias) {
            JPushInterface.clearAllNotifications(ContextUtils.getContext())
            JPushInterface.deleteAlias(ContextUtils.getContext(), Random().nextInt())
        }
    }
}
