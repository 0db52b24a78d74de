/*
 * Drives a state page for an activity or fragment: empty, error, loading, no network and any
 * custom states. It works through a HolderView whose adapters each render one state. The
 * HolderView is either looked up by the holder_layout id in onViewCreated or given to
 * initHolderView. A plain view passed there gets a freshly inflated default holder, which is
 * swapped into its place while a state page shows and swapped back for content. Every show method
 * sets the stored background's alpha, performs that swap, and then hands off to the HolderView,
 * while the retry adapters forward their button actions to doRetry.
 */
package cn.jb.ts.lib.module.delegate

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View

import cn.jb.ts.lib.R
import cn.jb.ts.lib.expand.replace
import cn.jb.ts.lib.internal.ILifeCycle
import cn.jb.ts.lib.module.BaseActivityDelegate
import cn.jb.ts.lib.module.BaseCommActivity
import cn.jb.ts.lib.module.BaseCommFragment

import just.blue.holder.HolderAction
import just.blue.holder.HolderView
import just.blue.holder.adapter.BaseAdapter
import just.blue.holder.adapter.BaseHolder

/**
 * 关于更多的Holder请查看 [just.blue.holder]
 */
abstract class HolderDelegate : BaseActivityDelegate, HolderAction {

    /**
     * Every other constructor ends up here; the adapter set has no initializer, so it is created
     * in this body.
     */
    constructor(act: Activity, cycle: ILifeCycle, doRetry: (View, Int) -> Unit) : super(act, cycle) {
        this.doRetry = doRetry
        this.mStateAdapterList = mutableSetOf()
    }

    constructor(activity: BaseCommActivity, doRetry: (View, Int) -> Unit) : this(activity, activity, doRetry)

    /**
     * activity!! throws if the fragment is not attached yet. mFragment is set after the
     * delegation, so onViewCreated searches the fragment's view rather than the activity.
     */
    constructor(fragment: BaseCommFragment, doRetry: (View, Int) -> Unit) : this(fragment.activity!!, fragment, doRetry) {
        mFragment = fragment
    }

    private var mErrorAdapter: BaseAdapter<*>? = null
    private var mEmptyAdapter: BaseAdapter<*>? = null

    private var mLoadingAdapter: BaseAdapter<*>? = null
    private var mNetworkAdapter: BaseAdapter<*>? = null
    private var mHolderView: HolderView? = null
    private var mReplaceView: View? = null

    private var mStateAdapterList: MutableSet<BaseAdapter<*>>
    private var mFragment: BaseCommFragment? = null

    private var mBackground: Drawable? = null

    /**
     * 是否显示Holder
     */
    private val showHolder: Boolean
        get() = mHolderView?.parent != null

    /**
     * 是否需要替换
     */
    private val needReplace: Boolean
        get() = mReplaceView != null

    /**
     * A HolderView is used as it is, with no swapping. Any other view becomes the swap target: the
     * old holder is reset to content, the previously swapped-out view is restored if the old
     * holder was attached, and a new default holder is inflated and given fresh adapters.
     */
    fun initHolderView(view: View) {
        if (view is HolderView) {
            mHolderView = view
            mReplaceView = null
            bindDefaultAdapter()
        } else {
            /**
             * 如果原来的 HolderView 在显示则需要讲原来的 HolderView 移除，然后将新的 ReplaceView 展示，隐藏原来的 HolderView
             * */
            mHolderView?.let {
                it.showContent()
                if (null != mReplaceView && showHolder) replace(mReplaceView!!, it)
            }
            mReplaceView = view
            mHolderView = inflate(R.layout.layout_holder_default) as HolderView
            bindDefaultAdapter()
        }
    }

    /**
     * The drawable is kept so that every show method can switch it between alpha 255 and 0.
     */
    fun setBackground(bg: Drawable?) {
        mBackground = bg
        mHolderView?.setBackgroundDrawable(bg)
    }

    val doRetry: ((View, Int) -> Unit)

    override fun onViewCreated() {
        // If no holder_layout is found, the holder stays null, no adapters are bound and every
        // show call does nothing.
        mHolderView = if (mFragment != null) {
            mFragment?.view?.findViewById(R.id.holder_layout)
        } else {
            mActivityRef.get()?.findViewById(R.id.holder_layout)
        }
        bindDefaultAdapter()
    }

    /**
     * 绑定默认的Adapter
     */
    private fun bindDefaultAdapter() {
        // Adapters are created anew on each call, so every holder gets its own set. Custom
        // adapters are bound last, so one that reuses a default state code replaces that state's
        // field.
        mHolderView?.let {
            val emptyAdapter = createRetryAdapter(1000001)
            val errorAdapter = createRetryAdapter(1000002)
            val networkAdapter = createRetryAdapter(1000004)
            val loadingAdapter = just.blue.holder.HolderDelegate.create(1000003, R.layout.layout_holder_loading)
            //默认四个Adapter
            checkAndBindAdapter(it, emptyAdapter)
            checkAndBindAdapter(it, errorAdapter)
            checkAndBindAdapter(it, loadingAdapter)
            checkAndBindAdapter(it, networkAdapter)
            getCustomAdapterList().forEach { adapter ->
                checkAndBindAdapter(it, adapter)
            }
        }
    }

    /**
     * States 1000001 to 1000004 are remembered in fields for the show methods that set text. Any
     * other state is only added to the holder and to the set.
     */
    private fun checkAndBindAdapter(holderView: HolderView, adapter: BaseAdapter<out BaseHolder>) {
        when (adapter.state) {
            1000001 -> mEmptyAdapter = adapter
            1000002 -> mErrorAdapter = adapter
            1000003 -> mLoadingAdapter = adapter
            1000004 -> mNetworkAdapter = adapter
        }
        holderView.addAdapter(adapter)
        mStateAdapterList.add(adapter)
    }

    /**
     * Each retry adapter passes the clicked view and its action state straight to doRetry.
     */
    private fun createRetryAdapter(state: Int): RetryAdapter {
        return object : RetryAdapter(state) {
            override fun onActionEvent(view: View, actionState: Int) {
                doRetry(view, actionState)
            }
        }
    }

    /**
     * Return an empty list when no states beyond the four defaults are needed.
     */
    abstract fun getCustomAdapterList(): List<BaseAdapter<out BaseHolder>>

    /**
     * Only the adapter references are dropped; the holder, the swap target and the background stay
     * set.
     */
    override fun onDestroy() {
        mStateAdapterList.clear()
        mErrorAdapter = null
        mEmptyAdapter = null
        mNetworkAdapter = null
        mLoadingAdapter = null
    }

    private fun trySwitchHolderViewShow(show: Boolean) {
        // Does nothing unless initHolderView was given a plain view. Showing calls replace with
        // the holder first, and hiding calls it with the swapped-out view first.
        if (needReplace && mHolderView != null) {
            if (show) {
                replace(mHolderView!!, mReplaceView!!)
            } else {
                replace(mReplaceView!!, mHolderView!!)
            }
        }
    }

    /**
     * 通过State显示固定的Holder
     */
    override fun showByState(state: Int) {
        // Only 1000005 and -1 lead to hiding the holder, and every other state shows it. For
        // example, showByState(1000002) swaps the holder in and passes 1000002 on.
        trySwitchHolderViewShow(!(state == 1000005 || state == -1))
        mHolderView?.showByState(state)
    }

    /**
     * 显示空数据的页面
     */
    fun showEmpty(hintMsg: CharSequence) {
        // Drawable alpha runs from 0 to 255: 255 shows the background, and 0 in showContent hides it.
        mBackground?.alpha = 255
        (mEmptyAdapter as? RetryAdapter)?.run {
            // 设置提示信息
            setStatusText(hintMsg)
            // This point is reached only when the empty adapter is a RetryAdapter, which holds for
            // the default adapter but not necessarily for a custom one bound with state 1000001.
            notifyChangeView()
        }
        // The message is applied to the adapter before the holder is swapped in and shown.
        trySwitchHolderViewShow(true)
        mHolderView?.showEmpty()
    }

    /**
     * 显示空数据的页面
     */
    override fun showEmpty() {
        mBackground?.alpha = 255
        trySwitchHolderViewShow(true)
        mHolderView?.showEmpty()
    }

    /**
     * 显示加载错误的页面
     */
    fun showError(hintMsg: CharSequence, actionHint: CharSequence) {
        mBackground?.alpha = 255
        (mErrorAdapter as? RetryAdapter)?.run {
            // 设置提示信息
            setStatusText(hintMsg)
            setActionText(actionHint)

            // Both texts reach the view only when the error adapter is a RetryAdapter; otherwise
            // the error page shows without them.
            notifyChangeView()
        }
        trySwitchHolderViewShow(true)
        mHolderView?.showError()
    }

    /**
     * 显示加载错误的页面
     */
    override fun showError() {
        mBackground?.alpha = 255
        trySwitchHolderViewShow(true)
        mHolderView?.showError()
    }

    /**
     * 显示加载完成的页面
     */
    override fun showContent() {
        // Alpha 0 hides the background while content shows, and the swapped-out view is put back
        // in place of the holder.
        mBackground?.alpha = 0
        trySwitchHolderViewShow(false)
        mHolderView?.showContent()
    }

    /**
     * 显示加载中的页面
     */
    override fun showLoading() {
        mBackground?.alpha = 255
        trySwitchHolderViewShow(true)
        mHolderView?.showLoading()
    }

    /**
     * 无网络的布局
     */
    override fun showNetMiss() {
        mBackground?.alpha = 255
        trySwitchHolderViewShow(true)
        mHolderView?.showNetMiss()
    }

}
