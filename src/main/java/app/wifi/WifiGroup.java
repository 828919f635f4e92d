/*
 * Holder whose final fields pair a raw list of Wi-Fi networks with a time value.
 */
package app.wifi;

import java.util.List;

/**
 * 一组 Wi-Fi 网络及其时间
 */
public class WifiGroup {

    public final List networks;
    public final long time;

    public WifiGroup(List networks, long time) {
        this.networks = networks;
        this.time = time;
    }
}
