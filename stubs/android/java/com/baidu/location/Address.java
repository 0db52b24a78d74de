// Stand-in for the Baidu location SDK's Address: the address of a fix.
package com.baidu.location;

public final class Address {
    public final String address, province, city, district;

    Address(String address, String province, String city, String district) {
        this.address = address;
        this.province = province;
        this.city = city;
        this.district = district;
    }
}
