/*
 * Lets the user replace the account phone number. Two text observers keep mPhone and mCode in step
 * with the fields and re-evaluate whether the get-code and submit buttons are enabled. Requesting
 * a code first asks AccountRepository.checkPhone about the new number and only then calls
 * obtainCode, after which a countdown holds the get-code button disabled through isCountDown.
 * Submitting sends number and code to changePhone, and success logs the user out and returns home.
 * All three buttons share the imported clickSaveTime stamp, so a click within 350 ms of the last
 * accepted click on any of them is dropped.
 */
package jb.cn.llu.android.module.setting

import android.os.Bundle
import android.text.InputFilter
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.expand.countDown
import cn.jb.ts.lib.expand.toObservable
import cn.jb.ts.lib.miss.BaseMiss
import cn.jb.ts.lib.module.BaseActivity
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.ToastUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import jb.cn.llu.android.R
import jb.cn.llu.android.config.UserConfig
import jb.cn.llu.android.data.repository.AccountRepository
import jb.cn.llu.android.entity.event.EventLoginStatus
import jb.cn.llu.android.module.home.HomeActivity
import kotlinx.android.synthetic.main.acitivity_change_phone.*
import kotlin.math.absoluteValue

class ChangePhoneActivity : BaseActivity() {

    /**
     * Latest text of et_phone, written by its observer and read by both enable checks, getCode and
     * submit.
     */
    var mPhone = ""
    var mCode = ""

    /**
     * Set while a code countdown runs; checkCode keeps tv_get_code disabled whenever it is true.
     */
    private var isCountDown:Boolean = false

    override fun initView(state: Bundle?) {
        iv_back.setOnClickListener {
            (System.currentTimeMillis() - clickSaveTime).absoluteValue.let {
                if (it > 350) {
                    clickSaveTime = System.currentTimeMillis()
                    finish()
                }
            }
        }

        tv_submit.setOnClickListener {
            (System.currentTimeMillis() - clickSaveTime).absoluteValue.let {
                if (it > 350) {
                    clickSaveTime = System.currentTimeMillis()
                    submit()
                }
            }
        }

        tv_get_code.setOnClickListener {
            (System.currentTimeMillis() - clickSaveTime).absoluteValue.let {
                if (it > 350) {
                    clickSaveTime = System.currentTimeMillis()
                    getCode()
                }
            }
        }

        et_code.toObservable().subscribe {
            mCode = it
            checkSubmit()
        }

        et_phone.toObservable().subscribe {
            mPhone = it
            // A phone change can affect both buttons, while a code change only affects submit.
            checkCode()
            checkSubmit()
        }

        // These caps of 4 and 11 characters match the exact lengths that checkSubmit and checkCode
        // demand.
        et_code.filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(4))
        et_phone.filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(11))
        // Applies the get-code rule once at setup, so the button starts disabled until a valid
        // number is typed.
        checkCode()
    }

    private fun checkSubmit() {
        // For example, phone "12345678901" with code "1234" enables submit, but "22345678901" or a
        // three-character code does not.
        tv_submit.isEnabled = mCode.isNotEmpty() && (mPhone.isNotEmpty() && mCode.length == 4 && mPhone.length == 11 && mPhone.startsWith("1"))
    }

    override fun getLayoutView(): Any = R.layout.acitivity_change_phone

    private fun submit() {
        showProgress("正在提交...")
        bindSub(AccountRepository.changePhone(mPhone, mCode)) {
            // A changed number ends the session, so listeners get a logged-out event before the
            // app returns home.
            UserConfig.logout()
            mEventBus.post(EventLoginStatus(false))
            HomeActivity.backHome(mActivity)
        }
    }

    private fun getCode() {
        // The same-number check only runs when a current user is loaded; otherwise it is skipped.
        UserConfig.mCurrentUser?.let {
            if (it.phone == mPhone) {
                ToastUtils.show(ContextUtils.getContext(), "新手机号不能与原手机号相同")
                return

            }
        }
        // Only emptiness needs checking here, because checkCode keeps the button disabled unless
        // the number is 11 characters starting with "1".
        if (mPhone.isEmpty()) {
            ToastUtils.show(ContextUtils.getContext(), "请输入电话号码")
            return
        }
        showProgress("正在获取验证码...")
        // Only request a code when the new number is not registered yet
        bindSub(bindDestroy(AccountRepository.checkPhone(mPhone)
            .observeOn(AndroidSchedulers.mainThread()))
            .flatMap {
            // A true result means the number is already registered; throwing aborts the chain, so
            // obtainCode is never called for it.
            if(it){
                throw BaseMiss(-1,"该手机号已注册")
            }
            AccountRepository.obtainCode(mPhone)
        }) {
            startCountDown()
        }
    }

    private fun startCountDown() {
        // Disables the button at once, before the first countdown callback arrives.
        isCountDown = true
        checkCode()
        countDown(30) {
            if (it <= 0) {
                // Clearing the flag lets checkCode re-enable the button, but only if the current
                // phone is still valid.
                isCountDown = false
                tv_get_code.text = "重新获取"
                checkCode()
            } else {
                tv_get_code.text = "${it}s后重新获取"
            }
        }
    }

    private fun checkCode(){
        tv_get_code.isEnabled = !isCountDown && mPhone.length == 11 && mPhone.startsWith("1")
    }
}
