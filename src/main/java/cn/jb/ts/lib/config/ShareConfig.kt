package cn.jb.ts.lib.config

import androidx.appcompat.app.AppCompatActivity

object ShareConfig {
    /**
     * Set by the app to carry out a share: (activity, 0 WeChat / 1 Moments / 2 SMS, extras).
     */
    var mCallback: ((AppCompatActivity, Int, Map<String, Any>?) -> Unit)? = null
}
