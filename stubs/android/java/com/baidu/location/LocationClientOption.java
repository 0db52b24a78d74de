// Stand-in for the Baidu location SDK's LocationClientOption: what a fix carries.
package com.baidu.location;

public class LocationClientOption {
    boolean isNeedAddress, isNeedLocationDescribe;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
        this.isNeedLocationDescribe = isNeedLocationDescribe;
    }
}
