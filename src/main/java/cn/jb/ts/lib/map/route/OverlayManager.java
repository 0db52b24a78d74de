/*
 * Tracks what has been drawn on a BaiduMap so it can be framed and removed as a group. Subclasses
 * supply options and points through three abstract methods. addToMap and addLineMap append those
 * options to mOverlayOptionList, add only the new ones to the map, and keep the resulting overlays
 * in mOverlayList and their points in mLatLngList. removeFromMap removes every kept overlay and
 * empties all three lists. The two zoom methods fit the camera to the kept points or to marker
 * positions.
 */
package cn.jb.ts.lib.map.route;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener{

    /**
     * When null, addToMap, addLineMap, removeFromMap and both zoom methods return without doing
     * anything.
     */
    BaiduMap mBaiduMap = null;

    /**
     * 添加得到OverlayOptions列表
     */
    protected List<OverlayOptions> mOverlayOptionList = null;

    /**
     * 得到的覆盖物列表
     */
    protected List<Overlay> mOverlayList = null;

    /**
     * 得到的覆盖物经纬度列表
     */
    protected List<LatLng> mLatLngList = null;


    /**
     * The three lists start empty here and this class only clears them afterwards, so its methods
     * iterate them without null checks.
     */
    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
        if(mOverlayOptionList == null) {
            mOverlayOptionList = new ArrayList<>();
        }
        if(mOverlayList == null) {
            mOverlayList = new ArrayList<>();
        }
        if(mLatLngList == null) {
            mLatLngList = new ArrayList<>();
        }
    }

    /**
     * 将OverlayManager中的覆盖物全部以各自的OverlayOptions的形式添加到地图中去
     *
     */
    public final void addToMap(int color ,int color2) {
        // Passes an empty point list, so the custom line is skipped.
        addToMap(color,color2,new ArrayList<LatLng>());
    }

    /**
     * 将OverlayManager中的覆盖物全部以各自的OverlayOptions的形式添加到地图中去
     *
     */
    public final void addToMap(int color ,int color2,List<LatLng> latLngs) {
        if(mBaiduMap == null) {
            return;
        }

        // A custom line needs at least two points. With fewer, it is not drawn and its points are
        // not recorded.
        if(latLngs.size()>1){
            addLineMap(color,latLngs);
        }

        // Points are appended on every call, so repeated calls without removeFromMap record
        // duplicates. Duplicates do not change the bounds zoomToSpan computes.
        List<LatLng> list = getLatLngList();
        if(list  != null) {
            mLatLngList.addAll(list);
        }

        // color2 styles the subclass's own overlays, while color went to the custom line. The
        // value of from marks where this call's options begin in the shared list.
        List<OverlayOptions> option2list = getOverlayOptions(color2);
        int from = mOverlayOptionList.size();
        if(option2list != null) {
           mOverlayOptionList.addAll(option2list);
        }

        // Adds only the options from this call; earlier ones, the custom line's included, are on
        // the map already.
        for(OverlayOptions options : mOverlayOptionList.subList(from, mOverlayOptionList.size())) {
            Overlay overlay = mBaiduMap.addOverlay(options);
            mOverlayList.add(overlay);
        }
    }

    /**
     * 按给定的经纬度点添加一条自定义路线到地图中去
     */
    public final void addLineMap(int color ,List<LatLng> latLngs){
        if(mBaiduMap == null) {
            return;
        }
        List<OverlayOptions> list = getCustomOverlayOptions(color,latLngs);
        // Points are recorded even when the subclass returns no options, so zoomToSpan still takes
        // them into account.
        mLatLngList.addAll(latLngs);
        int from = mOverlayOptionList.size();
        if(list  != null) {
            mOverlayOptionList.addAll(list);
        }
        for(OverlayOptions options : mOverlayOptionList.subList(from, mOverlayOptionList.size())) {
            Overlay overlay = mBaiduMap.addOverlay(options);
            mOverlayList.add(overlay);
        }
    }

    /**
     * 将OverlayManager中的覆盖物全部从地图中删除掉
     */
    public void removeFromMap() {
        if(mBaiduMap == null) {
            return;
        }

        // Removal goes through the overlays, not the options. Clearing all three lists afterwards
        // lets the manager be filled again from scratch.
        for(Overlay overlay : mOverlayList) {
            overlay.remove();
        }

        mOverlayOptionList.clear();
        mOverlayList.clear();
        mLatLngList.clear();
    }

    /**
     * OverlayManager中所有BMapSDK的OverlayOptions图层，需要OverlayManager的子类来完成，
     * 即 OverlayManger的子类需要实现如何得到BMapSDK的OverlayOptions图层
     *
     * @return 返回 BMapSDK原生的OverlayOptions List引用
     */
    public abstract List<OverlayOptions> getOverlayOptions(int color);


    /**
     * OverlayManager中所有BMapSDK的OverlayOptions图层，需要OverlayManager的子类来完成，
     * 即 OverlayManger的子类需要实现如何得到BMapSDK的OverlayOptions图层
     *
     * @return 返回 BMapSDK原生的OverlayOptions List引用
     */
    public abstract List<OverlayOptions> getCustomOverlayOptions(int color,List<LatLng> latLngs);

    /**
     * OverlayManager中所有BMapSDK的OverlayOptions中得到的经纬度，需要OverlayManager的子类来完成，
     * 即 OverlayManger的子类需要实现如何得到BMapSDK的OverlayOptions对应的经纬度
     *
     * @return 返回OverlayOptions对应的经纬度
     */
    public abstract List<LatLng> getLatLngList();

    /**
     * 缩放地图，使所有Overlay都在合适的视野内
     */
    public void zoomToSpan() {
        if (mBaiduMap == null) {
            return;
        }
        // With no recorded points, the camera is left unchanged.
        if (mLatLngList.size() > 0) {
            LatLngBounds.Builder latBuilder = new LatLngBounds.Builder();
            for (LatLng point : mLatLngList) {
                latBuilder.include(point);
            }
            MapStatus mapStatus = mBaiduMap.getMapStatus();
            if (mapStatus == null) {
                return;
            }
            // Subtracts 400 pixels from each window dimension before fitting. Example: a window
            // 1080 wide gives 680, so the bounds fit a smaller area and the points stay away from
            // the edges.
            int width = mapStatus.winRound.right - mapStatus.winRound.left - 20 * 20;
            int height = mapStatus.winRound.bottom - mapStatus.winRound.top - 20 * 20;
            MapStatusUpdate u = MapStatusUpdateFactory
                    .newLatLngBounds(latBuilder.build(), width, height);
            mBaiduMap.setMapStatus(u);
        }
    }

    /**
     * 按给定边距缩放地图 注： 该方法只对Marker类型的overlay有效
     */
    public void zoomToSpanPaddingBounds(int paddLeft, int paddTop, int paddRight, int paddBottom) {
        if (mBaiduMap == null) {
            return;
        }

        // Only Marker positions feed the bounds; polylines add no points to the builder.
        if (mOverlayList.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Overlay overlay : mOverlayList) {
                if (overlay instanceof Marker) {
                    builder.include(((Marker) overlay).getPosition());
                }
            }

            // The four paddings are passed unchanged to the SDK's padded bounds update.
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build(), paddLeft, paddTop, paddRight, paddBottom);
            mBaiduMap.setMapStatus(u);
        }
    }

}
