/*
 * Builds click events and queues analytics events. Every click event starts in createClickEvent,
 * which sets category "click", the action, the campaign's c_id and n_id, the click time and the
 * view type. Feature taps add the feature's position and type, and content or button taps then add
 * their own fields. Analytics events are kept as one JSON array string in PASharedData until
 * sendAnalyticsEvents hands them to PAServerManager.trackEvents and resets the string to "[]".
 */
package mobi.zallefen.events;

import android.content.Context;

import mobi.zallefen.models.PAArticle;
import mobi.zallefen.models.PACampaign;
import mobi.zallefen.models.PAFeature;
import mobi.zallefen.models.PANotification;
import mobi.zallefen.sync.PASyncConfigurationModel;
import mobi.zallefen.sync.PASyncManager;
import mobi.zallefen.utils.PAGeneralUtils;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PASharedData;
import mobi.zallefen.webservice.PAServerManager;

import org.json.JSONArray;

/**
 * Builds the click events, and queues the analytics events until the events alarm sends them.
 */
public class PAEventManager {

	/**
	 * Holds the queue as JSON array text; a missing or unparseable value reads as an empty array.
	 */
	private static final String PENDING_EVENTS_KEY = "PENDING_EVENTS_KEY";

	public static PAEvent createClickOtherEvent(PANotification notification, PACampaign campaign, String viewType, long clickTime) {
		return createClickEvent("other", campaign, viewType, clickTime);
	}

	public static PAEvent createClickShareEvent(PANotification notification, PACampaign campaign, String viewType, long clickTime) {
		return createClickEvent("share", campaign, viewType, clickTime);
	}

	public static PAEvent createClickContentEvent(Context context, PANotification notification, PACampaign campaign, PAFeature feature, PAArticle article, long clickTime) {
		// article is dereferenced, so a content click needs one; its id, URL and system source are
		// added to the feature fields.
		PAEvent event = createFeatureClickEvent("content", campaign, feature, clickTime);
		event.addObjectKeyValueToJsonValue("article_id", article.getArticleId());
		event.addObjectKeyValueToJsonValue("article_url", article.getUrl());
		event.addObjectKeyValueToJsonValue("system_source", article.getSystemSource());
		return event;
	}

	public static PAEvent createClickActionButtonEvent(Context context, PANotification notification, PACampaign campaign, PAFeature feature, long clickTime) {
		PAEvent event = createFeatureClickEvent("action_button", campaign, feature, clickTime);
		// With no data object the button_type key is not added at all; with data lacking "type",
		// optString yields null.
		if (feature.getData() != null) {
			event.addObjectKeyValueToJsonValue("button_type", feature.getData().optString("type", null));
		}
		return event;
	}

	private static PAEvent createFeatureClickEvent(String action, PACampaign campaign, PAFeature feature, long clickTime) {
		// Feature clicks carry no view type, and feature must not be null since its position and
		// type are read.
		PAEvent event = createClickEvent(action, campaign, null, clickTime);
		event.addLongKeyValueToJsonValue("position", feature.getPosition());
		event.addObjectKeyValueToJsonValue("feature_type", feature.getType());
		return event;
	}

	private static PAEvent createClickEvent(String action, PACampaign campaign, String viewType, long clickTime) {
		PAEvent event = new PAEvent();
		event.setCategory("click");
		event.setAction(action);
		event.addObjectKeyValueToJsonValue("c_id", campaign.getCampaignId());
		event.addObjectKeyValueToJsonValue("n_id", campaign.getNotificationId());
		event.addLongKeyValueToJsonValue("click_time", clickTime);
		event.addObjectKeyValueToJsonValue("view_type", viewType);
		return event;
	}

	/**
	 * Keeps an analytics event until sendAnalyticsEvents sends it.
	 */
	public static synchronized void addEvent(Context context, PAEvent event) {
		// Read, append and write must not interleave with another add or with a send's read and
		// reset, so both methods lock the class; otherwise an event could be overwritten or
		// cleared unsent.
		JSONArray events = getPendingEvents(context);
		events.put(event.toJSON());
		PASharedData.getInstance(context).setPrefString(PENDING_EVENTS_KEY, events.toString());
	}

	/**
	 * Sends the pending events under the app's SDK key and takes them out of the store.
	 */
	public static synchronized void sendAnalyticsEvents(Context context) {
		// Same meta-data name as ZalleFen's SDK key; without a key the queue stays stored for the
		// next alarm.
		String sdkKey = PAGeneralUtils.getStringFromMetaDataByKey("ZalleFen_SdkKey", context);
		if (sdkKey == null || sdkKey.length() == 0) {
			PALogger.logError("Can't find SDK key. Cannot send the analytics events without it.");
			return;
		}
		JSONArray events = getPendingEvents(context);
		PALogger.log("Sending pending analytics events: " + events.length());
		// The queue is sent even when empty and is reset right after being handed over, with no
		// result to wait on here.
		PAServerManager.trackEvents(sdkKey, context, events);
		PASharedData.getInstance(context).setPrefString(PENDING_EVENTS_KEY, "[]");
	}

	private static JSONArray getPendingEvents(Context context) {
		try {
			// A corrupt stored value yields an empty array, so the next addEvent replaces the bad
			// text with a one-element queue.
			return new JSONArray(PASharedData.getInstance(context).getPrefString(PENDING_EVENTS_KEY, "[]"));
		} catch (Exception e) {
			PALogger.log("Could not parse the pending events");
			return new JSONArray();
		}
	}

	/**
	 * A repeating alarm every event_rate minutes of the stored configuration, broadcasting to
	 * PASyncEventsReceiver. A rate of 0 cancels it.
	 */
	public static void updateEventsAlarmRate(Context context) {
		// The configuration is read fresh on each call; a missing event_rate reads as 0 and
		// cancels the alarm.
		PASyncManager.updateAlarmRate(context, PASyncEventsReceiver.class, new PASyncConfigurationModel(context).getEvent_rate());
	}
}
