package com.baidu.location;

/**
 * Stand-in for the location SDK's result (no registry serves the SDK): the kind of fix and the
 * city it lies in. Loc types: 61 GPS fix, 161 network fix, 62 no fix.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final String city;

    BDLocation(int locType, String city) {
        this.locType = locType;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    /**
     * 所在城市，未知时为 null
     */
    public String getCity() {
        return city;
    }
}
