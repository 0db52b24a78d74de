// Stand-in for the Baidu location SDK's LocationClient: the device is not rebuilt, so the fix is the
// app's setting (string resources location_lat / location_lng), its address found by the reverse
// geocoding stand-in; fixes reach the listeners on the main looper.
package com.baidu.location;

import android.content.Context;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's client, start() here does not keep locating: each call sends the listeners one
 * fix once the reverse geocode answers, and the SDK's stop() and unRegisterLocationListener are
 * not here.
 */
public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption locOption = new LocationClientOption();

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public LocationClientOption getLocOption() {
        return locOption;
    }

    public void setLocOption(LocationClientOption locOption) {
        this.locOption = locOption;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        LatLng point = new LatLng(Double.parseDouble(setting("location_lat")), Double.parseDouble(setting("location_lng")));
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                geoCoder.destroy();
                BDLocation location = new BDLocation();
                location.latitude = point.latitude;
                location.longitude = point.longitude;
                if (locOption.isNeedAddress) {
                    ReverseGeoCodeResult.AddressComponent detail = result.getAddressDetail();
                    location.addrStr = result.getAddress();
                    location.province = detail.province;
                    location.city = detail.city;
                    location.district = detail.district;
                    location.address = new Address(result.getAddress(), detail.province, detail.city, detail.district);
                }
                if (locOption.isNeedLocationDescribe) location.locationDescribe = "在" + result.getSematicDescription();
                for (BDAbstractLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
            }
        });
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(point));
    }

    private String setting(String name) {
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
