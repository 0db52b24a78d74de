/*
 * Wraps SafetyService calls for emergency contacts and police requests, building parameter maps
 * with createParams and passing responses through combineCheck, then checkSuccess or rebase.
 * Adding and deleting contacts emit Booleans and listing emits a page of UrgentEntity. The police
 * request subscribes by itself and reads the current location from MapManager at call time.
 */
package jb.cn.llu.android.data.repository

import cn.jb.ts.lib.bean.Page
import cn.jb.ts.lib.bean.PageParam
import cn.jb.ts.lib.data.BaseRepository
import cn.jb.ts.lib.map.MapManager
import io.reactivex.Observable
import jb.cn.llu.android.data.service.SafetyService
import jb.cn.llu.android.entity.common.UrgentEntity

object SafetyRepository : BaseRepository<SafetyService>() {


    /**
     * 添加紧急联系人
     */
    fun createUrgent(urgentName: String, urgentPhone: String): Observable<Boolean> {
        val map = createParams {
            put("urgentName", urgentName)
            put("urgentPhone", urgentPhone)
        }
        return service.createUrgent(map).combineCheck().checkSuccess()
    }

    /**
     * 删除紧急联系人
     */
    fun deleteUrgent(urgentId: String): Observable<Boolean> {
        val map = createParams {
            put("urgentId", urgentId)
        }
        return service.deleteUrgent(map).combineCheck().checkSuccess()
    }

    /**
     * 获取紧急联系人
     */
    fun obtainUrgent(pageParam: PageParam): Observable<Page<UrgentEntity>> {

        return service.obtainUrgent(createPageParams(pageParam))
            .combineCheck()
            .rebase()
            .onErrorReturn { Page.empty() }
    }

    /**
     * 调取警察
     */
    fun requestPolice(orderId: String) {
        val mLocation = MapManager.mLocation

        // The result is discarded; a failure is only printed.
        service.requestPolice(createParams {
            // When MapManager has no location the safe call yields null and toString turns it into
            // the text "null", which is then sent for address, lng and lat alike.
            put("address", mLocation?.addrStr.toString())
            put("lng", mLocation?.longitude.toString())
            put("lat", mLocation?.latitude.toString())
            put("type", "1")
            // An empty orderId is left out of the map entirely rather than sent blank.
            if (orderId.isNotEmpty()) {
                put("orderId", orderId)
            }
        })
            .combineCheck()
            .checkSuccess()
            .subscribe({

            }, { it.printStackTrace() })
    }


}
