/*
 * Stand-in for the maker's own push library, which can't be had: only the members that the SDK
 * calls, answered plainly.
 */
package com.groboot.zallefen;

import android.content.Context;
import android.provider.Settings;

public class PushManager {

	private final Context context;

	private PushManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static PushManager getInstance(Context context) {
		return new PushManager(context);
	}

	/**
	 * The app's token with the push service: here the app's package name.
	 */
	public String getZalleFenAppToken() {
		return context.getPackageName();
	}

	/**
	 * The device's id with the push service: here the device's ANDROID_ID.
	 */
	public String getDeviceId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
