/*
 * Lets the user add emergency contacts and see or delete the ones already saved. Text-change
 * callbacks copy the two input fields into mContactName and mContactPhone, and each change re-runs
 * checkUserInput, which enables submit only for valid input. Submitting calls
 * SafetyRepository.createUrgent, then clears the fields and reloads the list. loadData fetches
 * every contact as a single page and stops the pull-to-refresh spinner. Each row's delete icon
 * opens a confirmation dialog, and a confirmed delete removes the row locally only after the
 * server call succeeds.
 */
package jb.cn.llu.android.module.safety

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.jb.ts.lib.bean.PageParam
import cn.jb.ts.lib.expand.V
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.expand.doOnTextChange
import cn.jb.ts.lib.module.BaseActivity
import cn.jb.ts.lib.module.BaseZqAdapter
import cn.jb.ts.lib.utils.ChineseFilter
import cn.jb.ts.lib.utils.SystemUtil

import com.chad.library.adapter.base.BaseViewHolder

import jb.cn.llu.android.R
import jb.cn.llu.android.data.repository.SafetyRepository
import jb.cn.llu.android.dialog.MsgDialog
import jb.cn.llu.android.entity.common.UrgentEntity

import kotlin.math.abs

class CreateContactActivity : BaseActivity() {
    companion object {
        fun start(act: Activity) {
            act.startActivity(Intent(act, CreateContactActivity::class.java))
        }
    }

    /**
     * Both values start empty, so submit stays disabled until the user has typed into both fields.
     */
    private var mContactName = ""
    private var mContactPhone = ""
    /**
     * This is assigned in initView and read in loadData, so loadData must not run before initView.
     */
    private lateinit var mRefresh: SwipeRefreshLayout

    override fun getLayoutView() = R.layout.activity_create_conact
    private var mAdapter =
        object : BaseZqAdapter<UrgentEntity, BaseViewHolder>(R.layout.item_contact) {
            override fun convert(helper: BaseViewHolder, item: UrgentEntity) {
                helper.V.findViewById<TextView>(R.id.tv_contact_name).text = item.urgentName
                helper.V.findViewById<TextView>(R.id.tv_contact_phone).text = item.urgentPhone
                helper.V.findViewById<ImageView>(R.id.iv_contact_del).apply {
                    setOnClickListener {
                        // ignore repeated taps within 350 ms
                        if (abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                            clickSaveTime = System.currentTimeMillis()
                            showDeleteAlert(helper, item)
                        }
                    }
                }
            }

        }

    fun showDeleteAlert(helper: BaseViewHolder, item: UrgentEntity) {
        MsgDialog(
            mContext, "提示", "确定删除该紧急联系人？",
            "确定", "取消",
            listener = {
                showProgress("正在删除...")
                bindSub(SafetyRepository.deleteUrgent(item.urgentId)) {
                    // The contact is looked up when the delete succeeds, as the list may have
                    // changed since the icon was tapped.
                    val position = mAdapter.data.indexOf(item)
                    // indexOf gives -1 when the contact is no longer in the list, and in that case
                    // nothing is removed.
                    if (position >= 0) mAdapter.remove(position)
                }
            }).show()
    }

    override fun initView(state: Bundle?) {
        findViewById<EditText>(R.id.et_contact_name).apply {
            doOnTextChange(this) {
                mContactName = it
                checkUserInput()
            }
        }
        findViewById<EditText>(R.id.et_contact_phone).apply {
            doOnTextChange(this) {
                mContactPhone = it
                checkUserInput()
            }
        }
        // The 11-character cap matches the exact length that checkUserInput requires, so the user
        // cannot type past a valid length.
        findViewById<EditText>(R.id.et_contact_phone).apply {
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
        }
        findViewById<EditText>(R.id.et_contact_name).apply {
            // The name is capped at 15 characters, and ChineseFilter is applied as a second input
            // filter.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(15), ChineseFilter())
        }
        // Submit starts disabled, and only checkUserInput turns it on.
        findViewById<TextView>(R.id.tv_contact_submit).isEnabled = false
        findViewById<TextView>(R.id.tv_contact_submit).setOnClickListener {
            // ignore repeated taps within 350 ms
            if (abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                requestCreateUrgent()
            }
        }

        findViewById<RecyclerView>(cn.jb.widget.push.R.id.rv_content).apply {
            layoutManager = LinearLayoutManager(mActivity)
            adapter = mAdapter
        }

        mRefresh = findViewById(R.id.refresh_layout)
        mRefresh.setOnRefreshListener {
            loadData()
        }
    }

    private fun requestCreateUrgent() {
        showProgress("正在创建...")
        bindSub(SafetyRepository.createUrgent(mContactName, mContactPhone)) {
            findViewById<EditText>(R.id.et_contact_name).setText("")
            findViewById<EditText>(R.id.et_contact_phone).setText("")
            loadData()
            // Errors from hiding the keyboard are swallowed, so they cannot interrupt a create
            // that has already succeeded.
            try {
                SystemUtil.hideKeyboard(findViewById<EditText>(R.id.et_contact_name))
                SystemUtil.hideKeyboard(findViewById<EditText>(R.id.et_contact_phone))
            } catch (e: Exception) {
            }

        }
    }

    private fun checkUserInput() {
        // For example, "12345678901" enables submit, while "1234567890" (10 digits) and
        // "22345678901" (wrong first digit) leave it disabled.
        findViewById<TextView>(R.id.tv_contact_submit).isEnabled =
            mContactName.isNotEmpty() && mContactPhone.isNotEmpty() &&
                    mContactPhone.length == 11 && mContactPhone.startsWith("1")
    }

    override fun loadData() {
        super.loadData()
        // A page size of 100000 fetches all contacts in one request; the middle lambda turns off
        // the refresh spinner if it is showing.
        bindSub(SafetyRepository.obtainUrgent(PageParam().apply { size = 100000 }), {
            if (mRefresh.isRefreshing) mRefresh.isRefreshing = false
        }) {
            mAdapter.setNewData(it.list)
            // Marking load-more as ended fits the single-page fetch, since no further pages are
            // requested.
            mAdapter.loadMoreEnd()
        }
    }
}
