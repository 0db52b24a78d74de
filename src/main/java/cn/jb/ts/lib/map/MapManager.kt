/*
 * Wraps the Baidu location client as one process-wide object. init starts a client whose listener
 * stores each non-null fix in mLocation and pushes it to a BehaviorSubject, which locationEvent
 * exposes. getReverseGeoOb turns one reverse-geocode query into an Observable that either emits a
 * single result and completes or fails with EmptyPoiMiss.
 */
package cn.jb.ts.lib.map

import android.content.Context
import cn.jb.ts.lib.miss.EmptyPoiMiss
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The device location: the last fix, a stream of fixes (a new subscriber first gets the last
 * one), and reverse geocoding.
 */
object MapManager {

    private val mLocationSubject = BehaviorSubject.create<BDLocation>()
    private var mClient: LocationClient? = null

    var mLocation: BDLocation? = null
        private set

    val locationEvent: Observable<BDLocation>
        get() = mLocationSubject

    /**
     * Starts locating, with the address in each fix; only the first call does anything.
     */
    fun init(context: Context) {
        if (mClient != null) return
        mClient = LocationClient(context).apply {
            locOption = LocationClientOption().apply {
                setIsNeedAddress(true)
                setIsNeedLocationDescribe(true)
            }
            registerLocationListener(object : BDAbstractLocationListener() {
                override fun onReceiveLocation(location: BDLocation?) {
                    // A null fix is dropped, so neither mLocation nor the stream ever holds null.
                    location ?: return
                    // The field is set before the push, so a subscriber that reads mLocation
                    // inside its callback sees the fix it was just given.
                    mLocation = location
                    mLocationSubject.onNext(location)
                }
            })
            start()
        }
    }

    /** null until the first fix. */
    fun getCurrentLatLng(): LatLng? = mLocation?.toLatLng()

    /**
     * Each subscription makes its own GeoCoder and sends its own query, so subscribing twice
     * queries twice.
     */
    fun getReverseGeoOb(latLng: LatLng): Observable<ReverseGeoCodeResult> = Observable.create { ob ->
        val coder = GeoCoder.newInstance()
        // The coder is destroyed on dispose, and also after the result, because onComplete or an
        // error disposes the emitter.
        ob.setCancellable { coder.destroy() }
        coder.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
            override fun onGetGeoCodeResult(result: GeoCodeResult?) {}

            override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    // A null result or any error code becomes EmptyPoiMiss. tryOnError drops the
                    // error quietly if the subscriber is already gone, instead of reporting it as
                    // undeliverable.
                    ob.tryOnError(EmptyPoiMiss())
                } else {
                    ob.onNext(result)
                    ob.onComplete()
                }
            }
        })
        // Only sends the query; the answer comes back later through the listener above.
        coder.reverseGeoCode(ReverseGeoCodeOption().location(latLng))
    }
}
