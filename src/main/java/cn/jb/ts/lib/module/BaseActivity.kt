/*
 * Base activity that shows loading, content, empty, error, no-network and need-login states
 * through a HolderDelegate, wires the back and right-hand title controls, keeps one reusable
 * progress dialog and adds RxJava subscription helpers. Requests subscribed with bindSub, defSub
 * or bindToast are tied to the activity's destruction by bindDestroy and delivered on the main
 * thread to DefResult callbacks. By default, bindSub failures pass through dispatchFailure, which
 * maps the error type to a holder state. Clicks on that state view come back through the delegate
 * callback and lead to retryLoadData and loadData. mHoldDelegate is created in initDataBeforeView,
 * so bindHolderView and the show methods only work after that step.
 */
package cn.jb.ts.lib.module

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.annotation.StringRes
import cn.jb.ts.lib.R
import cn.jb.ts.lib.bean.ErrorBean
import cn.jb.ts.lib.data.BaseResult
import cn.jb.ts.lib.data.DefResult
import cn.jb.ts.lib.expand.DEF_FUN_1
import cn.jb.ts.lib.expand.clickSaveTime
import cn.jb.ts.lib.expand.doOnClick
import cn.jb.ts.lib.internal.IProgress
import cn.jb.ts.lib.miss.EmptyDataMiss
import cn.jb.ts.lib.miss.NetMiss
import cn.jb.ts.lib.miss.TokenFailureMiss
import cn.jb.ts.lib.module.delegate.HolderDelegate
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.NetUtil
import cn.jb.ts.lib.utils.ToastUtils
import com.aries.ui.view.title.TitleBarView
import com.google.android.material.snackbar.Snackbar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import just.blue.holder.adapter.BaseAdapter
import just.blue.holder.adapter.BaseHolder
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.properties.Delegates

abstract class BaseActivity : BaseCommActivity(), IProgress {

    companion object {
        /**
         * Shared dialog factory for every activity; when set, showProgress builds its dialog with
         * it instead of ProgressDialog.
         */
        var runGenerateDialog : ((Context, CharSequence) -> Dialog)? = null
    }

    /**
     * Reading this before initDataBeforeView throws UninitializedPropertyAccessException.
     */
    protected lateinit var mHoldDelegate: HolderDelegate

    /**
     * Delegates.notNull throws IllegalStateException if read before internalInitView assigns it,
     * and startAct and startActForResult read it.
     */
    var mContext: Context by Delegates.notNull()
        protected set

    /**
     * Created by the first showProgress call and kept for reuse; hideProgress only dismisses it.
     */
    protected var mProgressAlert: Dialog? = null
    private var ivRight: ImageView? = null
    private var tvRight: TextView? = null

    protected var titleBar: TitleBarView? = null

    override fun initDataBeforeView() {
        super.initDataBeforeView()
        // Click callback of the holder views, skipped whenever onInterceptHolderEvent returns
        // true.
        mHoldDelegate = object : HolderDelegate(this, { view, status ->
            if (!onInterceptHolderEvent(view, status)) {
                // retry from the network error view
                if (status == 1000004) {
                    // When connected, a retry is started; otherwise a snackbar on the first child
                    // of the content view offers Wi-Fi settings, and a content view with no child
                    // throws NullPointerException.
                    if (NetUtil.isConnected()) retryLoadData()
                    else Snackbar.make((findViewById<View>(android.R.id.content) as? ViewGroup)?.getChildAt(0)
                            ?: throw NullPointerException(),
                            "网络连接异常, 请检查您的网络设置!", Snackbar.LENGTH_LONG)
                            .setAction("去设置") { startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) }
                            .setActionTextColor(ContextUtils.getContext().resources.getColor(R.color.main_color_blue))
                            .show()

                } else if (view is TextView) {
                    // showNeedLogin uses R.string.click_login as the button text, so a TextView
                    // with exactly that text is treated as the login button.
                    if (view.text.toString() == ContextUtils.getContext().resources.getString(R.string.click_login)) {
                        // A null mCheckLoginAction gives null == true, which is false, so the
                        // relogin action runs.
                        if (BaseResult.mCheckLoginAction?.call() == true) retryLoadData()
                        else BaseResult.mReLoginAction?.run()
                    } else {
                        retryLoadData()
                    }
                } else retryLoadData()
            }
        }) {
            // Hands the subclass's holder adapters to the delegate.
            override fun getCustomAdapterList(): List<BaseAdapter<out BaseHolder>> {
                return this@BaseActivity.getCustomHolderAdapter()
            }
        }
    }

    override fun internalInitView(state: Bundle?) {
        super.internalInitView(state)
        mContext = this
        // The safe casts leave these null in layouts without the ids, and setRightButton and
        // setRightText then do nothing.
        ivRight = findViewById<View>(R.id.iv_right) as? ImageView
        tvRight = findViewById<View>(R.id.tv_right) as? TextView
        findViewById<View>(R.id.iv_back)?.setOnClickListener {
            // Back clicks share clickSaveTime with other debounced clicks: if the last click was
            // at 1000 ms, a click at 1200 ms gives 200 and is ignored, while one at 1400 ms
            // passes.
            if (abs(System.currentTimeMillis() - clickSaveTime) > 350) {
                clickSaveTime = System.currentTimeMillis()
                onBackPressed()
            }
        }
        // Left text of the title bar goes back with no debounce.
        findViewById<TitleBarView>(R.id.titleBar)?.let { t ->
            titleBar = t
            t.setOnLeftTextClickListener {
                onBackPressed()
            }
        }
    }

    /**
     * Shows the right icon and attaches the listener through doOnClick.
     */
    open fun setRightButton(drawableRes: Int, l: View.OnClickListener) {
        ivRight?.apply {
            setImageResource(drawableRes)
            if (visibility != View.VISIBLE) visibility = View.VISIBLE
            doOnClick(l)
        }
    }

    open fun setRightText(text: String, l: View.OnClickListener) {
        tvRight?.apply {
            this.text = text
            if (visibility != View.VISIBLE) visibility = View.VISIBLE
            doOnClick(l)
        }
    }

    /**
     * Default retry from holder clicks, which subclasses may override.
     */
    protected open fun retryLoadData() {
        loadData()
    }

    override fun bindHolderView(view: View) {
        mHoldDelegate.initHolderView(view)
    }

    override fun showLoading() {
        mHoldDelegate.showLoading()
    }

    override fun showContent() {
        mHoldDelegate.showContent()
    }

    override fun showEmptyData() {
        mHoldDelegate.showEmpty()
    }

    /**
     * Both resource ids are resolved into strings through the application context.
     */
    override fun showDataError(btnText: Int, @StringRes errorMessage: Int) {
        mHoldDelegate.showError(ContextUtils.getContext().resources.getString(errorMessage),
                ContextUtils.getContext().resources.getString(btnText))
    }

    override fun showDataEmpty(emptyMessage: String) {
        mHoldDelegate.showEmpty(emptyMessage)
    }

    override fun showNoNetwork() {
        mHoldDelegate.showNetMiss()
    }

    override fun showViewByStatus(status: Int) {
        mHoldDelegate.showByState(status)
    }

    /**
     * Unless a subclass intercepts, a non-empty message is toasted and the throwable type picks
     * the state view, with any other type falling back to the generic error.
     */
    override fun dispatchFailure(t: Throwable, msg: String) {
        if (!onInterceptErrorEvent(t, msg)) {
            if (msg.isNotEmpty()) ToastUtils.show(ContextUtils.getContext(), msg)
            when (t) {
                is NetMiss -> showNoNetwork()
                is EmptyDataMiss -> showEmptyData()
                is TokenFailureMiss -> showNeedLogin()
                else -> showDataError()
            }
        }
    }

    /**
     * Runs the logout action, then shows an error whose button text marks it as the login button
     * for the holder callback.
     */
    protected open fun showNeedLogin() {
        BaseResult.mLogoutAction?.run()
        showDataError(R.string.click_login, R.string.need_login_hint)
    }

    /**
     * Only a ProgressDialog gets its message updated on later calls; a factory-made dialog keeps
     * the message it was created with.
     */
    override fun showProgress(msg: String) {

        if (mProgressAlert == null) {
            val l = runGenerateDialog
            if (l != null) {
                mProgressAlert = l(mActivity, msg)
            } else {
                mProgressAlert = ProgressDialog.show(this, "", msg)
            }
        }
        mProgressAlert?.also {
            if (it is ProgressDialog) {
                it.setMessage(msg)
            }
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    override fun hideProgress() {
        // Dismisses without clearing the field, so the next showProgress shows the same dialog
        // again.
        mProgressAlert?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a dialog still open when the activity is destroyed.
        hideProgress()
    }

    /**
     * Boolean request that toasts successRes when it is non-empty and then calls runSuccess; the
     * progress dialog is hidden when the request finishes.
     */
    protected fun Observable<Boolean>.bindToast(@NonNull successRes: String,
                                                failureRes: String = "",
                                                @NonNull runFailure: (ErrorBean) -> Unit = DEF_FUN_1,
                                                @NonNull runSuccess: (Boolean) -> Unit = DEF_FUN_1) {
        bindDestroy<Boolean>(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DefResult<Boolean>() {
                    override fun doSuccess(data: Boolean) {
                        if (successRes.isNotEmpty()) ToastUtils.show(
                                ContextUtils.getContext(),
                                successRes
                        )
                        runSuccess(data)
                    }

                    override fun doFailure(eBean: ErrorBean) {
                        super.doFailure(eBean)
                        // An empty failureRes hands the error to runFailure; a non-empty one is
                        // only toasted and runFailure is skipped.
                        if (failureRes.isEmpty()) runFailure(eBean) else {
                            if (failureRes.isNotEmpty()) ToastUtils.show(
                                    ContextUtils.getContext(),
                                    failureRes
                            )
                        }
                    }

                    override fun doFinish(errorFinish: Boolean) {
                        super.doFinish(errorFinish)
                        hideProgress()
                    }
                })
    }

    /**
     * With default arguments, failures go to dispatchFailure, so the holder shows the matching
     * state, and finishing hides the progress dialog.
     */
    protected fun <T> Observable<T>.bindSub(@NonNull onFinished: (Boolean) -> Unit = DEF_FUN_1,
                                            @NonNull onFailure: (ErrorBean) -> Unit = DEF_FUN_1,
                                            @NonNull onSuccess: (T) -> Unit) {
        bindDestroy<T>(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DefResult<T>() {

                    override fun doFinish(errorFinish: Boolean) {
                        // The default is recognised by comparing with DEF_FUN_1, so a custom
                        // onFinished replaces the progress hiding instead of adding to it.
                        if (onFinished == DEF_FUN_1) hideProgress() else onFinished(errorFinish)
                    }

                    override fun doFailure(eBean: ErrorBean) {
                        // Destructures ErrorBean's first two components into the throwable and the
                        // message.
                        val (e, s) = eBean
                        if (onFailure == DEF_FUN_1) dispatchFailure(e, s) else onFailure(eBean)
                    }

                    override fun doSuccess(data: T) {
                        onSuccess(data)
                    }
                })
    }

    /**
     * Same as bindSub except that the default failure handling only toasts a non-empty message and
     * leaves the holder view unchanged.
     */
    protected fun <T> Observable<T>.defSub(@NonNull onFinished: (Boolean) -> Unit = DEF_FUN_1,
                                           @NonNull onFailure: (ErrorBean) -> Unit = DEF_FUN_1,
                                           @NonNull onSuccess: (T) -> Unit) {
        bindDestroy<T>(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DefResult<T>() {

                    override fun doFinish(errorFinish: Boolean) {
                        if (onFinished == DEF_FUN_1) hideProgress() else onFinished(errorFinish)
                    }

                    override fun doFailure(eBean: ErrorBean) {
                        if (onFailure == DEF_FUN_1) {
                            eBean.msg?.let { m ->
                                if (m.isNotEmpty()) ToastUtils.show(
                                        ContextUtils.getContext(),
                                        m
                                )
                            }
                        } else onFailure(eBean)
                    }

                    override fun doSuccess(data: T) {
                        onSuccess(data)
                    }
                })
    }

    fun delayHideProgress() {
        // Emits once after 1000 ms, bound to the activity's destruction, then hides the progress
        // dialog on the main thread.
        bindDestroy<Long>(bindDestroy<Long>(Observable.timer(1000, TimeUnit.MILLISECONDS))
                .observeOn(AndroidSchedulers.mainThread())).subscribe({
                    hideProgress()
                })
    }

    /**
     * Extras are copied into the intent only when bundle is non-null.
     */
    fun startAct(@NonNull act: Class<out Activity>, bundle: Bundle? = null) {
        startActivity(Intent(mContext, act).also {
            bundle?.let { bd ->
                it.putExtras(bd)
            }
        })
    }

    /**
     * The result comes back to onActivityResult with this request code.
     */
    fun startActForResult(@NonNull act: Class<out Activity>, @NonNull code: Int, bundle: Bundle? = null) {
        startActivityForResult(Intent(mContext, act).also {
            bundle?.let { bd ->
                it.putExtras(bd)
            }
        }, code)
    }

    /**
     * Returning true skips both the toast and the state change in dispatchFailure.
     */
    open fun onInterceptErrorEvent(t: Throwable, msg: String): Boolean {
        return false
    }

    /**
     * Returning true takes over the holder click, so no retry, snackbar or login handling runs.
     */
    protected open fun onInterceptHolderEvent(view: View, status: Int): Boolean {
        return false
    }
}
