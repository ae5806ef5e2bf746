package tools;

import android.os.Build;

/**
 * Utility class for detecting Chrome OS
 *
 */
public final class ChromeOsDetector {

	/**
	 * @return Whether this is a Chrome OS device
	 */
	public static boolean isChromeOs() {
		// The whole device name must end in "_cheets" or start with "cheets_"; a null name gives
		// false.
		return Build.DEVICE != null && Build.DEVICE.matches(".+_cheets|cheets_.+");
	}

}
