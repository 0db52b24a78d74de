/*
 * Turns asynchronous POI keyword searches into cold RxJava Observables, one searching by city and
 * one around a point. Each subscription creates its own PoiSearch, registers a listener, then
 * starts the search. The listener turns the single result callback into one onNext plus
 * onComplete, or into an error. The cancellable destroys the instance when the subscriber disposes
 * or the stream ends.
 */
package cn.jb.ts.lib.map

import cn.jb.ts.lib.miss.EmptyDataMiss
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiNearbySearchOption
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.baidu.mapapi.search.poi.PoiSortType
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

object PoiManager {

    /**
     * pageNum goes straight into the search option, so callers page by subscribing again with the
     * next number.
     */
    fun getPoiOb(city: String, key: String, pageNum: Int): Observable<List<PoiInfo>> {
        return Observable.create { ob: ObservableEmitter<List<PoiInfo>> ->
            val mPoiSearch = PoiSearch.newInstance()
            // This runs on dispose and also after the terminal event, because the create emitter
            // disposes itself on onComplete or onError.
            ob.setCancellable {
                mPoiSearch.destroy()
            }
            // The listener is registered before the search starts, since results arrive only
            // through this callback.
            mPoiSearch.setOnGetPoiSearchResultListener(object : OnGetPoiSearchResultListener {

                override fun onGetPoiResult(poiResult: PoiResult?) {
                    if (poiResult != null) {
                        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                            // Keeps only POIs whose city and area are both non-empty; a list left
                            // empty by the filter is still emitted and completes rather than
                            // erroring.
                            ob.onNext(poiResult.allPoi.filter { it.city.isNullOrEmpty().not() && it.area.isNullOrEmpty().not() })
                            ob.onComplete()
                        } else {
                            // tryOnError drops an error that arrives after disposal instead of
                            // passing it to the global RxJava error handler.
                            ob.tryOnError(EmptyDataMiss())
                        }
                    } else {
                        ob.tryOnError(EmptyDataMiss())
                    }
                }

                // These callbacks never touch the emitter, so they cannot end the stream.
                override fun onGetPoiDetailResult(p0: PoiDetailSearchResult?) {
                }

                override fun onGetPoiIndoorResult(p0: PoiIndoorResult?) {
                    Logger.e("xx2")
                }

                override fun onGetPoiDetailResult(p0: PoiDetailResult?) {
                    Logger.e("xx3")
                }
            })
            // cityLimit(true) keeps results inside the given city.
            mPoiSearch.searchInCity(PoiCitySearchOption()
                    .city(city)
                    .cityLimit(true)
                    .keyword(key)
                    .pageNum(pageNum))
        }
    }

    fun getPoiOb(latLng: LatLng, key: String, pageNum: Int): Observable<List<PoiInfo>> {
        return Observable.create { ob: ObservableEmitter<List<PoiInfo>> ->
            val mPoiSearch = PoiSearch.newInstance()
            ob.setCancellable {
                mPoiSearch.destroy()
            }
            mPoiSearch.setOnGetPoiSearchResultListener(object : OnGetPoiSearchResultListener {
                override fun onGetPoiResult(poiResult: PoiResult?) {
                    if (poiResult != null) {
                        if (poiResult.error == SearchResult.ERRORNO.NO_ERROR) {
                            // Unlike the city search, every returned POI is emitted without
                            // filtering.
                            ob.onNext(poiResult.allPoi)
                            ob.onComplete()
                        } else {
                            ob.tryOnError(EmptyDataMiss())
                        }
                    } else {
                        ob.tryOnError(EmptyDataMiss())
                    }
                }

                override fun onGetPoiDetailResult(p0: PoiDetailSearchResult?) {

                }

                override fun onGetPoiDetailResult(p0: PoiDetailResult?) {
                    Logger.e("xx3")
                }

                override fun onGetPoiIndoorResult(p0: PoiIndoorResult?) {
                    Logger.e("xx2")
                }
            })
            // With radiusLimit(false), the 12000 radius is not a hard cutoff, and results use the
            // comprehensive sort order.
            mPoiSearch.searchNearby(PoiNearbySearchOption()
                    .keyword(key)
                    .location(latLng)
                    .radius(12000)
                    .radiusLimit(false)
                    .pageNum(pageNum)
                    .scope(2)
                    .sortType(PoiSortType.comprehensive))
        }
    }

}
