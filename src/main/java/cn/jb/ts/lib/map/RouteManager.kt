/*
 * Wraps a Baidu driving route plan as a cold Observable that emits one DrivingRouteResult. Each
 * subscription builds its own RoutePlanSearch and registers the listener. It then builds the
 * start, end and pass-by nodes and starts the driving search. Disposal or the end of the stream
 * destroys the search instance. Only the driving callback feeds the emitter; callbacks for the
 * other route types do nothing.
 */
package cn.jb.ts.lib.map

import cn.jb.ts.lib.miss.EmptyDataMiss
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.route.BikingRouteResult
import com.baidu.mapapi.search.route.DrivingRoutePlanOption
import com.baidu.mapapi.search.route.DrivingRouteResult
import com.baidu.mapapi.search.route.IndoorRouteResult
import com.baidu.mapapi.search.route.MassTransitRouteResult
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener
import com.baidu.mapapi.search.route.PlanNode
import com.baidu.mapapi.search.route.RoutePlanSearch
import com.baidu.mapapi.search.route.TransitRouteResult
import com.baidu.mapapi.search.route.WalkingRouteResult
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

object RouteManager {

    /**
     * passByList defaults to an empty list, which gives a plan with no waypoints; waypoints are
     * turned into nodes in list order.
     */
    fun obtainRoute(staLan: LatLng, endLan: LatLng, passByList: List<LatLng> = ArrayList<LatLng>()): Observable<DrivingRouteResult> {
        return Observable.create { ob: ObservableEmitter<DrivingRouteResult> ->
            //创建驾车路线规划检索实例
            val mSearch = RoutePlanSearch.newInstance()
            //取消订阅时销毁检索实例
            ob.setCancellable {
                mSearch.destroy()
            }
            //设置驾车路线规划的监听器
            mSearch.setOnGetRoutePlanResultListener(object : OnGetRoutePlanResultListener {
                override fun onGetTransitRouteResult(p: TransitRouteResult?) {
                }

                override fun onGetMassTransitRouteResult(p: MassTransitRouteResult?) {
                }

                // Any non-null result is emitted as it is, without checking its error code, so
                // subscribers must inspect it themselves.
                override fun onGetDrivingRouteResult(p: DrivingRouteResult?) {
                    if (p != null) {
                        ob.onNext(p)
                        ob.onComplete()
                    } else {
                        ob.onError(EmptyDataMiss())
                    }
                }

                override fun onGetWalkingRouteResult(p: WalkingRouteResult?) {
                }

                override fun onGetIndoorRouteResult(p: IndoorRouteResult?) {
                }

                override fun onGetBikingRouteResult(p: BikingRouteResult?) {
                }

            })
            //发起驾车路线规划
            val stNode = PlanNode.withLocation(staLan)
            val enNode = PlanNode.withLocation(endLan)

            val list = ArrayList<PlanNode>()
            // map is used only to fill list; the list of booleans it returns is discarded.
            passByList.map {
                list.add(PlanNode.withLocation(it))
            }

            // The from, to and pass-by fields must all be set before drivingSearch starts the
            // request.
            val drivingOption = DrivingRoutePlanOption()
            drivingOption.mTo = enNode
            drivingOption.passBy(list)
            drivingOption.mFrom = stNode
            mSearch.drivingSearch(drivingOption)
        }
    }

}
