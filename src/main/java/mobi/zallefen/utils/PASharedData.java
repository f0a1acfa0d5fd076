/*
 * Wraps the SDK's private preferences file, read and written by string or long key. getInstance
 * makes a new wrapper on each call, but every wrapper opens the same file by name, so a value set
 * through one is read through another.
 */
package mobi.zallefen.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one SharedPreferences file.
 */
public class PASharedData {

	private static final String PREFERENCES_NAME = "ZalleFenSharedData";

	private final SharedPreferences preferences;

	private PASharedData(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static PASharedData getInstance(Context context) {
		return new PASharedData(context);
	}

	public String getPrefString(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public void setPrefString(String key, String value) {
		// apply updates memory at once and writes to disk later.
		preferences.edit().putString(key, value).apply();
	}

	public long getPrefLong(String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	public void setPrefLong(String key, long value) {
		preferences.edit().putLong(key, value).apply();
	}
}
