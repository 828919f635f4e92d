/*
 * Exposes the instance from WifiProviderImpl through the WifiEntryBase type.
 */
package app.wifi;

public final class WifiManagers {

    public static  WifiEntryBase getInstance() {
        return WifiProviderImpl.getInstance();
    }
}
