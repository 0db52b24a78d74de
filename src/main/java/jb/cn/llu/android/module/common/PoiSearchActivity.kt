/*
 * Lets the user search points of interest by keyword within a chosen city, or pick a recent
 * history entry, and returns the chosen PoiInfo to the screen that opened it. The caller uses
 * start(), which puts the options into the intent and returns an observable that receives the
 * value passed to exit(). Typing updates mSearchKey and calls loadData, which asks PoiManager for
 * one page at a time. Picks from either list pass through CacheData.checkValidAddress and an
 * optional city/area restriction before exiting and saving history. Before each new request the
 * previous one is disposed through mLoadDisposable, so only the newest search can fill the list.
 */
package jb.cn.llu.android.module.common

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import cn.jb.ts.lib.bean.HistoryAddress
import cn.jb.ts.lib.expand.doOnClick
import cn.jb.ts.lib.expand.doOnTextChange
import cn.jb.ts.lib.map.MapManager
import cn.jb.ts.lib.map.PoiManager
import cn.jb.ts.lib.module.BaseCommActivity
import cn.jb.ts.lib.module.BaseListActivity
import cn.jb.ts.lib.utils.ContextUtils
import cn.jb.ts.lib.utils.ToastUtils
import cn.jb.ts.lib.utils.life.NullableResult
import cn.jb.ts.lib.utils.life.RxActivityResult
import cn.jb.ts.lib.utils.life.transformParcelable
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import jb.cn.llu.android.R
import jb.cn.llu.android.config.CacheData
import jb.cn.llu.android.entity.common.AreaEntity
import jb.cn.llu.android.module.adapter.HistoryAdapter
import jb.cn.llu.android.module.adapter.PoiAdapter
import kotlinx.android.synthetic.main.activity_poi_search.*
import org.litepal.LitePal

class PoiSearchActivity : BaseListActivity() {

    companion object {
        /**
         * When both city and area are non-empty, picks outside that pair are refused. isFrom
         * selects the hint, the label state and the history bucket. isSelectRegion hides the city
         * switcher and shows the label instead.
         */
        fun start(act: BaseCommActivity, city: String, area: String, latLng: LatLng,
                  isFrom: Boolean, requestCode: Int, isSelectRegion: Boolean = false): Observable<NullableResult<PoiInfo>> {
            val intent = Intent(act, PoiSearchActivity::class.java)
            intent.putExtra("lat", latLng)
            intent.putExtra("from", isFrom)
            intent.putExtra("city", city)
            intent.putExtra("area", area)
            intent.putExtra("isSelectRegion", isSelectRegion)
            return act.rxResult.startOnceForResult(intent, requestCode).transformParcelable()
        }

        /**
         * The result is handed to RxActivityResult before finishing, so the observable returned by
         * start() receives it.
         */
        fun exit(act: BaseCommActivity, result: PoiInfo) {
            RxActivityResult.exitWithParcelable(act, result)
            act.finish()
        }
    }

    /**
     * This field is lateinit and assigned only in getAdapterTemp, so initView and loadData fail if
     * they run before that.
     */
    private lateinit var mAdapter: PoiAdapter
    private lateinit var mHistoryAdapter: HistoryAdapter
    /**
     * Disposed before each new search, when the key is cleared, and in onDestroy, so an older
     * request cannot overwrite newer results.
     */
    private var mLoadDisposable: Disposable? = null

    override fun getAdapterTemp(): BaseQuickAdapter<out Any, out BaseViewHolder> {
        mAdapter = PoiAdapter()
        return mAdapter
    }

    /**
     * This is the page index passed to PoiManager. It resets to 0 for a fresh search and advances
     * only after a full page.
     */
    private var mSearchPage = 0
    internal var mSelectCity: AreaEntity? = null
    private var mSearchKey = ""
    private val mCurrentLatLng: LatLng by lazy(LazyThreadSafetyMode.NONE) { MapManager.getCurrentLatLng()!! }

    private val isFrom: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        intent.getBooleanExtra("from", false)
    }

    private val isSelectRegion: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        intent.getBooleanExtra("isSelectRegion", false)
    }
    private val mCity: String? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("city")
    }
    private val area: String? by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra("area")
    }

    override fun getLayoutView(): Any = R.layout.activity_poi_search


    override fun initDataBeforeView() {
        super.initDataBeforeView()
        // This may be null, in which case loadData shows a toast instead of searching.
        mSelectCity = CacheData.mCurrentCity
        firstLoad = false
    }

    override fun initView(state: Bundle?) {
        showDataEmpty("搜不到结果？换个词试试")
        iv_poi_back.doOnClick {
            onBackPressed()
        }
        ll_poi_city.visibleIf(!isSelectRegion)
        iv_poi_label.visibleIf(isSelectRegion)
        // Repeated values are ignored. Each new key clears the results, shows history only while
        // the key is empty, and either starts a page-0 search or cancels the one in flight.
        doOnTextChange(et_poi_content) { key ->
            if (mSearchKey == key) {
                return@doOnTextChange
            }
            mSearchKey = key
            mAdapter.setNewData(null)
            showContent()
            rv_history.visibleIf(mSearchKey.isEmpty())
            if (mSearchKey.isNotEmpty()) {
                loadData(false)
            } else {
                if (mLoadDisposable?.isDisposed == false) mLoadDisposable?.dispose()
            }
        }
        // For example, if start() received city "A" and area "B", a result in A/B exits, while one
        // in A/C only shows a toast. Without that restriction, any address accepted by
        // checkValidAddress is returned.
        mAdapter.mCallback = Consumer { poiInfo ->
            if (CacheData.checkValidAddress(poiInfo.city, poiInfo.area)) {
                if (!mCity.isNullOrEmpty() && !area.isNullOrEmpty()) {
                    if (poiInfo.city == mCity && poiInfo.area == area) {
                        PoiSearchActivity.exit(mActivity, poiInfo)
                        saveHistory(poiInfo)
                        return@Consumer
                    }
                    ToastUtils.show(this, "选中区域不在指定范围")
                    return@Consumer
                }
                saveHistory(poiInfo)
                PoiSearchActivity.exit(mActivity, poiInfo)
            } else {
                ToastUtils.show(this, "该地址在服务器未开通区域，请选择其它地址")
            }

        }
        iv_poi_label.isSelected = isFrom
        et_poi_content.hint = if (isFrom) "从哪儿出发" else "想要去哪儿"
        tv_poi_city.text = mSelectCity?.city ?: ""
        // The city picker opens with request code 100. A non-empty result replaces mSelectCity and
        // reruns the search for the current key, which does nothing while the key is empty. Errors
        // are printed by PrintStackTraceConsumer.
        ll_poi_city.doOnClick {
            bindDestroy(AreaActivity.start(this@PoiSearchActivity, 100)).subscribe(Consumer { result ->
                if (result.notEmptyData()) {
                    val entity = result.result!!
                    tv_poi_city.text = entity.city
                    mSelectCity = entity
                    loadData()
                }
            }, PrintStackTraceConsumer)
        }
        mHistoryAdapter = HistoryAdapter()
        rv_history.layoutManager = LinearLayoutManager(mContext)
        rv_history.adapter = mHistoryAdapter
        // History entries get the same checks, but city and area are forced non-null. The entry is
        // converted with toPoi() and saved again.
        mHistoryAdapter.mCallback = Consumer { poiInfo ->
            if (CacheData.checkValidAddress(poiInfo.city!!, poiInfo.area!!)) {
                // As in the search list, a given city and area limit the choice.
                if (!mCity.isNullOrEmpty() && !area.isNullOrEmpty()) {
                    if (poiInfo.city == mCity && poiInfo.area == area) {
                        PoiSearchActivity.exit(mActivity, poiInfo.toPoi())
                        poiInfo.saveOrUpdateAsync {
                        }
                        return@Consumer
                    }
                    ToastUtils.show(this, "选中区域不在指定范围")
                    return@Consumer
                }
                PoiSearchActivity.exit(mActivity, poiInfo.toPoi())
                poiInfo.saveOrUpdateAsync {
                }
            } else {
                ToastUtils.show(this, "该地址在服务器未开通区域，请选择其它地址")
            }

        }
        loadHistory()
    }

    // Switches between VISIBLE and GONE only when the state actually changes
    private fun View.visibleIf(visible: Boolean) {
        // An INVISIBLE view counts as not visible, so visibleIf(true) makes it VISIBLE, while
        // visibleIf(false) leaves it untouched.
        if ((visibility == View.VISIBLE) != visible) {
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * isFrom is stored as 1 or 0, matching the filter in loadHistory, so departure and destination
     * histories stay separate.
     */
    private fun saveHistory(poi: PoiInfo) {
        HistoryAddress(
                if (isFrom) 1 else 0,
                poi.address,
                poi.province,
                poi.city,
                poi.area,
                poi.location.latitude,
                poi.location.longitude,
                poi.name).saveOrUpdateAsync {
        }
    }

    /**
     * The empty placeholder appears only when the result list has no rows. Otherwise the content
     * stays shown.
     */
    override fun showEmptyData() {
        if (mAdapter.data.isNullOrEmpty()) {
            super.showEmptyData()
        } else {
            showContent()
        }
    }

    private fun loadHistory() {
        // Rows are sorted newest first by timeMillis and limited to the current isFrom bucket, at
        // most 10. A null result leaves the adapter unchanged.
        val history: List<HistoryAddress>? =
                LitePal.order("timeMillis desc").where("isFrom = ?", if (isFrom) "1" else "0").limit(10).find(HistoryAddress::class.java)
        if (history != null) {
            mHistoryAdapter.setNewData(history)
        }
    }


    override fun loadData(loadMore: Boolean) {
        if (mSearchKey.isEmpty()) {
            return
        }
        val selectCity = mSelectCity
        if (selectCity == null) {
            ToastUtils.show(ContextUtils.getContext(), "请先选择城市")
            return
        }
        super.loadData(loadMore)
        if (!loadMore) mSearchPage = 0
        if (mLoadDisposable?.isDisposed == false) mLoadDisposable?.dispose()
        // The subscribe callback keeps the disposable for cancelling this request later. A page of
        // 10 or more items advances mSearchPage and enables load-more. For example, 10 results on
        // page 0 move the next request to page 1, while 7 results leave it at 0 and stop paging.
        bindListSub(PoiManager.getPoiOb(selectCity.city, mSearchKey, mSearchPage), {
            mLoadDisposable = it
        }, doOnNext = { poiList ->
            val canLoadMore = poiList.size >= 10
            if (canLoadMore) mSearchPage++
            rv_history.visibleIf(false)
            if (loadMore) {
                // Load-more appends to the existing rows, while a fresh search replaces them.
                mAdapter.addData(poiList)
            } else {
                mAdapter.setNewData(poiList)
            }
            completeLoadStatus(loadMore, canLoadMore)
            showEmptyData()
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // This disposes the last search so its result is not delivered after the screen is
        // destroyed.
        mLoadDisposable?.dispose()
    }
}
