package com.baidu.location;

/**
 * Stand-in for the location SDK's options (no registry serves the SDK): which sources the
 * client may use and whether it looks up the address (city) of a fix.
 */
public class LocationClientOption {

    /**
     * Unlike the SDK, only Hight_Accuracy is defined here.
     */
    public enum LocationMode {
        // GPS 与网络定位都用
        Hight_Accuracy
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType;
    boolean needAddress;
    boolean openGps;
    boolean locationNotify;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    /**
     * 坐标系名称；本替代品只记录，不做坐标换算
     */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * 是否在 GPS 有效时按 1 秒一次回调；本替代品每次 start 只回调一次
     */
    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }
}
