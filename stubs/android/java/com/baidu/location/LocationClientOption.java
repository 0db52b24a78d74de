// Stand-in for the Baidu location SDK's LocationClientOption: repeat interval and what a fix carries.
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;
    boolean isNeedAddress, isNeedLocationDescribe;

    /** Milliseconds between fixes; below 1000 there is one fix per start/requestLocation. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }

    /** Fixes are given as they are (BD-09 taken as opaque), whatever the coordinate type. */
    public void setCoorType(String coorType) {
    }

    public void setOpenGps(boolean openGps) {
    }
}
