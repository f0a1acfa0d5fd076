/*
 * Drives the SDK's three sync receivers by firing their alarms against the stub server. Each test
 * first stores a configuration under SYNC_CONFIGURATION_KEY and schedules alarms from it. It then
 * fires one alarm and waits for the server or the stored preferences to change. Queued events must
 * be sent and cleared, and recommendations stored only inside the configured window. A new
 * configuration must move only the alarm whose rate changed.
 */
package mobi.zallefen.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.time.Duration;
import java.util.Calendar;

import mobi.zallefen.SdkTestCase;
import mobi.zallefen.events.PAEvent;
import mobi.zallefen.events.PAEventManager;
import mobi.zallefen.events.PASyncEventsReceiver;
import mobi.zallefen.utils.PASharedData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

public class PASyncReceiversTest extends SdkTestCase {

	void storeConfiguration(JSONObject configuration) {
		PASharedData.getInstance(app).setPrefString("SYNC_CONFIGURATION_KEY", configuration.toString());
	}

	@Test
	public void eventsAlarmSendsTheQueuedEventsAndEmptiesTheQueue() throws Exception {
		for (String action : new String[] { "open", "close" }) {
			PAEvent event = new PAEvent();
			event.setCategory("app");
			event.setAction(action);
			PAEventManager.addEvent(app, event);
		}
		storeConfiguration(server.applicationConfiguration);
		// The alarm must exist before fireAlarm, which reads the receiver's alarm and would fail
		// on null.
		PAEventManager.updateEventsAlarmRate(app);

		fireAlarm(PASyncEventsReceiver.class);
		waitFor(() -> server.events.size() == 1);

		JSONArray sent = server.events.get(0).getJSONArray("events");
		assertEquals(2, sent.length());
		assertEquals("close", sent.getJSONObject(1).getString("action"));
		// After the send, the pending queue is stored as an empty JSON array rather than removed.
		assertEquals("[]", PASharedData.getInstance(app).getPrefString("PENDING_EVENTS_KEY", null));
	}

	/** Fires the recommendations alarm under that configuration. */
	void syncRecommendations(int startFromNow, int endFromNow, boolean shouldSync) throws Exception {
		Calendar now = Calendar.getInstance();
		// The test writes start_hr and end_hr as minutes since midnight; at 14:30 this is 870, so
		// offsets of -60 and 60 give a window of 810 to 930 that holds now.
		int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		storeConfiguration(new JSONObject(server.applicationConfiguration.toString())
				.put("start_hr", minutes + startFromNow).put("end_hr", minutes + endFromNow).put("should_sync", shouldSync));
		new PASyncManager(app).updateRecommendationsAlarmRate();
		fireAlarm(PASyncRecommendationsReceiver.class);
	}

	String storedArticles() {
		return PASharedData.getInstance(app).getPrefString("INTERNAL_CONTENT_KEY", null);
	}

	@Test
	public void recommendationsAlarmStoresArticlesOnlyInsideTheWindowWithShouldSync() throws Exception {
		// First comes a window an hour ahead, then one around now with should_sync false; neither
		// may store articles.
		syncRecommendations(60, 120, true);
		syncRecommendations(-60, 60, false);
		settle();
		assertNull(storedArticles());

		syncRecommendations(-60, 60, true);
		waitFor(() -> storedArticles() != null);
		// The stored value must equal the server's article array as JSON text.
		assertEquals(server.articles.toString(), storedArticles());
	}

	@Test
	public void configurationAlarmStoresTheNewConfigurationAndMovesOnlyTheChangedAlarm() throws Exception {
		storeConfiguration(server.applicationConfiguration);
		PASyncManager syncManager = new PASyncManager(app);
		syncManager.updateConfigurationAlarmRate();
		syncManager.updateRecommendationsAlarmRate();
		PAEventManager.updateEventsAlarmRate(app);
		// Kept so the test can show that reloading the configuration leaves this alarm's due time
		// alone.
		long recommendationsDue = alarm(PASyncRecommendationsReceiver.class).getTriggerAtMs();
		// Only the server's event rate changes, to 5 minutes; the stored configuration keeps the
		// old rate until the alarm fetches.
		server.applicationConfiguration.put("event_rate", 5);
		// With the clock a minute later, a rescheduled recommendations alarm would get a later
		// trigger time, so an equal one proves it was not moved.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));

		fireAlarm(PASyncConfigurationReceiver.class);
		waitFor(() -> new PASyncConfigurationModel(app).getEvent_rate() == 5);

		assertEquals(5 * 60000, alarm(PASyncEventsReceiver.class).getIntervalMs());
		assertEquals(recommendationsDue, alarm(PASyncRecommendationsReceiver.class).getTriggerAtMs());
	}
}
