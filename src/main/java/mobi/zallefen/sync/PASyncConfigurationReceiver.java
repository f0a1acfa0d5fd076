/*
 * Handles the configuration alarm's broadcast. It reads the SDK key from the manifest and asks the
 * server for the application configuration. When the answer has success true and an
 * application_configuration object, it stores that object and reschedules only the alarms whose
 * rate differs from the old stored one. Any other answer leaves the stored configuration and the
 * alarms as they were.
 */
package mobi.zallefen.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.zallefen.events.PAEventManager;
import mobi.zallefen.utils.PAGeneralUtils;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PASharedData;
import mobi.zallefen.webservice.PASenderListener;
import mobi.zallefen.webservice.PAServerManager;

import org.json.JSONObject;

/**
 * Broadcast receiver of the configuration alarm: asks the server for the application
 * configuration, stores it, and moves the alarms whose rate changed.
 */
public class PASyncConfigurationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PALogger.log("PASyncConfigurationReceiver: onReceive");
		String sdkKey = PAGeneralUtils.getStringFromMetaDataByKey("ZalleFen_SdkKey", context);

		if (sdkKey == null || sdkKey.length() == 0) {
			PALogger.logError("Can't find SDK key. Cannot get the sync configuration without it.");
			return;
		}

		// The listener captures the application context, which outlives this receiver call.
		final Context finalContext = context.getApplicationContext();
		PAServerManager.getSyncConfiguration(sdkKey, finalContext, new PASenderListener() {
			@Override
			public void response(int statusCode, String message, JSONObject jsonObj) {
				// getJSONObject throws when application_configuration isn't an object, before
				// anything is written, so the old configuration stays.
				try {
					if (jsonObj != null && jsonObj.optBoolean("success") && jsonObj.has("application_configuration")) {
						// Must be read before the write below, or both models would see the new
						// values and no alarm would move.
						PASyncConfigurationModel oldConfiguration = new PASyncConfigurationModel(finalContext);
						PASharedData.getInstance(finalContext).setPrefString(PASyncConfigurationModel.SYNC_CONFIGURATION_KEY,
								jsonObj.getJSONObject("application_configuration").toString());
						PASyncConfigurationModel newConfiguration = new PASyncConfigurationModel(finalContext);
						PASyncManager syncManager = new PASyncManager(finalContext);
						// Only reschedule the alarms whose rate changed
						if (oldConfiguration.getConf_rate() != newConfiguration.getConf_rate()) {
							syncManager.updateConfigurationAlarmRate();
						}
						// Example: req_smp_rate going from 30 to 0 lands here and cancels the
						// recommendations alarm.
						if (oldConfiguration.getReq_smp_rate() != newConfiguration.getReq_smp_rate()) {
							syncManager.updateRecommendationsAlarmRate();
						}
						if (oldConfiguration.getEvent_rate() != newConfiguration.getEvent_rate()) {
							PAEventManager.updateEventsAlarmRate(finalContext);
						}
					}
				} catch (Exception e) {
					PALogger.log("Error parsing server response on getSyncConfiguration");
				}
			}
		});
	}
}
