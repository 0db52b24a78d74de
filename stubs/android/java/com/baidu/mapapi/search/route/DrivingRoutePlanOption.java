// Stand-in for the Baidu search SDK's DrivingRoutePlanOption: start, end and pass-by nodes.
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

public class DrivingRoutePlanOption {
    public PlanNode mFrom;
    public PlanNode mTo;
    List<PlanNode> wayPoints = new ArrayList<>();

    public DrivingRoutePlanOption passBy(List<PlanNode> wayPoints) {
        this.wayPoints = wayPoints;
        return this;
    }
}
