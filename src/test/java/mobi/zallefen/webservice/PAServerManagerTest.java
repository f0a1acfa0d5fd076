/*
 * Tests PAServerManager's registration and campaign calls against the stub server. Repeat
 * registrations are set up by assertRegisters, which backdates KEY_LAST_REGISTERED_DATE and swaps
 * the stored user's language. A refused key must leave nothing stored. Campaigns are fetched by id
 * from the c_cdn host in the stored configuration; null gives the default campaign and an unknown
 * id a 404.
 */
package mobi.zallefen.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.atomic.AtomicReference;

import mobi.zallefen.SdkTestCase;
import mobi.zallefen.sync.PASyncConfigurationModel;
import mobi.zallefen.utils.PASharedData;

import org.json.JSONObject;
import org.junit.Test;

public class PAServerManagerTest extends SdkTestCase {

	/**
	 * One day in milliseconds, 86,400,000.
	 */
	static final long DAY = 24 * 60 * 60 * 1000L;

	/** Registers as if the last registration, of that language, was that long ago. */
	void assertRegisters(boolean expected, long sinceLast, String language) throws Exception {
		PASharedData data = PASharedData.getInstance(app);
		data.setPrefLong("KEY_LAST_REGISTERED_DATE", System.currentTimeMillis() - sinceLast);
		// Reads the user JSON stored by an earlier registration, so one must have succeeded first;
		// an empty string here would not parse.
		JSONObject user = new JSONObject(data.getPrefString("KEY_LAST_REGISTERED_USER", ""));
		data.setPrefString("KEY_LAST_REGISTERED_USER", user.put("language", language).toString());
		// Cleared so that devices shows only whether this call sent anything.
		server.devices.clear();
		PAServerManager.register(server.sdkKey, app);
		if (expected) {
			// A send rewrites the date to now, so a date within the last minute shows the
			// registration finished.
			waitFor(() -> data.getPrefLong("KEY_LAST_REGISTERED_DATE", 0) > System.currentTimeMillis() - 60000);
		} else {
			settle();
		}
		assertEquals(expected, !server.devices.isEmpty());
	}

	@Test
	public void registerSendsOnFirstCallThenOnlyOnChangeAfterADayOrAfterFourteenDays() throws Exception {
		PAServerManager.register(server.sdkKey, app);
		// conf_rate becomes 720 only once the configuration from the registration answer is
		// stored.
		waitFor(() -> new PASyncConfigurationModel(app).getConf_rate() == 720);
		JSONObject sent = server.devices.values().iterator().next();
		assertEquals("android", sent.getString("platform"));
		assertEquals(app.getPackageName(), sent.getString("store_identifier"));

		String language = sent.getString("language");
		// Half a day with a new language sends nothing, and two days with the same language sends
		// nothing. Two days with a new language sends, and fifteen days with the same language
		// sends.
		assertRegisters(false, DAY / 2, "xx");
		assertRegisters(false, 2 * DAY, language);
		assertRegisters(true, 2 * DAY, "xx");
		assertRegisters(true, 15 * DAY, language);
	}

	@Test
	public void registerRefusedByTheServerStoresNothing() throws Exception {
		PAServerManager.register("another-key", app);
		settle();
		// The default of -1 shows the date was never written.
		assertEquals(-1, PASharedData.getInstance(app).getPrefLong("KEY_LAST_REGISTERED_DATE", -1));
		assertEquals(0, new PASyncConfigurationModel(app).getConf_rate());
	}

	JSONObject campaign(String campaignId, AtomicReference<Integer> status) throws Exception {
		AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
		PAServerManager.getEnrichmentForCampaign(app, server.sdkKey, campaignId, "Hello world", (statusCode, message, json) -> {
			status.set(statusCode);
			answer.set(json);
		});
		// Waits on status, which every answer sets, including failures.
		waitFor(() -> status.get() != null);
		return answer.get();
	}

	@Test
	public void enrichmentForCampaignComesFromTheConfiguredHostByIdOrDefault() throws Exception {
		PASharedData.getInstance(app).setPrefString("SYNC_CONFIGURATION_KEY", server.applicationConfiguration.toString());

		AtomicReference<Integer> status = new AtomicReference<Integer>();
		assertEquals("c1", campaign("c1", status).getJSONObject("campaign").getString("c_id"));
		// Reset so that the next waitFor sees only that call's answer.
		status.set(null);
		assertEquals("default", campaign(null, status).getJSONObject("campaign").getString("c_id"));
		status.set(null);
		// For an unknown id the server answers 404 with success false, and that body still reaches
		// the listener.
		assertFalse(campaign("unknown", status).getBoolean("success"));
		assertEquals(404, (int) status.get());
	}
}
