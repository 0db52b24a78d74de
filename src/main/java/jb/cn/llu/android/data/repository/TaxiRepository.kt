/*
 * Builds request parameter maps for the ride-order endpoints of TaxiService and returns RxJava
 * Observables that pass each response through combineCheck and then either rebase or checkSuccess.
 * The singleton holds no state of its own; each call reads only its arguments, plus
 * MapManager.mLocation for boarding and alighting. Three order-list queries share one endpoint and
 * differ only in the flag they add. The two exit helpers and orderDetails pick one order from such
 * a list and throw EmptyDataMiss when none matches, which RxJava delivers to subscribers as an
 * error.
 */
package jb.cn.llu.android.data.repository

import cn.jb.ts.lib.bean.Page
import cn.jb.ts.lib.bean.PageParam
import cn.jb.ts.lib.data.BaseRepository
import cn.jb.ts.lib.map.MapManager
import cn.jb.ts.lib.miss.EmptyDataMiss
import com.baidu.mapapi.model.LatLng
import io.reactivex.Observable
import jb.cn.llu.android.config.Const
import jb.cn.llu.android.data.service.TaxiService
import jb.cn.llu.android.entity.common.LocEntity
import jb.cn.llu.android.entity.order.OrderEntity
import jb.cn.llu.android.entity.order.TravelDetailsEntity
import jb.cn.llu.android.entity.order.TravelEntity
import jb.cn.llu.android.utils.DateUtils

object TaxiRepository:BaseRepository<TaxiService>() {

    fun releaseOrder(
            travelId: String, // 行程id
            staLatLng: LatLng,
            endLatLng: LatLng,
            staAddress: String,
            endAddress: String,
            staName: String,
            endName: String,
            num: Int,
            startTime: Long,
            tags: List<String>
    ): Observable<OrderEntity> {
        // Coordinates are sent as decimal strings, and startTime is formatted through DateUtils
        // rather than sent as raw epoch millis.
        val map = createParams {
            this["startLat"] = staLatLng.latitude.toString()
            this["startLng"] = staLatLng.longitude.toString()
            this["startAddress"] = staAddress
            this["startName"] = staName

            this["endLat"] = endLatLng.latitude.toString()
            this["endLng"] = endLatLng.longitude.toString()
            this["endAddress"] = endAddress
            this["endName"] = endName
            this["num"] = num.toString()
            this["type"] = 1.toString()
            this["startTime"] = DateUtils.format_yMd_Hms(startTime)
            // Optional keys are left out entirely when empty; tags ["a","b"] are sent as "a,b".
            if (tags.isNotEmpty()) {
                this["tags"] = tags.joinToString(",")
            }
            if (travelId.isNotEmpty()) {
                this["travelId"] = travelId
            }
        }
        return service.releaseOrder(map).combineCheck().rebase()
    }

    /**
     * Sends only the paging parameters, with no isCancel or scanOrder flag, unlike the two queries
     * below.
     */
    fun obtainOverOrder(param: PageParam) = service.obtainOrderList(param.createPageParams {
    }).combineCheck().rebase()

    fun obtainOrderList(param: PageParam) = service.obtainOrderList(param.createPageParams {
        this["isCancel"] = true.toString()
    }).combineCheck().rebase()

    fun obtainDoingList(param: PageParam) = service.obtainOrderList(param.createPageParams(){
        this["scanOrder"] = true.toString()
    }).combineCheck().rebase()

    // 进入一个未结束的订单

    fun exitOrderDoing(): Observable<OrderEntity> {
        // Only the first 20 orders are searched, so a matching order beyond that page is not found
        // and EmptyDataMiss is thrown instead.
        val param = PageParam()
        param.size = 20
        return obtainDoingList(param).map { page ->
            page.list.find { it.isDoing }
                ?: throw EmptyDataMiss()
        }
    }

    // 进入一个状态为未出发或已出发的订单
    fun exitStartedOrder(): Observable<OrderEntity> {
        val param = PageParam()
        param.size = 20
        return obtainDoingList(param).map { page ->
            page.list.find {
               // Matches either of two statuses; the first order in list order that matches wins.
               it.status == Const.OrderStatus.NOT_SET_OUT.mode || it.status == Const.OrderStatus.HAS_SET_OUT.mode
            }
                ?: throw EmptyDataMiss()
        }
    }


    fun orderDetails(orderId: String): Observable<OrderEntity> {
        val map = createParams {
            this["orderId"] = orderId
            // Details come from the list endpoint with paging turned off, so the order is taken
            // from the first list entry.
            this["page"] = false.toString()
            this["isCancel"] = true.toString()
        }
        return service.actualOrderDetails(map).combineCheck().rebase().map {
            val list = it.list
            // An empty list means no order matched orderId, and the map step errors out instead of
            // emitting.
            if (list.isEmpty()) throw EmptyDataMiss()
            list.get(0)
        }
    }

    fun requestSend(staLatLng: LatLng,address: String): Observable<Boolean> {
        //发起搜单
        val map = createParams {
            this["address"] = address
            this["lng"] = staLatLng.longitude.toString()
            this["lat"] = staLatLng.latitude.toString()
        }
        return service.requestSend(map).combineCheck().checkSuccess()

    }

    fun obtainTravel(orderId: String,param: PageParam): Observable<Page<TravelEntity>> {
        // Paged travel list filtered to one order; the single-argument overload below fetches one
        // travel's details by travelId instead.
        val map = param.createPageParams {
            this["orderId"] = orderId
        }
        return service.obtainTravel(map).combineCheck().rebase()
    }

    fun cancelOrder(id: String) = service.requestCancel(id).combineCheck().checkSuccess()

    fun inviteOrder(orderId: String,travelId: String): Observable<OrderEntity> {
        val map = createParams {
            this["orderId"] = orderId
            this["travelId"] = travelId
        }
        return service.inviteOrder(map).combineCheck().rebase()
    }

    fun requestUpCar(orderId: String): Observable<Boolean> {
        // Uses whatever location MapManager holds at call time; a missing address is sent as an
        // empty string.
        val mLocation = MapManager.mLocation
        val map = createParams {
            this["orderId"] = orderId
            this["realStartLat"] = mLocation?.latitude.toString()
            this["realStartAddress"] = mLocation?.address?.address ?: ""
            this["realStartLng"] = mLocation?.longitude.toString()
        }
        return service.requestUpCar(map).combineCheck().checkSuccess()
    }

    fun requestDownCar(orderId: String): Observable<Boolean> {
        val mLocation = MapManager.mLocation
        val map = createParams {
            this["orderId"] = orderId
            this["realEndLat"] = mLocation?.latitude.toString()
            this["realEndAddress"] = mLocation?.address?.address ?: ""
            this["realEndLng"] = mLocation?.longitude.toString()
        }
        return service.requestDownCar(map).combineCheck().checkSuccess()
    }

    fun obtainTravel(travelId: String): Observable<TravelDetailsEntity> {
        return service.obtainTravel(travelId).combineCheck().rebase()
    }

    fun obtainHistory(isFrom: Boolean): Observable<List<LocEntity>> {
        // Maps the flag to a direction code: true sends "1", false sends "2".
        val dir = if (isFrom) "1" else "2"
        return service.obtainLocation(dir).combineCheck().rebase()
    }
}
