/*
 * Reads Settings.Secure.ANDROID_ID through the context's resolver on every call. A null id comes
 * back as the text "null".
 */
package app.util;

import android.content.Context;
import android.provider.Settings;

/** A stable key of this device, sent at registration so the server knows a reinstall. */
public final class DeviceUtil {

	public String getDeviceKey(Context context) {
		return String.valueOf(Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID));
	}
}
