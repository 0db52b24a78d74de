/*
 * Collects a phone number and hands it to the host activity through LoginCallback.codeCallback;
 * the submit button is enabled only for an 11-digit number starting with 1. On submit the fragment
 * either reuses LoginCodeFragment's running countdown when the number matches the last one sent,
 * or asks AccountRepository for a new code and calls back from the block passed to bindSub. Both
 * buttons throttle taps through the shared clickSaveTime.
 */
package jb.cn.llu.android.module.account

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView

import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.expand.doOnTextChange
import cn.jb.ts.lib.module.BaseFragment

import jb.cn.llu.android.R
import jb.cn.llu.android.data.repository.AccountRepository
import jb.cn.llu.android.utils.H5Helper

/**
 * @描述 : 输入手机号码
 */
class LoginPhoneFragment : BaseFragment() {

    /**
     * Set only when the host context implements LoginCallback and cleared in onDetach, so a
     * callback that arrives after detach is dropped.
     */
    private var mCallback: LoginCallback? = null

    private var mUserPhone: String = ""

    companion object {
        fun newIns(): LoginPhoneFragment {
            return LoginPhoneFragment()
        }
    }

    override fun getLayoutView(): Any? {
        return R.layout.fragment_login_phone
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LoginCallback) {
            mCallback = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        mCallback = null
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.tv_login_submit).isEnabled = false
        requireView().findViewById<TextView>(R.id.tv_login_submit).setOnClickListener {
            // Taps within 350 ms of the last recorded click on either button are ignored.
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                requestAuthCode()
            }
        }

        doOnTextChange(requireView().findViewById<EditText>(R.id.et_login_phone)) {
            mUserPhone = it
            checkUserInput()
        }

        requireView().findViewById<EditText>(R.id.et_login_phone).filters = arrayOf(InputFilter.LengthFilter(11))

        requireView().findViewById<TextView>(R.id.tv_login_deal).setOnClickListener {
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                H5Helper.gotoUserRule(mActParent)
            }
        }
    }

    private fun requestAuthCode() {
        if (checkLast()) {
            mCallback?.codeCallback(mUserPhone)
        } else {
            showProgress("正在获取验证码...")
            // Cleared before requesting, so checkLast returns false for every number until
            // mLastPhone is set again.
            LoginCodeFragment.mLastPhone = ""
            AccountRepository.obtainCode(mUserPhone)
                .bindSub {
                    mCallback?.codeCallback(mUserPhone)
                }
        }
    }

    /**
     * 同一号码倒计时未结束时不重新获取验证码
     */
    private fun checkLast(): Boolean {
        // TIME_DOWN is in seconds. For example, if it were 60 and the same number was sent 20 s
        // ago, 20000 ms is less than 60000 ms, so no new code is requested.
        return LoginCodeFragment.mLastPhone == mUserPhone
                && System.currentTimeMillis() < LoginCodeFragment.mLastTime + LoginCodeFragment.TIME_DOWN * 1000
    }

    private fun checkUserInput() {
        // The 11-character input filter makes ">= 11" an exact length check: "12345678901" enables
        // the button, while "22345678901" or any 10-digit entry disables it.
        requireView().findViewById<TextView>(R.id.tv_login_submit).isEnabled =
            mUserPhone.length >= 11 && mUserPhone.startsWith("1")
    }


}
