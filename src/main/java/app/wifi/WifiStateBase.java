/*
 * Abstract base for Wi-Fi state whose getters return 0 or null, and whose reset, clear and setters
 * do nothing unless a subclass overrides them.
 */
package app.wifi;

public abstract class WifiStateBase {

	public int getStatus() {
		return 0;
	}
	
    public String getBssid() {
    	return null;
    }

    public int getSignal() {
    	return 0;
    }

    public WifiSecurityInfo getSecurity() {
    	return null;
    }

    public String describe(WifiSecurityInfo sec) {
    	return null;
    }

    public synchronized void reset() {
    }

    public synchronized void clear() {
    }

    public void setState(int state) {
    }

    public void setSsid(String ssid) {
    }

    public void setLevel(int level) {
    }
}
