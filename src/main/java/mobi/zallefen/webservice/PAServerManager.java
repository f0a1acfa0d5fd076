/*
 * Builds the SDK's requests to its web service and sends each one through a PASenderTask.
 * Registration collects device properties and decides whether to post them again. It bases that on
 * the last registration time and the last sent payload, both kept in shared preferences. On
 * success it stores the new payload and applies any application configuration returned. The other
 * methods post event or click batches, fetch the sync configuration or fetch campaign enrichment;
 * POSTs go through executeTask and GETs through a plain execute(). Every public method catches its
 * own exceptions and only logs them, so callers get no error back.
 */
package mobi.zallefen.webservice;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import mobi.zallefen.events.PAEventManager;
import mobi.zallefen.sync.PASyncConfigurationModel;
import mobi.zallefen.sync.PASyncManager;
import mobi.zallefen.utils.PADeviceUtils;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PASharedData;
import mobi.zallefen.utils.PAStringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PAServerManager {

	/**
	 * The system properties zallefen.base_url and zallefen.base_url_events point the SDK at
	 * another server, such as the stand-in one of stubs/.
	 */
	private static final String BASE_URL = System.getProperty("zallefen.base_url", "https://mobile-ws.sdkvendor.example");

	/**
	 * Event tracking goes to its own host. The other endpoints hang off BASE_URL, except
	 * GET_CAMPAIGN_DETAILS, which is a bare path appended to the CDN base from the sync
	 * configuration.
	 */
	private static final String BASE_URL_EVENTS = System.getProperty("zallefen.base_url_events", "https://events-ws.sdkvendor.example");
	private static final String REGISTER_URL = BASE_URL + "/v1/devices/register";
	private static final String TRACK_EVENTS = BASE_URL_EVENTS + "/v1/events";
	private static final String REPORT_CLICKS = BASE_URL + "/v1/clicks";
	private static final String GET_SYNC_CONFIGURATION = BASE_URL + "/v1/application/configuration";
	private static final String GET_CAMPAIGN_DETAILS = "/v1/campaigns";
	private static final String GET_FEATURES = BASE_URL + "/v1/features/get";

	/**
	 * Shared preference keys holding the time in milliseconds of the last successful registration
	 * and the JSON payload sent with it.
	 */
	private static final String KEY_LAST_REGISTERED_DATE = "KEY_LAST_REGISTERED_DATE";
	private static final String KEY_LAST_REGISTERED_USER = "KEY_LAST_REGISTERED_USER";

	public static void register(String sdkKey, final Context context) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("device_id", PADeviceUtils.getDeviceId(context));
			jsonObject.put("store_identifier", PADeviceUtils.getPackageName(context));
			jsonObject.put("imei", PADeviceUtils.getIMEI(context));
			jsonObject.put("android_id", PADeviceUtils.getAndroidId(context));
			jsonObject.put("os_version", PADeviceUtils.getOSVersion());
			jsonObject.put("sdk_version", PADeviceUtils.getSdkVersion());
			jsonObject.put("app_version", PADeviceUtils.getAppVersion(context));
			jsonObject.put("timezone", PADeviceUtils.getTimeZoneDescription());
			jsonObject.put("utc_offset", PADeviceUtils.getTimeZoneOffset());
			jsonObject.put("language", PADeviceUtils.getDeviceLanguage());
			jsonObject.put("country", PADeviceUtils.getDeviceCountry());
			jsonObject.put("ip", PADeviceUtils.getIPAddress(true));
			jsonObject.put("device_description", PADeviceUtils.getDeviceType());
			jsonObject.put("platform", "android");
			jsonObject.put("sdk_type","android_push");
			// A missing advertising id only leaves ad_id out of the payload, and the request still
			// goes on.
			try {
				jsonObject.put("ad_id", PADeviceUtils.getAdvertisingId(context));
			} catch (Exception e) {
				PALogger.log("Cannot extract ad id: " + e.getMessage());
			}

			boolean sendTheRequest = false;
			// -1 means no successful registration is on record, so the request is always sent.
			long lastRegistered = PASharedData.getInstance(context).getPrefLong(KEY_LAST_REGISTERED_DATE, -1);
			if (lastRegistered != -1) {
				Date nowDate = Calendar.getInstance().getTime();
				long diffInMs = nowDate.getTime() - lastRegistered;
				long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(diffInMs);
				// Within 24 hours (1440 minutes) of the last success nothing is sent, even if
				// properties changed. Between one and 14 days (20160 minutes) the payload is
				// compared with the stored one, and beyond that it is sent anyway. For example, 3
				// days is 4320 minutes, so the comparison decides.
				if (diffInMinutes > 60 * 24) {
					if (diffInMinutes > 60 * 24 * 14) {
						// If it was more than 14 days, do it just for the 14 days refresh
						sendTheRequest = true;
					} else {
						try {
							String userString = PASharedData.getInstance(context).getPrefString(KEY_LAST_REGISTERED_USER, "");
							JSONObject existingUser = new JSONObject(userString);
							if (existingUser != null) {
								// Checking if one of the attributes changed
								if (!jsonObject.getString("device_id").equals(existingUser.get("device_id"))) {
									sendTheRequest = true;
								} else if (!jsonObject.getString("store_identifier").equals(existingUser.get("store_identifier"))) {
									sendTheRequest = true;
								} else if (!jsonObject.getString("imei").equals(existingUser.get("imei"))) {
									sendTheRequest = true;
								} else if (!jsonObject.getString("android_id").equals(existingUser.get("android_id"))) {
									sendTheRequest = true;
								} else if (!jsonObject.getString("os_version").equals(existingUser.get("os_version"))) {
									sendTheRequest = true;
								} else if (!jsonObject.getString("sdk_version").equals(existingUser.get("sdk_version"))) {
									sendTheRequest = true;
								} else if (!jsonObject.getString("app_version").equals(existingUser.get("app_version"))) {
									sendTheRequest = true;
								} else if (!jsonObject.getString("timezone").equals(existingUser.get("timezone"))) {
									sendTheRequest = true;
								} else if (!jsonObject.getString("utc_offset").equals(existingUser.get("utc_offset"))) {
									sendTheRequest = true;
								} else if (!jsonObject.getString("language").equals(existingUser.get("language"))) {
									sendTheRequest = true;
								} else if (!jsonObject.getString("country").equals(existingUser.get("country"))) {
									sendTheRequest = true;
								} else if (!jsonObject.getString("ad_id").equals(existingUser.get("ad_id"))) {
									sendTheRequest = true;
								}
							}
						} catch (Exception e) {
							sendTheRequest = true;
							PALogger.log("Failed comparing old and new device properties: " + e.getMessage());
						}
					}
				}
			} else {
				sendTheRequest = true;
			}

			// The date and payload are stored only after the server answers with success true, so
			// a failed post keeps the old record and the next call retries under the same rules.
			if(sendTheRequest){
				PAServerManager.sendHttpRequestOnDifferentThread(REGISTER_URL, jsonObject.toString(), sdkKey, new PASenderListener() {
					public void response(int statusCode, String errorMessage, JSONObject response) {
						try {
							if (response != null && response.has("success") && response.getBoolean("success")) {
								PASharedData.getInstance(context).setPrefLong(KEY_LAST_REGISTERED_DATE, Calendar.getInstance().getTime().getTime());
								PASharedData.getInstance(context).setPrefString(KEY_LAST_REGISTERED_USER, jsonObject.toString());
								if (response.has("application_configuration")) {
									PASharedData sharedData = PASharedData.getInstance(context);
									// Order matters here. oldConfiguration is built before
									// SYNC_CONFIGURATION_KEY is overwritten and newConfiguration
									// after, so the rate comparisons below set the previous
									// configuration against the received one.
									PASyncConfigurationModel oldConfiguration = new PASyncConfigurationModel(context);
									sharedData.setPrefString("SYNC_CONFIGURATION_KEY", response.getJSONObject("application_configuration").toString());
									PASyncConfigurationModel newConfiguration = new PASyncConfigurationModel(context);
									PASyncManager syncManager = new PASyncManager(context);
									// Only reschedule the alarms whose rate changed
									if (oldConfiguration.getConf_rate() != newConfiguration.getConf_rate()) {
										syncManager.updateConfigurationAlarmRate();
									}
									if (oldConfiguration.getReq_smp_rate() != newConfiguration.getReq_smp_rate()) {
										syncManager.updateRecommendationsAlarmRate();
									}
									if (oldConfiguration.getEvent_rate() != newConfiguration.getEvent_rate()) {
										PAEventManager.updateEventsAlarmRate(context);
									}
								}
							}
						} catch (JSONException e) {
							PALogger.log("Error while handling register response: " + e.getMessage());
						}
					}
				});
			}
		} catch (Exception e) {
			PALogger.log("General exception while trying to register this device: " + e.getMessage());
		}
	}

	public static void reportClicks(String sdkKey, Context context, JSONArray events, PASenderListener listener) {
		try {
			// A null or empty batch sends nothing, and the listener is never called.
			if (events != null && events.length() > 0) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("device_id", PADeviceUtils.getDeviceId(context));
				jsonObject.put("component", "android_sdk");
				jsonObject.put("events", events);

				try {
					jsonObject.put("ad_id", PADeviceUtils.getAdvertisingId(context));
				} catch (Exception e) {
					PALogger.log("Cannot extract ad_id in reportClicks request" + e.getMessage());
				}

				sendHttpRequestOnDifferentThread(REPORT_CLICKS, jsonObject.toString(), sdkKey, listener);
			}
		} catch (Exception e) {
			PALogger.log("General error in trackMultipleEvnet request" + e.getMessage());
		}
	}

	public static void trackEvents(String sdkKey, Context context, JSONArray events) {
		try {
			if (events != null && events.length() > 0) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("device_id", PADeviceUtils.getDeviceId(context));
				jsonObject.put("component", "android_sdk");
				jsonObject.put("events", events);

				try {
					jsonObject.put("ad_id", PADeviceUtils.getAdvertisingId(context));
				} catch (Exception e) {
					PALogger.log("Cannot extract ad_id in trackMultipleEvnet request" + e.getMessage());
				}
				// Sent without a listener, so the reply is only logged.
				PAServerManager.sendHttpRequestOnDifferentThread(TRACK_EVENTS, jsonObject.toString(), sdkKey);
			}
		} catch (Exception e) {
			PALogger.log("General error in trackMultipleEvnet request" + e.getMessage());
		}
	}


	public static void getSyncConfiguration(String sdkKey, Context context, PASenderListener listener) {
		try {
			String deviceId = PADeviceUtils.getDeviceId(context);
			// Yields for example GET_SYNC_CONFIGURATION + "?sdk_version=V&deviceId=D", with
			// deviceId left out when null.
			String url = "?sdk_version=" + PADeviceUtils.getSdkVersion();
			if (deviceId != null) {
				url += "&deviceId=" + deviceId;
			}
			PAServerManager.sendHttpGetRequestOnDifferentThread(GET_SYNC_CONFIGURATION + url, sdkKey, listener);
		} catch (Exception e) {
			PALogger.log("General error in getSyncConfiguration request" + e.getMessage());
		}
	}

	public static void getEnrichmentForCampaign(Context context, String sdkKey, String campaignId, String text, PASenderListener listener) {
		try {

			PASyncConfigurationModel configuration = new PASyncConfigurationModel(context);
			// The host comes from the stored configuration's c_cdn value rather than BASE_URL.
			String url = configuration.getC_cdn() + GET_CAMPAIGN_DETAILS;

			if(!PAStringUtils.isEmptyString(campaignId)) {
				url += "/"+campaignId;
			}else{
				url += "/"+"default";
			}

			// With campaignId "42", SDK key K and text "hi there", the URL ends
			// "/v1/campaigns/42?sdk_key=K&text=hi+there". An empty campaignId gives
			// "/v1/campaigns/default", and an empty text adds no text parameter.
			url += "?sdk_key=" + sdkKey;

			if(!PAStringUtils.isEmptyString(text)) {
				url += "&text=" + URLEncoder.encode(text, "utf-8");
			}

			PAServerManager.sendHttpGetRequestOnDifferentThread(url, sdkKey, listener);
		} catch (Exception e) {
			PALogger.log("General error in getEnrichmentForCampaign request" + e.getMessage());
		}
	}

	public static void getEnrichmentFeatures(Context context, String sdkKey, String campaignId, PASenderListener listener) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("device_id", PADeviceUtils.getDeviceId(context));
			// Only a null campaignId leaves campaign_id out; an empty string is still sent.
			if(campaignId!=null)
				jsonObject.put("campaign_id", campaignId);

			try {
				jsonObject.put("ad_id", PADeviceUtils.getAdvertisingId(context));
			} catch (Exception e) {
				PALogger.log("Cannot extract ad_id in getEnrichmentFeatures request" + e.getMessage());
			}

			sendHttpRequestOnDifferentThread( GET_FEATURES, jsonObject.toString(), sdkKey, listener);
		} catch (Exception e) {
			PALogger.log("General error in getEnrichmentFeatures request" + e.getMessage());
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void executeTask(PASenderTask task) {
		// From Honeycomb on, tasks run on the shared thread pool, so several requests can be in
		// flight at once; older versions fall back to execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	static void sendHttpGetRequestOnDifferentThread(String url, String sdkKey, PASenderListener listener) {
		PASenderTask task = new PASenderTask(PASenderTask.PASENDERTASK_REQUEST_TYPE_GET, url, sdkKey, listener);
		task.execute();
	}

	static void sendHttpRequestOnDifferentThread(String url, String json, String sdkKey, PASenderListener listener) {
		PASenderTask task = new PASenderTask(PASenderTask.PASENDERTASK_REQUEST_TYPE_POST, url, json, sdkKey, listener);
		executeTask(task);
	}

	/**
	 * Without a listener, the task's onPostExecute ignores the reply.
	 */
	static void sendHttpRequestOnDifferentThread(String url, String json, String sdkKey) {
		PASenderTask task = new PASenderTask(PASenderTask.PASENDERTASK_REQUEST_TYPE_POST, url, json, sdkKey);
		executeTask(task);
	}

}
