/*
 * Reads the title and the page type that start put into the intent, fetches the rule pages from
 * CommonRepository and picks the content for that type. Content starting with http is loaded as an
 * address; anything else is shown as an HTML string with no base address. A type other than user
 * rule or service gives empty content.
 */
package jb.cn.llu.android.module.common

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.jb.ts.lib.module.BaseActivity

import jb.cn.llu.android.R
import jb.cn.llu.android.data.repository.CommonRepository
import jb.cn.llu.android.utils.H5Helper

import kotlinx.android.synthetic.main.activity_h5_web_view.*

/**
 * Shows one of the server's rule pages (user agreement, service/insurance terms) in a WebView.
 */
class H5WebViewActivity : BaseActivity() {

    override fun getLayoutView(): Any = R.layout.activity_h5_web_view

    override fun initView(state: Bundle?) {
        tv_web_title.text = intent.getStringExtra("title")
    }

    override fun loadData() {
        super.loadData()
        CommonRepository.obtainWeb().bindSub {
            // The server keeps no about-us page, so TYPE_ABOUT_US shows nothing.
            val content = when (intent.getIntExtra("type", H5Helper.TYPE_USER_RULE)) {
                H5Helper.TYPE_USER_RULE -> it.userRule.content
                H5Helper.TYPE_SERVICE -> it.userInsure.content
                else -> ""
            }
            // Null base URL means relative links in the HTML have nothing to resolve against.
            if (content.startsWith("http")) wv_web_content.loadUrl(content)
            else wv_web_content.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
        }
    }

    companion object {
        fun start(act: Activity, title: String, type: Int) {
            val intent = Intent(act, H5WebViewActivity::class.java).apply {
                putExtra("title", title)
                putExtra("type", type)
            }
            act.startActivity(intent)
        }
    }
}
