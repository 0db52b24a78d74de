/*
 * Sets up process-wide pieces once, when the application starts: the context holder, logging, the
 * HTTP base address, the local database, the map library and push. Push messages of type order
 * become an EventBus event, and an opened notification starts the message list. BaseResult is
 * given three hooks, for logging out, re-logging in and checking login, all built on UserConfig.
 */
package jb.cn.llu.android

import android.app.Application
import android.content.Intent
import cn.jb.ts.android.internal.push.JPushManager
import cn.jb.ts.lib.config.HttpConfig
import cn.jb.ts.lib.data.BaseResult
import cn.jb.ts.lib.map.MapManager
import cn.jb.ts.lib.utils.ContextUtils
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import jb.cn.llu.android.config.UserConfig
import jb.cn.llu.android.entity.event.EventLoginStatus
import jb.cn.llu.android.entity.event.OrderStatusChangeEvent
import jb.cn.llu.android.module.account.LoginActivity
import jb.cn.llu.android.module.home.MessageActivity
import org.greenrobot.eventbus.EventBus
import org.litepal.LitePal
import java.util.concurrent.Callable

open class App : Application() {

    override fun onCreate() {
        super.onCreate()
        ContextUtils.init(this)
        Logger.addLogAdapter(AndroidLogAdapter())
        //服务器地址取自配置 config.xml
        HttpConfig.baseUrl = "http://" + getString(R.string.server_host) + ":" + resources.getInteger(R.integer.server_http_port) + "/"
        LitePal.initialize(this)
        MapManager.init(this)

        JPushManager.init { bean, isOpen ->
            //订单状态推送：通知订单页面刷新
            if (bean.type == "order") {
                EventBus.getDefault().post(OrderStatusChangeEvent())
            }
            //点击通知：打开消息列表
            if (isOpen) {
                MessageActivity.start(this)
            }
        }

        BaseResult.mLogoutAction = Runnable {
            UserConfig.logout()
            // Clears the stored user first, then tells subscribers that the user is logged out.
            EventBus.getDefault().post(EventLoginStatus(false))
        }
        BaseResult.mReLoginAction = Runnable {
            // Starting an activity from the application context rather than an activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        BaseResult.mCheckLoginAction = Callable { UserConfig.isLogin() }
    }
}
