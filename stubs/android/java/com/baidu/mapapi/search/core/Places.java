// Not an SDK class: the place table behind the stand-ins of Baidu's POI search and reverse geocoding,
// read from baidu_poi.json on the class path (name, address, city, district, lat, lng).
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Places {
    private static JSONArray table;

    /** Fresh PoiInfo copies of every place. */
    public static synchronized List<PoiInfo> all() {
        try {
            if (table == null) {
                InputStream in = Places.class.getClassLoader().getResourceAsStream("baidu_poi.json");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                in.close();
                table = new JSONArray(out.toString("UTF-8"));
            }
            List<PoiInfo> list = new ArrayList<>();
            for (int i = 0; i < table.length(); i++) {
                JSONObject o = table.getJSONObject(i);
                PoiInfo info = new PoiInfo();
                info.name = o.getString("name");
                info.address = o.getString("address");
                info.province = info.city = o.getString("city");
                info.area = o.getString("district");
                info.location = new LatLng(o.getDouble("lat"), o.getDouble("lng"));
                list.add(info);
            }
            return list;
        } catch (Exception e) {
            throw new IllegalStateException("baidu_poi.json", e);
        }
    }

    /** Answers reach the listeners on the main looper, as the SDK's do. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** Sorts the places by distance from the point and fills in their distance (metres). */
    public static List<PoiInfo> byDistance(List<PoiInfo> places, LatLng from) {
        for (PoiInfo p : places) p.distance = (int) DistanceUtil.getDistance(from, p.location);
        Collections.sort(places, (a, b) -> Integer.compare(a.distance, b.distance));
        return places;
    }
}
