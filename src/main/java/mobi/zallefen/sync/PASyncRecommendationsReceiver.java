/*
 * Decides on each broadcast whether to fetch recommendations now. It uses the sync configuration's
 * time window and its enabled flags. If the fetch goes ahead, it reads the SDK key from the
 * manifest meta-data and requests enrichment features on a background thread. The internal content
 * articles from a successful reply are handed to a sync manager to be stored.
 */
package mobi.zallefen.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import mobi.zallefen.utils.PAGeneralUtils;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.webservice.PASenderListener;
import mobi.zallefen.webservice.PAServerManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class PASyncRecommendationsReceiver extends BroadcastReceiver{

	/**
	 * onReceive function
	 * 
	 * The function checks if we need to ask for recommendations by the sync configuration.
	 * If needed, it asks the server for enrichment features and stores the internal content articles.
	 */
    public void onReceive(final Context context, Intent intent) {
    	
    	PALogger.log("PASyncRecommendationsReceiver: onReceive");
    	
    	final PASyncConfigurationModel syncConfig = new PASyncConfigurationModel(context);
    	              	
    	int start_hr = syncConfig.getStart_hr();
    	int end_hr = syncConfig.getEnd_hr();
    	
    	boolean needToAsk = false;
    	
    	PALogger.log("Going to check if we need to ask for recommendations");
    	
    	//case of 0,0 - let everyone get recommended
    	if (start_hr == 0 && end_hr == 0) {
    		PALogger.log("Starting and ending hours are 0");
    		needToAsk = true;
    	}
    	
    	int minutesPassedSinceMidnight = getMinutesPassedSinceMidnight();
    	PALogger.log("Current minutes since midnight: " + minutesPassedSinceMidnight);
    	
    	// Both bounds are exclusive and are compared as minute counts since midnight. With 480 and
    	// 1200, 10:00 gives 600 and passes, while exactly 480 does not. A window with start above
    	// end never passes.
    	if (start_hr < minutesPassedSinceMidnight && end_hr > minutesPassedSinceMidnight) {
    		needToAsk = true;
    		PALogger.log("We're between the start and end hours for recommendations fetching");
    	}
    	
    	// Being inside the window is not enough: the configuration must also be enabled and marked
    	// for sync.
    	if (needToAsk && syncConfig.isEnabled() && syncConfig.isShould_sync()) {
    		
    		PALogger.log("GREAT! We're asking for recommendations");    		
    	
	    	//Going to fetch all features article from server
			String sdkKey = PAGeneralUtils.getStringFromMetaDataByKey("ZalleFen_SdkKey", context);
			// The meta-data lookup yields an empty string when it can't read the meta-data and
			// null when the key is absent, so both cases stop here before any request is made.
			if (sdkKey == null || sdkKey.length() == 0) {
				PALogger.logError("Can't find SDK key. Cannot get the sync configuration without it.");
				return;
			}
	    	
			// The request runs on a new thread, so onReceive returns right after starting it.
			Runnable run = new Runnable() {
				public void run() {
					PAServerManager.getEnrichmentFeatures(context.getApplicationContext(), sdkKey,
						null, new PASenderListener() {
					
						@Override
						public void response(int statusCode, String message, JSONObject jsonObj) {
							try {
								// Only a reply with success set to true is used; a null object or
								// any other status is ignored without logging.
								if (jsonObj != null && jsonObj.has("success") && jsonObj.getBoolean("success")) {
									if (jsonObj.has("internal_content")) {
										// A missing internal_content object or articles array
										// throws here and ends in the catch below, so nothing is
										// stored.
										JSONArray articles = jsonObj.getJSONObject("internal_content").getJSONArray("articles");
										PASyncManager syncManager = new PASyncManager(context);
										syncManager.updateInternalContentData(articles);
									}
								}
							} catch (Exception e) {
								PALogger.log("Error parsing server response on getEnrichmentFeatures");
							}
						}
					});
					
				}
			};
			new Thread(run).start();
    	}
    	else {
    		PALogger.log("We're not going to ask for recommendations at that time");
    	}
   }
    
    
    /**
     * This function is returning the current minutes passed since today midnight (00:00)
     * @return minutes since midnight
     */
	private int getMinutesPassedSinceMidnight() {
		Calendar c = Calendar.getInstance();
		long now_time = c.getTimeInMillis();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		long midnight_time = c.getTimeInMillis();
		
		long diff = now_time - midnight_time;
		long secondsPassed = diff/1000;
		// The cast applies before the division, which works because a day holds fewer than 86,400
		// seconds. For example, 10:30 gives 37,800 seconds and so 630 minutes.
		int minutesPassed = (int)secondsPassed/60;
		return minutesPassed;
	}
	
	
}
