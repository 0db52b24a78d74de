/*
 * Opens in-app web pages in H5WebViewActivity, passing a title string read through ContextUtils
 * and one of the type constants below.
 */
package jb.cn.llu.android.utils

import cn.jb.ts.lib.module.BaseCommActivity
import cn.jb.ts.lib.utils.ContextUtils
import jb.cn.llu.android.R
import jb.cn.llu.android.module.common.H5WebViewActivity

object H5Helper {
    /**
     * Type codes passed to H5WebViewActivity.start alongside the page string.
     */
    const val TYPE_ABOUT_US: Int = 0
    const val TYPE_USER_RULE: Int = 1
    const val TYPE_SERVICE: Int = 2

    fun gotoUserRule(act: BaseCommActivity){
        H5WebViewActivity.start(act,
            ContextUtils.getContext().resources.getString(R.string.user_protocol),
            TYPE_USER_RULE)
    }
    fun gotoUserConcat(act: BaseCommActivity){
        H5WebViewActivity.start(act,
            ContextUtils.getContext().resources.getString(R.string.my_service),
            TYPE_SERVICE)
    }

}
