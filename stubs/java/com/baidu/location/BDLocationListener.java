package com.baidu.location;

/**
 * Stand-in for the location SDK's listener (no registry serves the SDK).
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
