package cn.jb.ts.lib.module

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.jb.ts.lib.R
import cn.jb.ts.lib.bean.ErrorBean
import cn.jb.ts.lib.bean.Page
import cn.jb.ts.lib.bean.PageParam
import cn.jb.ts.lib.miss.EmptyDataMiss
import cn.jb.ts.lib.utils.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * A paged list: the layout holds a RecyclerView rv_content and may hold a SwipeRefreshLayout
 * refresh_layout and a HolderView holder_layout. Pulling reloads page 1, reaching the last row
 * loads the next page.
 */
abstract class BaseListActivity : BaseActivity() {

    private val mPageParam = PageParam()
    private lateinit var mAdapter: BaseQuickAdapter<*, out BaseViewHolder>
    private var mRefreshLayout: SwipeRefreshLayout? = null

    abstract fun getAdapterTemp(): BaseQuickAdapter<*, out BaseViewHolder>

    fun getPageParams(): PageParam = mPageParam

    override fun internalInitView(state: Bundle?) {
        super.internalInitView(state)
        mAdapter = getAdapterTemp()
        val rv = findViewById<RecyclerView>(R.id.rv_content)
        if (rv.layoutManager == null) rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = mAdapter
        mAdapter.setOnLoadMoreListener({ loadData(true) }, rv)
        mRefreshLayout = findViewById(R.id.refresh_layout)
        mRefreshLayout?.setOnRefreshListener { loadData(false) }
        // Without a holder_layout in the layout, the state pages take the list's place.
        if (findViewById<View>(R.id.holder_layout) == null) bindHolderView(mRefreshLayout ?: rv)
    }

    override fun loadData() {
        loadData(false)
    }

    /**
     * Moves the page: back to 1 for a reload, one on for load-more. Subclasses request the page
     * after calling this.
     */
    open fun loadData(loadMore: Boolean) {
        if (loadMore) mPageParam.page++ else mPageParam.page = 1
    }

    fun <T> bindPageSub(ob: Observable<Page<T>>, loadMore: Boolean, onSuccess: (List<T>) -> Unit) {
        bindSub(ob, error = {
            if (loadMore) mPageParam.page--
            listFailure(it, loadMore)
        }) {
            onSuccess(it.list)
            completeLoadStatus(loadMore, mPageParam.page * mPageParam.size < it.total)
            showContent()
        }
    }

    @JvmName("bindPageSubExt")
    fun <T> Observable<Page<T>>.bindPageSub(loadMore: Boolean, onSuccess: (List<T>) -> Unit) =
        bindPageSub(this, loadMore, onSuccess)

    /**
     * For lists that page by themselves; onSubscribe gets the Disposable to cancel the request.
     */
    fun <T> bindListSub(ob: Observable<T>, onSubscribe: (Disposable) -> Unit, doOnNext: (T) -> Unit) {
        bindSub(ob.doOnSubscribe(onSubscribe), error = { listFailure(it, false) }, successAction = doOnNext)
    }

    /**
     * Stops the refresh spinner or the load-more; hasMore false ends load-more.
     */
    fun completeLoadStatus(loadMore: Boolean, hasMore: Boolean) {
        if (!loadMore) mRefreshLayout?.isRefreshing = false
        if (hasMore) mAdapter.loadMoreComplete() else mAdapter.loadMoreEnd()
    }

    // No data is the empty state of a reload and the end of a load-more, without a toast.
    private fun listFailure(eBean: ErrorBean, loadMore: Boolean) {
        val empty = eBean.error is EmptyDataMiss
        completeLoadStatus(loadMore, !empty)
        if (!loadMore) dispatchFailure(eBean.error, if (empty) "" else eBean.msg)
        else if (!empty) ToastUtils.show(this, eBean.msg)
    }
}
