// Stand-in for the Baidu search SDK's GeoCoder: reverse geocoding against the place table (Places):
// the nearest place gives city, district and address; the answer reaches the listener on the main looper.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        List<PoiInfo> places = Places.byDistance(Places.all(), option.location);
        PoiInfo nearest = places.get(0);
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        result.addressDetail = new ReverseGeoCodeResult.AddressComponent(nearest.province, nearest.city, nearest.area);
        result.address = nearest.city + nearest.area + nearest.address;
        result.sematicDescription = nearest.name + "附近" + nearest.distance + "米";
        result.poiList = new ArrayList<>();
        // The places within 1 km, nearest first.
        for (PoiInfo p : places) if (p.distance <= 1000) result.poiList.add(p);
        Places.post(() -> {
            if (listener != null) listener.onGetReverseGeoCodeResult(result);
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
