/*
 * Stand-in for Pushwoosh's push SDK, which no registry serves: only the member that the SDK calls.
 */
package com.arellomobile.android.push;

import android.content.Context;
import android.provider.Settings;

public class PushManager {

	/**
	 * The device's id with Pushwoosh: here the device's ANDROID_ID.
	 */
	public static String getPushwooshHWID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
