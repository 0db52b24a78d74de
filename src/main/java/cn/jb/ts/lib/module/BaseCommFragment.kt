package cn.jb.ts.lib.module

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cn.jb.ts.lib.internal.ILifeCycle
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import just.blue.holder.adapter.BaseAdapter
import just.blue.holder.adapter.BaseHolder
import org.greenrobot.eventbus.EventBus

/**
 * The view comes from getLayoutView (a layout id or a View); once it exists initDataBeforeView,
 * initView and loadData run in that order.
 */
abstract class BaseCommFragment : Fragment(), ILifeCycle {

    /** The hosting screen; valid while attached. */
    val mActParent: BaseCommActivity
        get() = activity as BaseCommActivity

    /** A subscriber registered here is unregistered in onDestroy. */
    @JvmField
    val mEventBus: EventBus = EventBus.getDefault()

    private val mDelegates = mutableListOf<BaseActivityDelegate>()
    private val mDisposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        when (val layout = getLayoutView()) {
            is Int -> inflater.inflate(layout, container, false)
            else -> layout as? View
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initDataBeforeView(view, savedInstanceState)
        mDelegates.forEach { it.onViewCreated() }
        initView(view, savedInstanceState)
        loadData()
    }

    override fun onDestroy() {
        mDisposables.dispose()
        mDelegates.forEach { it.onDestroy() }
        if (mEventBus.isRegistered(this)) mEventBus.unregister(this)
        super.onDestroy()
    }

    override fun addDelegate(delegate: BaseActivityDelegate) {
        mDelegates.add(delegate)
    }

    abstract fun getLayoutView(): Any?

    open fun initDataBeforeView(view: View, savedInstanceState: Bundle?) {}

    abstract fun initView(view: View, savedInstanceState: Bundle?)

    open fun loadData() {}

    open fun getCustomHolderAdapter(): List<BaseAdapter<out BaseHolder>> = emptyList()


    /**
     * The stream stops (no more callbacks) when this fragment is destroyed.
     */
    fun <T> Observable<T>.bindDestroy(): Observable<T> = doOnSubscribe { mDisposables.add(it) }
}
