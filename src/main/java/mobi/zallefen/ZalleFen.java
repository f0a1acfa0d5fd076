package mobi.zallefen;

import android.content.Context;

import java.util.ArrayList;

import mobi.zallefen.events.PAEvent;
import mobi.zallefen.events.PAEventManager;
import mobi.zallefen.sync.PASyncManager;
import mobi.zallefen.utils.PAGeneralUtils;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.webservice.PASenderListener;
import mobi.zallefen.webservice.PAServerManager;

import org.json.JSONArray;

/**
 * The SDK's class for the host app. The host app's manifest gives the SDK key as the meta-data
 * ZalleFen_SdkKey, and the app calls init when it starts.
 */
public class ZalleFen {

	private static final String SDK_KEY_META_DATA = "ZalleFen_SdkKey";

	/**
	 * Registers the device and sets the sync alarms from the stored configuration.
	 */
	public static void init(Context context) {
		String sdkKey = getSdkKey(context);
		if (sdkKey == null) {
			return;
		}
		Context appContext = context.getApplicationContext();
		PAServerManager.register(sdkKey, appContext);
		PASyncManager syncManager = new PASyncManager(appContext);
		syncManager.updateConfigurationAlarmRate();
		syncManager.updateRecommendationsAlarmRate();
		PAEventManager.updateEventsAlarmRate(appContext);
	}

	public static void reportClicks(Context context, ArrayList<PAEvent> events, PASenderListener listener) {
		String sdkKey = getSdkKey(context);
		if (sdkKey == null) {
			return;
		}
		JSONArray eventsJson = new JSONArray();
		for (PAEvent event : events) {
			eventsJson.put(event.toJSON());
		}
		PAServerManager.reportClicks(sdkKey, context, eventsJson, listener);
	}

	private static String getSdkKey(Context context) {
		String sdkKey = PAGeneralUtils.getStringFromMetaDataByKey(SDK_KEY_META_DATA, context);
		if (sdkKey == null || sdkKey.length() == 0) {
			PALogger.logError("Can't find SDK key. Add the meta-data " + SDK_KEY_META_DATA + " to the app's manifest.");
			return null;
		}
		return sdkKey;
	}
}
