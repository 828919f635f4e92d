/*
 * Abstract base for a Wi-Fi entry whose methods default to no-op, false, null or -1 for subclasses
 * to override. The exceptions are isSecurityType and createGroup, which hold real logic.
 */
package app.wifi;

import android.text.TextUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class WifiEntryBase {

	public void stop() {
	}

	public synchronized void resetEntry() {
	}

	public synchronized void clearEntry() {
	}

	public boolean isEnabled() {
        return false;
    }

    public boolean isConnected() {
        return false;
    }

    public boolean isSaved() {
        return false;
    }

    public boolean isHidden() {
    	return false;
    }

    /**
     * Searches case-insensitively for wpa or wep anywhere in the string, so "[WPA2-PSK]" matches
     * and a string with neither does not. A null or empty string gives false.
     */
    public boolean isSecurityType(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        Pattern p = Pattern.compile("wpa|wep", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(ssid);
        return m.find() ? true : false;
    }

    public boolean isSupported() {
        return false;
    }

    public boolean isBusy() {
        return false;
    }

    public String getKey() {
    	return null;
    }

    public String getName() {
    	return null;
    }

    public int getNetworkId() {
    	return -1;
    }

    public WifiGroup getRecentGroup() {
    	return null;
    }

    public WifiGroup getFirstGroup() {
    	return null;
    }

    public WifiGroup getSecondGroup() {
    	return null;
    }
    
    /**
     * A null list gives null; any other list, even an empty one, is wrapped in a WifiGroup with 0L
     * as the second argument.
     */
    public WifiGroup createGroup(List networks) {
        if (networks == null) {
        	return null;
        }
        return new WifiGroup(networks, 0L);
    }
}
