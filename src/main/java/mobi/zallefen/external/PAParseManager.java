package mobi.zallefen.external;

import android.content.Intent;

import com.parse.ParseAnalytics;

public class PAParseManager {

	/**
	 * Reports the open of a push notification to Parse's analytics.
	 */
	public static void reportPushOpened(Intent intent) {
		ParseAnalytics.trackAppOpenedInBackground(intent);
	}
}
