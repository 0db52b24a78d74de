/*
 * Base fragment that shows load states through a HolderDelegate and turns failures into state
 * views, toasts and a progress dialog. initDataBeforeView builds the delegate, and its click
 * listener chooses between reloading, offering Wi-Fi settings and starting login. Every show
 * method does nothing until that delegate exists. The Observable extensions bindSub and bindToast
 * subscribe on the main thread after bindDestroy. By default they hide the progress dialog on
 * finish and send failures to dispatchFailure. The progress dialog is created lazily, reused, and
 * cleared in onDestroy.
 */
package cn.jb.ts.lib.module

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView

import cn.jb.ts.lib.R
import cn.jb.ts.lib.bean.ErrorBean
import cn.jb.ts.lib.data.BaseResult
import cn.jb.ts.lib.data.DefResult
import cn.jb.ts.lib.expand.DEF_FUN_1
import cn.jb.ts.lib.internal.IProgress
import cn.jb.ts.lib.miss.EmptyDataMiss
import cn.jb.ts.lib.miss.NetMiss
import cn.jb.ts.lib.miss.TokenFailureMiss
import cn.jb.ts.lib.module.delegate.HolderDelegate
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.NetUtil
import cn.jb.ts.lib.utils.ToastUtils

import com.google.android.material.snackbar.Snackbar

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import just.blue.holder.adapter.BaseAdapter
import just.blue.holder.adapter.BaseHolder

abstract class BaseFragment : BaseCommFragment(), IProgress {

    /**
     * Null until initDataBeforeView runs, so holder calls made before that are silently skipped
     * through the safe calls below.
     */
    protected var mHoldDelegate: HolderDelegate? = null

    protected var mProgressAlert: Dialog? = null

    override fun initDataBeforeView(view: View, savedInstanceState: Bundle?) {
        super.initDataBeforeView(view, savedInstanceState)
        // The listener receives the clicked holder view and its state code. A subclass can consume
        // the event first by returning true from onInterceptHolderEvent.
        mHoldDelegate = object : HolderDelegate(this, listener@{ v, status ->
            if (onInterceptHolderEvent(v, status)) return@listener
            // 1000004: 网络异常状态
            if (status == 1000004) {
                // If the connection is back, the data is reloaded. Otherwise a Snackbar anchored
                // to the clicked view offers to open the Wi-Fi settings screen.
                if (NetUtil.isConnected()) {
                    //网络操作
                    retryLoadData()
                } else {
                    Snackbar.make(
                        v,
                        "网络连接异常, 请检查您的网络设置!",
                        Snackbar.LENGTH_LONG
                    )
                        .setAction("去设置") { startActivity(Intent(Settings.ACTION_WIFI_SETTINGS)) }
                        .setActionTextColor(
                            ContextUtils.getContext().resources
                                .getColor(R.color.main_color_blue)
                        )
                        .show()
                }
            } else if (v is TextView) {
                //错误重试
                val text = v.text.toString()
                // The button text marks the login case: showNeedLogin passes click_login as the
                // button text, so this string comparison must stay tied to that resource.
                if (text == ContextUtils.getContext().resources.getString(R.string.click_login)) {
                    // When the check action returns true, the data is reloaded. When it returns
                    // false or is unset, the re-login action runs, if one is set.
                    if (BaseResult.mCheckLoginAction?.call() == true) {
                        retryLoadData()
                    } else {
                        BaseResult.mReLoginAction?.run()
                    }
                } else {
                    retryLoadData()
                }
            } else {
                retryLoadData()
            }
        }) {
            // Lets subclasses add their own holder adapters to the delegate.
            override fun getCustomAdapterList(): List<BaseAdapter<out BaseHolder>> {
                return getCustomHolderAdapter()
            }
        }
    }

    protected open fun retryLoadData() {
        //重新拉取数据
        loadData()
    }

    /**
     * 是否拦截显示holder view的事件
     * @param view
     * @param status
     * @return false 不拦截 true 拦截
     */
    protected open fun onInterceptHolderEvent(view: View, status: Int): Boolean {
        return false
    }

    /**
     * 绑定holder根视图, 用于添加视图状态holder初始化
     * @param view
     */
    override fun bindHolderView(view: View) {
        mHoldDelegate?.initHolderView(view)
    }

    /**
     * 显示加载holder视图
     */
    override fun showLoading() {
        mHoldDelegate?.showLoading()
    }

    /**
     * 显示内容holder视图 (正常加载数据视图)
     */
    override fun showContent() {
        mHoldDelegate?.showContent()
    }

    /**
     * 显示空数据状态视图
     */
    override fun showEmptyData() {
        mHoldDelegate?.showEmpty()
    }

    /**
     * 显示数据加载失败视图
     */
    override fun showDataError(btnText: Int, errorMessage: Int) {
        // Both resource ids are resolved to strings. The delegate receives the message first and
        // the button text second, the reverse of this method's parameter order.
        mHoldDelegate?.showError(
            ContextUtils.getContext().resources.getString(errorMessage),
            ContextUtils.getContext().resources.getString(btnText)
        )
    }

    /**
     * 显示数据加载为空状态视图
     */
    override fun showDataEmpty(emptyMessage: String) {
        mHoldDelegate?.showEmpty(emptyMessage)
    }

    /**
     * 显示网络异常视图
     */
    override fun showNoNetwork() {
        mHoldDelegate?.showNetMiss()
    }

    /**
     * 通过状态码显示视图
     */
    override fun showViewByStatus(status: Int) {
        mHoldDelegate?.showByState(status)
    }

    /**
     * This is the default failure path of bindSub. A non-empty message is toasted first, then the
     * exception type picks the view; for example, a TokenFailureMiss logs out and shows the login
     * error view.
     */
    override fun dispatchFailure(t: Throwable, msg: String) {
        if (onInterceptErrorEvent(t, msg)) return
        if (msg.isNotEmpty()) ToastUtils.show(ContextUtils.getContext(), msg)
        when (t) {
            is NetMiss -> showNoNetwork()
            is EmptyDataMiss -> showEmptyData()
            is TokenFailureMiss -> showNeedLogin()
            else -> showDataError()
        }
    }

    open fun onInterceptErrorEvent(t: Throwable, msg: String): Boolean {
        return false
    }

    /**
     * Logs out first, then shows an error view whose click_login button is recognised by the
     * holder listener to start login.
     */
    protected fun showNeedLogin() {
        //退出登陆
        BaseResult.mLogoutAction?.run()
        showDataError(R.string.click_login, R.string.need_login_hint)
    }

    /**
     * 显示正在加载进度框
     * @param msg 加载内容
     */
    override fun showProgress(msg: String) {
        // Built only once. A generator set on BaseActivity takes priority over the platform
        // ProgressDialog.
        if (mProgressAlert == null) {
            mProgressAlert = if (BaseActivity.runGenerateDialog != null) {
                BaseActivity.runGenerateDialog?.invoke(mActParent, msg)
            } else {
                ProgressDialog.show(mActParent, "", msg)
            }
        }
        mProgressAlert?.let {
            it.show()
            if (!it.isShowing) it.show()
        }
    }

    /**
     * 隐藏正在加载进度框
     */
    override fun hideProgress() {
        mProgressAlert?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    /**
     * Any open dialog is dismissed and the reference dropped, so a later showProgress builds a
     * fresh dialog.
     */
    override fun onDestroy() {
        super.onDestroy()
        hideProgress()
        mProgressAlert = null
    }

    /**
     * 订阅线程基类封装 (如果用户没有自行定义错误处理 则默认直接自动处理会显示页面状态错误)
     */
    protected fun <T> Observable<T>.bindSub(
        onFinished: ((Boolean) -> Unit) = DEF_FUN_1,
        onFailure: (ErrorBean) -> Unit = DEF_FUN_1,
        onSuccess: (T) -> Unit
    ) = this.bindDestroy()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : DefResult<T>() {
            override fun doFinish(errorFinish: Boolean) {
                // Comparing with DEF_FUN_1 detects whether the caller passed a handler. Only the
                // default hides the progress dialog, so a custom onFinished must hide it itself.
                if (onFinished == DEF_FUN_1) {
                    hideProgress()
                } else {
                    onFinished(errorFinish)
                }
            }

            override fun doFailure(eBean: ErrorBean) {
                // Splits the ErrorBean into its throwable and message, which are passed to
                // dispatchFailure in that order.
                val (e, s) = eBean
                if (onFailure == DEF_FUN_1) {
                    dispatchFailure(e, s)
                } else {
                    onFailure(eBean)
                }
            }

            override fun doSuccess(data: T) {
                onSuccess(data)
            }
        })

    /**
     * 订阅线程基类封装, 成功后弹出提示
     */
    protected fun Observable<Boolean>.bindToast(
        successRes: Int,
        failureRes: Int = R.string.service_exception,
        runSuccess: (Boolean) -> Unit = DEF_FUN_1
    ) = this.bindDestroy()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : DefResult<Boolean>() {
            // On success the successRes toast is shown before runSuccess gets the emitted value.
            override fun doSuccess(data: Boolean) {
                ToastUtils.show(ContextUtils.getContext(), successRes)
                runSuccess(data)
            }

            // The DefResult default handling runs first, then the fixed failureRes toast is shown
            // instead of the error's own message.
            override fun doFailure(eBean: ErrorBean) {
                super.doFailure(eBean)
                ToastUtils.show(ContextUtils.getContext(), failureRes)
            }

            // Unlike bindSub, this always hides the progress dialog after the base finish
            // handling.
            override fun doFinish(errorFinish: Boolean) {
                super.doFinish(errorFinish)
                hideProgress()
            }
        })

    /**
     * The bundle's extras are copied only when a bundle is given.
     */
    fun startAct(act: Class<out Activity>, bundle: Bundle? = null) {
        val intent = Intent(activity, act)
        bundle?.let {
            intent.putExtras(it)
        }
        startActivity(intent)
    }

    /**
     * Started from the fragment, so the result for code comes back to this fragment's
     * onActivityResult.
     */
    fun startActForResult(act: Class<out Activity>, code: Int, bundle: Bundle? = null) {
        val intent = Intent(activity, act)
        bundle?.let {
            intent.putExtras(it)
        }
        startActivityForResult(intent, code)
    }

}
