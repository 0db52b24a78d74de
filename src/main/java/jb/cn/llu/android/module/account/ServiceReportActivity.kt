/*
 * Collects complaint text of up to 500 characters about one order and submits it. The order
 * arrives as a serializable extra under the key "data", written by start() and read in
 * initDataBeforeView before any view is set up. Each text change stores the input in mUserInput
 * and refreshes the counter and the submit button. Submitting sends the order's orderId with
 * mUserInput to AccountRepository.addServiceReport and closes the screen on success.
 */
package jb.cn.llu.android.module.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.widget.EditText
import android.widget.TextView

import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.expand.doOnTextChange
import cn.jb.ts.lib.module.BaseActivity

import jb.cn.llu.android.R
import jb.cn.llu.android.data.repository.AccountRepository
import jb.cn.llu.android.entity.order.OrderEntity
import jb.cn.llu.android.utils.DateUtils

/**
 * 投诉提建议
 */
class ServiceReportActivity : BaseActivity() {

    private var mUserInput = ""
    private var mEntity: OrderEntity? = null
    override fun getLayoutView(): Any = R.layout.activity_service_report


    override fun initDataBeforeView() {
        super.initDataBeforeView()
        // Reads the same "data" key that start() writes.
        mEntity = intent.getSerializableExtra("data") as OrderEntity
    }

    override fun initView(state: Bundle?) {
        doOnTextChange(findViewById<EditText>(R.id.et_report_content)) {
            mUserInput = it
            checkUserInput()
        }
        findViewById<EditText>(R.id.et_report_content).run {
            // The 500-character filter matches the "/500" shown by checkUserInput, so the counter
            // cannot exceed its limit.
            filters = arrayOf(InputFilter.LengthFilter(500))
        }
        // Called once before any typing, so the counter starts at "0/500" and submit starts
        // disabled.
        checkUserInput()
        initViewData()
        findViewById<TextView>(R.id.btn_submit).setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                requestAddReport()
            }
        }
    }

    private fun requestAddReport() {
        val entity = mEntity
        // With no order, the click does nothing.
        if (entity != null) {
            showProgress("正在提交投诉...")
            bindToast(
                AccountRepository.addServiceReport(entity.orderId, mUserInput),
                "投诉提交成功"
            ) {
                finish()
            }
        }

    }

    private fun checkUserInput() {
        // For example, typing "abc" shows "3/500" and enables submit; clearing the field disables
        // it again.
        findViewById<TextView>(R.id.tv_report_num).text = "${mUserInput.length}/500"
        findViewById<TextView>(R.id.btn_submit).isEnabled = mUserInput.isNotEmpty()
    }

    private fun initViewData() {
        val entity = mEntity
        if (entity != null) {
            val date = DateUtils.dateToString(entity.ctimestamp, "MM月dd日 HH:mm")
            findViewById<TextView>(R.id.tv_order_time).text = date
            findViewById<TextView>(R.id.tv_order_sta).text = entity.startAddress
            findViewById<TextView>(R.id.tv_order_end).text = entity.endAddress
        }
    }

    companion object {

        fun start(act: Activity, entity: OrderEntity) {
            val intent = Intent(act, ServiceReportActivity::class.java)
            // The key must match the one read in initDataBeforeView.
            intent.putExtra("data", entity)
            act.startActivity(intent)
        }
    }
}
