/*
 * Runs the verification-code step of phone login. An EventPhone event supplies the number and
 * starts or resumes a 30-second resend countdown. The resend button requests a new code once it is
 * enabled again, and a fully entered code triggers login. A returned token is saved and the user
 * is fetched: a user with a nickname is recorded as logged in, bound for push and announced on the
 * event bus, while an empty token or nickname leads to UpdatePersonActivity. Countdown timing
 * lives in the companion object, so a new instance given the same phone resumes the remaining
 * time.
 */
package jb.cn.llu.android.module.account

import android.content.Context
import android.os.Bundle
import android.view.View

import cn.jb.ts.android.internal.push.JPushManager
import cn.jb.ts.lib.config.HttpConfig
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.expand.countDown
import cn.jb.ts.lib.module.BaseFragment
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.ToastUtils
import cn.jb.ts.lib.view.VerificationCodeView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import jb.cn.llu.android.R
import jb.cn.llu.android.config.UserConfig
import jb.cn.llu.android.data.repository.AccountRepository
import jb.cn.llu.android.entity.account.UserEntity
import jb.cn.llu.android.entity.event.EventLoginStatus
import jb.cn.llu.android.entity.event.EventPhone

import kotlinx.android.synthetic.main.fragment_login_code.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginCodeFragment : BaseFragment() {
    /**
     * Set only when the host context implements LoginCallback and cleared on detach, so
     * loginSuccess calls are skipped when there is no such host.
     */
    private var mCallback: LoginCallback? = null
    private var mUserPhone = ""
    /**
     * Holds the single running countdown; startCountDown disposes the previous one before starting
     * another.
     */
    private var mTimeDisposable: Disposable? = null
    override fun getLayoutView() = R.layout.fragment_login_code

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

    override fun initDataBeforeView(view: View, savedInstanceState: Bundle?) {
        super.initDataBeforeView(view, savedInstanceState)
        // Registering here is what lets phoneEvent receive the phone number that every request
        // below uses.
        mEventBus.register(this)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The button stays disabled until a countdown reaches zero or a code request fails.
        tv_login_down.isEnabled = false
        tv_login_down.setOnClickListener {
            // Clicks within 350 ms of the last recorded click are ignored, so a double tap sends
            // one request.
            if (Math.abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                requestCode()
            }
        }

        vcv_login_vcode.setOnCodeFinishListener(object :
            VerificationCodeView.OnCodeFinishListener {
            override fun onComplete(view: View, content: String?) {
                // A null code does nothing, so no login request is sent.
                content?.let {
                    requestLogin(it)
                }
            }

            override fun onTextChange(view: View, content: String?) {

            }

        })
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        try {
            // The code view is redrawn 18 ms after each visibility change; errors are dropped, and
            // the null-safe call skips the redraw if the view is gone.
            Observable.timer(18, TimeUnit.MILLISECONDS).bindDestroy()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    vcv_login_vcode?.invalidate()
                }, {

                })
        } catch (e: Exception) {
        }
    }

    private fun requestLogin(vCode: String) {
        showProgress("正在登录...")
        // The first handler is empty, so the progress dialog stays up when the token path
        // continues into obtainUserInfo; every other branch hides it itself.
        AccountRepository.requestLoginV2(mUserPhone, vCode).bindSub({}, {
                hideProgress()
                vcv_login_vcode.setEmpty()
                dispatchFailure(it.error, it.msg)
            }, {
                val token = it.data
                // Status 200 with an empty token goes to profile setup, while any non-200 status
                // only shows the server message.
                if (it.status == 200) {
                    if (token.isNullOrEmpty()) {
                        hideProgress()
                        tryGotoBindSex(null, vCode)
                    } else {
                        // The token is saved before obtainUserInfo starts its request.
                        HttpConfig.saveToken(token)
                        obtainUserInfo(vCode)
                    }
                } else {
                    hideProgress()
                    ToastUtils.show(activity, it.msg)
                }
            })
    }

    private fun obtainUserInfo(vCode: String) {
        // The login progress from requestLogin closes when this request ends.
        AccountRepository.obtainUser().bindSub({ hideProgress() }, {
            vcv_login_vcode.setEmpty()
            dispatchFailure(it.error, it.msg)
        }, {
            val nikeName = it.nikeName
            // An empty nickname counts as an incomplete profile and goes to the same setup screen
            // as an empty token.
            if (nikeName.isNullOrEmpty()) {
                tryGotoBindSex(null, vCode)
            } else {
                ToastUtils.show(ContextUtils.getContext(), "登录成功")
                UserConfig.login(it)
                JPushManager.tryBindAliasAndStart(it.userId)
                mEventBus.post(EventLoginStatus(true))
                mCallback?.loginSuccess()
            }
        })
    }


    /**
     * The code and phone are handed over through static fields on UpdatePersonActivity, and the
     * host still receives loginSuccess.
     */
    private fun tryGotoBindSex(userEntity: UserEntity?, vCode: String) {
        UpdatePersonActivity.vcode = vCode
        UpdatePersonActivity.phone = mUserPhone
        UpdatePersonActivity.start(mActParent)
        vcv_login_vcode.setEmpty()
        mCallback?.loginSuccess()
    }


    private fun requestCode() {
        showProgress("正在获取验证码...")
        AccountRepository.obtainCode(mUserPhone).bindSub({ hideProgress() }, {
            dispatchFailure(it.error, it.msg)
            tv_login_down.isEnabled = true
            tv_login_down.text =
                ContextUtils.getContext().resources.getString(R.string.text_retry_code)
        }, {
            ToastUtils.show(ContextUtils.getContext(), "获取验证码成功")
            // Resetting mLastTime lets phoneEvent resume this countdown if the same phone arrives
            // again.
            mLastTime = System.currentTimeMillis()
            startCountDown(TIME_DOWN)
        })
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun phoneEvent(event: EventPhone) {
        val phone = event.phone
        val stringFormat = ContextUtils.getContext().resources.getString(R.string.hint_phone_alert)
        tv_login_phone.text = String.format(stringFormat, phone)
        mUserPhone = phone
        // Elapsed seconds use integer division. For the same phone 12 s later, t is 12, which is
        // below 29, so the countdown resumes at 18. At 29 s or more the button is enabled at once.
        if (mLastPhone == phone) {
            val t = (System.currentTimeMillis() - mLastTime) / 1000
            if (t >= TIME_DOWN - 1) {
                tv_login_down.isEnabled = true
                tv_login_down.text =
                    ContextUtils.getContext().resources.getString(R.string.text_retry_code)
            } else {
                startCountDown(TIME_DOWN - t.toInt())
            }
        } else {
            // A different phone resets the shared time and starts a full 30-second countdown.
            mLastPhone = phone
            mLastTime = System.currentTimeMillis()
            startCountDown(TIME_DOWN)
        }
    }

    companion object {
        /**
         * Companion fields are shared by every instance for the life of the process.
         */
        var mLastTime: Long = 0L
        var mLastPhone: String = ""
        val TIME_DOWN: Int = 30

        fun newIns(): LoginCodeFragment {
            return LoginCodeFragment()
        }
    }


    private fun startCountDown(time: Int) {
        mTimeDisposable?.dispose()
        // Each tick gets the remaining seconds: above zero the button shows them disabled, and at
        // zero or below it is re-enabled with the retry text.
        mTimeDisposable = countDown(time) {
            if (it <= 0) {
                tv_login_down.isEnabled = true
                tv_login_down.text =
                    ContextUtils.getContext().resources.getString(R.string.text_retry_code)
            } else {
                tv_login_down.isEnabled = false
                val stringFormat = ContextUtils.getContext().resources.getString(R.string.hint_count_down)
                tv_login_down.text = String.format(stringFormat, it.toString())
            }
        }
    }


    override fun loadData() {
        super.loadData()
        // After one immediate layout request, 60 more follow at 20 ms intervals, about 1.2 seconds
        // in all.
        vcv_login_vcode.requestLayout()
        // Keep re-laying out the code view for a short while after loading
        Observable.interval(20, TimeUnit.MILLISECONDS)
            .take(3 * 20).bindDestroy().observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                vcv_login_vcode?.requestLayout()
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops countdown ticks from touching views after the fragment is destroyed.
        mTimeDisposable?.dispose()
    }
}
