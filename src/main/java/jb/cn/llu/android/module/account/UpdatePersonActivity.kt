/*
 * Collects a nickname and a sex choice, then registers the account using the phone and vcode held
 * in the companion object, and logs the user in when the request succeeds. Callers must set phone
 * and vcode before calling start, because requestUpdate reads them directly. The two sex options
 * act as a single choice: the selected view is tracked in mSelectView and its code in mSelectSex.
 * onDestroy always clears phone and vcode, and it resets the HTTP token unless registration
 * succeeded.
 */
package jb.cn.llu.android.module.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cn.jb.ts.lib.config.HttpConfig
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.expand.doOnTextChange
import cn.jb.ts.lib.module.BaseActivity
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.ToastUtils

import jb.cn.llu.android.R
import jb.cn.llu.android.config.UserConfig
import jb.cn.llu.android.data.repository.AccountRepository
import jb.cn.llu.android.entity.account.UserEntity
import jb.cn.llu.android.entity.event.EventLoginStatus

/**
 * 完善昵称和性别后完成注册
 *
 */
class UpdatePersonActivity : BaseActivity() {

    companion object {

        /**
         * Shared static state that requestUpdate reads; it stays set until onDestroy clears it.
         */
        var phone = ""
        var vcode = ""

        fun start(act: Activity) {
            val intent = Intent(act, UpdatePersonActivity::class.java)
            act.startActivity(intent)
        }
    }

    override fun getLayoutView(): Any {
        return R.layout.activity_update_person
    }

    private var mSubmitEnable = false
    private var mSelectView: View? = null
    private var mUserName = ""
    /**
     * 2 goes with the man option and 1 with the woman option. The default of 2 matches the man
     * view that initView selects first.
     */
    private var mSelectSex = 2
    /**
     * Set only inside the registration callback. onDestroy checks it to decide whether the token
     * is reset.
     */
    private var isLoginSuccess = false

    private fun setSubmitEnabled(value: Boolean) {
        mSubmitEnable = value
        findViewById<TextView>(R.id.tv_update_submit).isEnabled = value
    }

    override fun initView(state: Bundle?) {
        findViewById<LinearLayout>(R.id.ll_update_check_man).isSelected = true
        mSelectView = findViewById<LinearLayout>(R.id.ll_update_check_man)
        // 350ms 内的重复点击忽略
        findViewById<LinearLayout>(R.id.ll_update_check_man).setOnClickListener {
            // clickSaveTime is a shared imported value, so a click on any other view that uses it
            // within 350ms also blocks this one.
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                // Tapping the option that is already selected does nothing. Otherwise the two
                // views swap their selected state, so only one stays selected.
                if (mSelectSex != 2) {
                    it.isSelected = true
                    mSelectView?.isSelected = false
                    mSelectSex = 2
                    mSelectView = it
                }
            }
        }
        findViewById<LinearLayout>(R.id.ll_update_check_woman).setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                if (mSelectSex != 1) {
                    it.isSelected = true
                    mSelectView?.isSelected = false
                    mSelectSex = 1
                    mSelectView = it
                }
            }
        }

        // Every text change re-checks whether the submit button is enabled.
        doOnTextChange(findViewById<EditText>(R.id.et_update_name)) {
            mUserName = it
            checkUserInput()
        }
        // Submit starts disabled and is only enabled once the name is not empty.
        findViewById<TextView>(R.id.tv_update_submit).isEnabled = false
        findViewById<TextView>(R.id.tv_update_submit).setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                requestUpdate()
            }
        }
    }

    private fun requestUpdate() {
        val name = mUserName
        val sex = mSelectSex

        showProgress("正在保存...")

        // The sex code is sent as a string, for example "2" for the man option. The lambda
        // receives the registered UserEntity.
        AccountRepository.requestRegister(phone, vcode, name, sex.toString()).bindSub { it: UserEntity ->
            isLoginSuccess = true
            ToastUtils.show(ContextUtils.getContext(), "登录成功")

            UserConfig.login(it)
            // Clears the last phone and time stored on LoginCodeFragment after a successful
            // registration.
            LoginCodeFragment.mLastPhone = ""
            LoginCodeFragment.mLastTime = 0
            mEventBus.post(EventLoginStatus(true))

            // Users who are not real-name verified are sent on to RealNameActivity. This screen
            // finishes in either case.
            if (!UserConfig.isRealName()) {
                RealNameActivity.start(mActivity, true)
            }
            finish()

        }
    }

    private fun checkUserInput() {
        // Any non-empty name enables submit, including one made only of spaces.
        setSubmitEnabled(mUserName.isNotEmpty())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving without a successful registration resets the token.
        if (!isLoginSuccess) {
            HttpConfig.resetToken()
        }
        phone = ""
        vcode = ""
    }
}
