/*
 * Holds a BaiduMap and reads the first waypoint of a driving result's first route line.
 */
package cn.jb.ts.lib.map.route

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.search.route.DrivingRouteResult

class RouteMap(val mMap: BaiduMap) {


    fun showDriveRoute(route:DrivingRouteResult) {

        val routeLine = route.routeLines[0]
        routeLine.wayPoints[0].location

    }

}
