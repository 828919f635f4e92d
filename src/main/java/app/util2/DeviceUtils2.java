package app.util2;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceUtils2 {

	/**
	 * Reports whether the device declares the camera feature.
	 */
	public static boolean hasCamera(Context ctx) {
		return ctx.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}

}
