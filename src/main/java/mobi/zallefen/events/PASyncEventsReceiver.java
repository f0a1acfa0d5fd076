package mobi.zallefen.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.zallefen.utils.PAGeneralUtils;
import mobi.zallefen.utils.PALogger;

/**
 * Sync Events receiver
 * 
 * This is a broadcast receiver which sends the pending analytics events on a background thread
 * whenever it is triggered, provided an SDK key is configured.
 *
 */
public class PASyncEventsReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PALogger.log("PASyncEventsReceiver: onReceive");
		// The SDK key comes from the manifest meta-data. Without it no events are sent.
		String sdkKey = PAGeneralUtils.getStringFromMetaDataByKey("ZalleFen_SdkKey", context);
		
		if ((sdkKey == null) || (sdkKey.length() == 0)) {
			PALogger.logError("Can't find SDK key. Cannot get the sync configuration without it.");
			return;
		}
		// The application context is kept so the background thread does not hold on to the
		// receiver's short-lived context.
		final Context finalContext = context.getApplicationContext();
		Runnable runnable = new Runnable() {
		      public void run() {
		          PALogger.log("going to run on new thread: sendAnalyticsEvents");
		          PAEventManager.sendAnalyticsEvents(finalContext);
		      }
		};
		// Sending runs on its own thread because onReceive runs on the main thread.
		new Thread(runnable).start();
	}
}
