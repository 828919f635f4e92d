/*
 * Lazily creates one WifiProviderImpl; the class lock makes concurrent first calls share the same
 * instance.
 */
package app.wifi;

/**
 * WifiEntryBase 的唯一实例，使用基类的默认行为
 */
public final class WifiProviderImpl extends WifiEntryBase {

    private static WifiProviderImpl instance;

    public static synchronized WifiProviderImpl getInstance() {
        if (instance == null) {
            instance = new WifiProviderImpl();
        }
        return instance;
    }
}
