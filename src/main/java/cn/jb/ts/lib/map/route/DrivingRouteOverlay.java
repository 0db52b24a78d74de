/*
 * Turns a Baidu driving route into one polyline overlay and reacts to clicks on what it drew.
 * setData stores the route. The inherited addToMap then calls getOverlayOptions,
 * getCustomOverlayOptions and getLatLngList, and keeps the resulting overlays in mOverlayList,
 * which the click handlers and setFocus scan. Both line builders share one style: 3dp wide, solid,
 * focused, z-index 0. The line is drawn in the given colour when showColor is set and with a
 * flipped arrow texture otherwise. removeFromMap clears the overlays and drops the route, so
 * setData must be called again before the next addToMap.
 */
package cn.jb.ts.lib.map.route;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import cn.jb.ts.lib.R;
import cn.jb.ts.lib.utils.DensityUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示驾车路线的Overlay
 */
public class DrivingRouteOverlay extends OverlayManager {

    /**
     * Set by setData and cleared by removeFromMap. While null, getOverlayOptions returns null.
     */
    private DrivingRouteLine mRouteLine = null;

    /**
     * Fixed at construction; it decides between solid colour and arrow texture for every polyline
     * this class builds.
     */
    private final boolean showColor;

    /**
     * 构造函数
     *
     * @param baiduMap 该DrivingRouteOvrlay引用的 BaiduMap
     * @param showColor 为true时路线使用纯色绘制，否则使用箭头纹理
     */
    public DrivingRouteOverlay(BaiduMap baiduMap, boolean showColor) {
        super(baiduMap);
        this.showColor = showColor;
    }

    public BitmapDescriptor getStartMarker() {
        return BitmapDescriptorFactory.fromResource(R.drawable.ic_map_end_point_lib);
    }

    public BitmapDescriptor getTerminalMarker() {
        return BitmapDescriptorFactory.fromResource(R.drawable.ic_map_sta_point_lib);
    }

    @Override
    public final List<OverlayOptions> getOverlayOptions(int color) {
        // Returns null rather than an empty list; addToMap checks for null and then adds nothing
        // from the route for this call.
        if (mRouteLine == null) {
            return null;
        }
        List<OverlayOptions> overlayList = new ArrayList<>();


        LatLng startPt = null;

        LatLng terminalPt = null;


        if (mRouteLine.getStarting() != null) {
            startPt = mRouteLine.getStarting().getLocation();
        }
        if (mRouteLine.getTerminal() != null) {
            terminalPt = mRouteLine.getTerminal().getLocation();
        }

        // When there are no steps, no polyline is built and an empty list comes back.
        if (mRouteLine.getAllStep() != null && mRouteLine.getAllStep().size() > 0) {

            List<DrivingRouteLine.DrivingStep> steps = mRouteLine.getAllStep();

            int sizeline = steps.size();
            List<LatLng> wayPoints = new ArrayList<>();
            ArrayList<Integer> trafficList = new ArrayList<>();
            for (int i = 0; i < sizeline; i++) {
                // 相邻路段首尾点重合，除最后一段外去掉末尾点
                if (i == sizeline - 1) {
                    wayPoints.addAll(steps.get(i).getWayPoints());
                } else {
                    // Example: steps with 3, 4 and 2 points contribute 2, 3 and 2 points, 7 in
                    // all, so each shared joint appears once. A non-final step with an empty point
                    // list would give subList(0, -1), which throws.
                    wayPoints.addAll(steps.get(i).getWayPoints().subList(0, steps.get(i).getWayPoints().size() - 1));
                }


                // Traffic values from every step are gathered in step order; a null or empty array
                // adds nothing.
                if (steps.get(i).getTrafficList() != null && steps.get(i).getTrafficList().length > 0) {
                    for (int j = 0; j < steps.get(i).getTrafficList().length; j++) {
                        trafficList.add(steps.get(i).getTrafficList()[j]);
                    }
                }


            }


            // A single polyline covers the whole route. Its width is 3dp converted to pixels by
            // DensityUtils.
            PolylineOptions options = new PolylineOptions().points(wayPoints)
                    .width(DensityUtils.dip2px(3)).dottedLine(false)
                    .keepScale(false).focus(true).zIndex(0);
            // Here color is the color2 argument that addToMap passes in, not the colour used for
            // the custom line.
            if (showColor) {
                options.color(color);
            } else {
                options.customTexture(getLineDraw());
            }


            overlayList.add(options);

        }
        return overlayList;
    }

    /**
     * Builds one polyline through the caller's points, unchanged and with no de-duplication, in
     * the same style as the route line. addLineMap supplies addToMap's first colour here.
     */
    @Override
    public final List<OverlayOptions> getCustomOverlayOptions(int color, List<LatLng> points) {
        List<OverlayOptions> options = new ArrayList<>();
        PolylineOptions lineOptions = new PolylineOptions().points(points)
                .width(DensityUtils.dip2px(3)).dottedLine(false)
                .keepScale(false).focus(true).zIndex(0);
        if (showColor) {
            lineOptions.color(color);
        } else {
            lineOptions.customTexture(getLineDraw());
        }

        options.add(lineOptions);
        return options;
    }

    public int getLineColor() {
        return 0;
    }

    private LatLng getMidPoint(LatLng point1, LatLng point2) {
        double lat1 = point1.latitude;
        double lng1 = point1.longitude;
        double lat2 = point2.latitude;
        double lng2 = point2.longitude;
        // 跨越180度经线时把负经度换算到同一侧
        if (lng2 > lng1) {
            if (lng2 - lng1 > 180) {
                if (lng1 < 0) {
                    lng1 = lng1 + 360;
                }
            }
        }

        if (lng1 > lng2) {
            if (lng1 - lng2 > 180) {
                if (lng2 < 0) {
                    lng2 = lng2 + 360;
                }
            }
        }
        double x1 = 0;
        double y1 = 0;

        if (lat2 == lat1) {
            y1 = 0;
            x1 = lng2 - lng1;
        } else if (lng2 == lng1) {
            y1 = 1.5707963267948966;
            x1 = lat2 - lat1;
        } else {
            double a = Math.atan((lat2 - lat1) / (lng2 - lng1));
            x1 = (lat2 - lat1) / Math.sin(a);
            y1 = a;
        }

        // 在连线方向上偏转36度（弧度）
        y1 = y1 + 0.6283185307179586;
        double x = x1 / 2;
        double x2 = x * Math.cos(y1);
        double y2 = x * Math.sin(y1);

        double lng3 = lng1 + x2;
        double lat3 = lat1 + y2;
        return new LatLng(lat3, lng3);
    }


    /**
     * Loads the blue arrow asset scaled for screen density, mirrors it vertically into a new
     * bitmap, recycles the source and wraps the copy. Each call decodes the asset again.
     */
    private BitmapDescriptor getLineDraw() {
        Bitmap bitmap = BitmapDescriptorFactory.fromAssetWithDpi("Icon_road_blue_arrow.png").getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // 上下翻转箭头纹理
        matrix.postScale(1, -1);
        // The copy must exist before the source bitmap is recycled below, because it is built from
        // the source's pixels.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        try {
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BitmapDescriptorFactory.fromBitmap(newBitmap);
    }

    /**
     * Gives only the start and end locations. addToMap appends them to mLatLngList, so zoomToSpan
     * frames the two ends rather than every point of the route.
     */
    @Override
    public List<LatLng> getLatLngList() {
        List<LatLng> latLngList = new ArrayList<>();
        if (mRouteLine != null) {
            latLngList.add(mRouteLine.getStarting().getLocation());
            latLngList.add(mRouteLine.getTerminal().getLocation());
        }
        return latLngList;
    }

    public void setData(DrivingRouteLine line) {
        mRouteLine = line;
    }

    /**
     * Builds a new list of five descriptors on every call, in a fixed order: four arrow colours,
     * then the no-focus texture.
     */
    public List<BitmapDescriptor> getCustomTextureList() {
        List<BitmapDescriptor> list = new ArrayList<>();
        list.add(BitmapDescriptorFactory.fromAsset("Icon_road_blue_arrow.png"));
        list.add(BitmapDescriptorFactory.fromAsset("Icon_road_green_arrow.png"));
        list.add(BitmapDescriptorFactory.fromAsset("Icon_road_yellow_arrow.png"));
        list.add(BitmapDescriptorFactory.fromAsset("Icon_road_red_arrow.png"));
        list.add(BitmapDescriptorFactory.fromAsset("Icon_road_nofocus.png"));
        return list;

    }

    /**
     * Holds the last value passed to setFocus.
     */
    boolean focus=false;
    /**
     * Logs when the step at index i exists, then returns false. Here i comes from the clicked
     * marker's "index" extra.
     */
    public boolean onRouteNodeClick(int i) {

        if (mRouteLine.getAllStep() != null) {
            if (mRouteLine.getAllStep().get(i) != null) {
                Log.i("baidumapsdk", "DrivingRouteOverlay onRouteNodeClick");
            }
        }
        return false;
    }

    /**
     * Acts only on markers that this overlay added and that carry extra info. The click is
     * reported as handled in every case.
     */
    @Override
    public final boolean onMarkerClick(Marker marker) {
        for (Overlay overlay : mOverlayList) {
            if (overlay instanceof Marker && overlay.equals(marker)) {
                if (marker.getExtraInfo() != null) {
                    onRouteNodeClick(marker.getExtraInfo().getInt("index"));
                }
            }
        }
        return true;
    }

    /**
     * has becomes true only when the clicked polyline is one of this overlay's. A click on any
     * other line therefore unfocuses ours. Returns true either way.
     */
    @Override
    public boolean onPolylineClick(Polyline polyline) {
        boolean has = false;
        for (Overlay overlay : mOverlayList) {
            if (overlay instanceof Polyline && overlay.equals(polyline)) {
                has = true;
            }
        }
        setFocus(has);
        return true;
    }



    /**
     * When addToMap drew a custom line first, the first Polyline in mOverlayList is that custom
     * line, not the route line.
     */
    public void setFocus(boolean isFocus) {
        focus=isFocus;
        // 只切换第一条路线的焦点状态
        for (Overlay overlay : mOverlayList) {
            if (overlay instanceof Polyline) {
                ((Polyline) overlay).setFocus(isFocus);
                break;
            }
        }
    }

    @Override
    public void removeFromMap() {
        super.removeFromMap();
        mRouteLine = null;
    }

}
