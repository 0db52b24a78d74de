// Stand-in for the Baidu location SDK's BDLocation: one fix, with its address when asked for.
package com.baidu.location;

public class BDLocation {
    double latitude, longitude;
    float radius, direction;
    String addrStr, province, city, district, locationDescribe;
    Address address;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public Address getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}
