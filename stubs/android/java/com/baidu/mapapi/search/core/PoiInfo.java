// Stand-in for the Baidu search SDK's PoiInfo: one place (Parcelable, as results are passed back in intents).
package com.baidu.mapapi.search.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

/**
 * The SDK's PoiInfo has more fields, such as uid and phoneNum, which this stub leaves out.
 */
public class PoiInfo implements Parcelable {
    public String name;
    public String address;
    public String province;
    public String city;
    public String area;
    public LatLng location;
    public int distance;
    public PoiDetailInfo poiDetailInfo;

    public PoiInfo() {
    }

    public String getCity() {
        return city;
    }

    public String getArea() {
        return area;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(area);
        dest.writeParcelable(location, flags);
        dest.writeInt(distance);
    }

    public static final Creator<PoiInfo> CREATOR = new Creator<PoiInfo>() {
        @Override
        public PoiInfo createFromParcel(Parcel in) {
            PoiInfo info = new PoiInfo();
            info.name = in.readString();
            info.address = in.readString();
            info.province = in.readString();
            info.city = in.readString();
            info.area = in.readString();
            info.location = in.readParcelable(LatLng.class.getClassLoader());
            info.distance = in.readInt();
            return info;
        }

        @Override
        public PoiInfo[] newArray(int size) {
            return new PoiInfo[size];
        }
    };
}
