package cn.jb.ts.lib.module

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import cn.jb.ts.lib.bean.ErrorBean
import cn.jb.ts.lib.data.DefResult
import cn.jb.ts.lib.internal.ILifeCycle
import cn.jb.ts.lib.internal.IProgress
import cn.jb.ts.lib.miss.TokenFailureMiss
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.ToastUtils
import cn.jb.ts.lib.utils.life.RxActivityResult
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import just.blue.holder.adapter.BaseAdapter
import just.blue.holder.adapter.BaseHolder
import org.greenrobot.eventbus.EventBus

/**
 * onCreate runs initDataBeforeView, sets the content view from getLayoutView (a layout id or a
 * View), then internalInitView, initView and, unless firstLoad was turned off, loadData.
 */
abstract class BaseCommActivity : AppCompatActivity(), ILifeCycle, IProgress {

    val mActivity: BaseCommActivity
        get() = this

    /**
     * A subscriber registered here is unregistered in onDestroy.
     */
    @JvmField
    val mEventBus: EventBus = EventBus.getDefault()

    val rxPermissions: RxPermissions by lazy(LazyThreadSafetyMode.NONE) { RxPermissions(this) }

    val rxResult: RxActivityResult by lazy(LazyThreadSafetyMode.NONE) { RxActivityResult(this) }

    /**
     * Set to false before initView to skip the automatic first loadData.
     */
    var firstLoad = true

    private val mDelegates = mutableListOf<BaseActivityDelegate>()
    private val mDestroyActions = mutableListOf<() -> Unit>()
    private val mDisposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initDataBeforeView()
        when (val layout = getLayoutView()) {
            is Int -> setContentView(layout)
            is View -> setContentView(layout)
        }
        mDelegates.forEach { it.onViewCreated() }
        internalInitView(savedInstanceState)
        initView(savedInstanceState)
        if (firstLoad) loadData()
    }

    override fun onDestroy() {
        mDisposables.dispose()
        mDestroyActions.forEach { it() }
        mDelegates.forEach { it.onDestroy() }
        if (mEventBus.isRegistered(this)) mEventBus.unregister(this)
        super.onDestroy()
    }

    override fun addDelegate(delegate: BaseActivityDelegate) {
        mDelegates.add(delegate)
    }

    open fun initDataBeforeView() {}

    abstract fun getLayoutView(): Any?

    open fun internalInitView(state: Bundle?) {}

    abstract fun initView(savedInstanceState: Bundle?)

    open fun loadData() {}

    open fun getCustomHolderAdapter(): List<BaseAdapter<out BaseHolder>> = emptyList()


    fun doOnDestroy(block: () -> Unit) {
        mDestroyActions.add(block)
    }

    /**
     * The stream stops (no more callbacks) when this activity is destroyed.
     */
    fun <T> bindDestroy(ob: Observable<T>): Observable<T> = ob.doOnSubscribe { mDisposables.add(it) }

    @JvmName("bindDestroyExt")
    fun <T> Observable<T>.bindDestroy(): Observable<T> = bindDestroy(this)

    /**
     * Status bar of this screen: its colour, whether the content stays below it, and dark icons
     * for a light background.
     */
    fun setLightMode(@ColorInt color: Int, fitsSystemWindow: Boolean, darkIcon: Boolean) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
        var flags = if (fitsSystemWindow) 0 else View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (darkIcon) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.decorView.systemUiVisibility = flags
    }

    /**
     * Subscribes on the main thread; the progress is hidden at the end. Without error a failure
     * goes to dispatchFailure (toast and state view).
     */
    fun <T> bindSub(ob: Observable<T>, error: ((ErrorBean) -> Unit)? = null, successAction: (T) -> Unit) {
        subscribe(ob, error ?: { dispatchFailure(it.error, it.msg) }, successAction)
    }

    /**
     * As bindSub, with Rx names: doOnError runs first on a failure, then failure if given, else
     * dispatchFailure.
     */
    @JvmName("bindSubNext")
    fun <T> bindSub(ob: Observable<T>, failure: ((ErrorBean) -> Unit)? = null,
                    doOnError: ((ErrorBean) -> Unit)? = null, doOnNext: (T) -> Unit) {
        subscribe(ob, {
            doOnError?.invoke(it)
            if (failure != null) failure(it) else dispatchFailure(it.error, it.msg)
        }, doOnNext)
    }

    /**
     * Toasts successMsg on success, then onSuccess. A failure toasts its message, then errorCall,
     * or tokenOut when the login has expired and tokenOut is given.
     */
    fun bindToast(ob: Observable<Boolean>, successMsg: String, errorCall: ((ErrorBean) -> Unit)? = null,
                  tokenOut: (() -> Unit)? = null, onSuccess: (Boolean) -> Unit = {}) {
        subscribe(ob, {
            ToastUtils.show(ContextUtils.getContext(), it.msg)
            if (tokenOut != null && it.error is TokenFailureMiss) tokenOut() else errorCall?.invoke(it)
        }) {
            ToastUtils.show(ContextUtils.getContext(), successMsg)
            onSuccess(it)
        }
    }

    private fun <T> subscribe(ob: Observable<T>, failure: (ErrorBean) -> Unit, success: (T) -> Unit) {
        bindDestroy(ob).observeOn(AndroidSchedulers.mainThread()).subscribe(object : DefResult<T>() {
            override fun doSuccess(data: T) = success(data)
            override fun doFailure(eBean: ErrorBean) = failure(eBean)
            override fun doFinish(errorFinish: Boolean) = hideProgress()
        })
    }
}
