// Stand-in for the Baidu search SDK's DrivingRouteLine: a route through nodes, one straight step per
// leg, its length in metres (DistanceUtil).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrivingRouteLine {
    private final List<RouteNode> nodes = new ArrayList<>();
    private final List<DrivingStep> steps = new ArrayList<>();
    private int distance;

    DrivingRouteLine(List<PlanNode> planNodes) {
        for (PlanNode n : planNodes) nodes.add(new RouteNode(n.getLocation()));
        for (int i = 1; i < nodes.size(); i++) {
            DrivingStep step = new DrivingStep(nodes.get(i - 1).getLocation(), nodes.get(i).getLocation());
            steps.add(step);
            distance += step.distance;
        }
    }

    public RouteNode getStarting() {
        return nodes.get(0);
    }

    public RouteNode getTerminal() {
        return nodes.get(nodes.size() - 1);
    }

    /** The pass-by nodes. */
    public List<RouteNode> getWayPoints() {
        return nodes.subList(1, nodes.size() - 1);
    }

    public List<DrivingStep> getAllStep() {
        return steps;
    }

    public int getDistance() {
        return distance;
    }

    public static class DrivingStep {
        private final List<LatLng> wayPoints;
        final int distance;

        DrivingStep(LatLng from, LatLng to) {
            wayPoints = Arrays.asList(from, to);
            distance = (int) DistanceUtil.getDistance(from, to);
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }

        /** Traffic per segment of the step; 0 is "unknown", as no traffic data is held here. */
        public int[] getTrafficList() {
            return new int[wayPoints.size() - 1];
        }
    }
}
