// Stand-in for the Baidu search SDK's RoutePlanSearch: a driving route straight through the given
// nodes, one step per leg, with the real distance; the answer reaches
// the listener on the main looper.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        List<PlanNode> nodes = new ArrayList<>();
        nodes.add(option.mFrom);
        nodes.addAll(option.wayPoints);
        nodes.add(option.mTo);
        DrivingRouteResult result = new DrivingRouteResult();
        result.routeLines.add(new DrivingRouteLine(nodes));
        Places.post(() -> {
            if (listener != null) listener.onGetDrivingRouteResult(result);
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
