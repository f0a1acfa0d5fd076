/*
 * Checks ZalleFen.init against the stub server. When the manifest gives an SDK key, init registers
 * one device and schedules the events, recommendations and configuration alarms at the rates in
 * the returned configuration. Without a key it neither registers nor schedules anything.
 */
package mobi.zallefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import mobi.zallefen.events.PASyncEventsReceiver;
import mobi.zallefen.sync.PASyncConfigurationReceiver;
import mobi.zallefen.sync.PASyncRecommendationsReceiver;

import org.junit.Test;

public class ZalleFenTest extends SdkTestCase {

	@Test
	public void initRegistersAndSetsTheAlarmsOfTheConfigurationThatCameBack() throws Exception {
		ZalleFen.init(app);
		waitFor(() -> alarm(PASyncEventsReceiver.class) != null);

		assertEquals(1, server.devices.size());
		// Intervals are in milliseconds, so dividing by 60000 compares whole minutes; 1,800,000 ms
		// gives 30.
		assertEquals(30, alarm(PASyncEventsReceiver.class).getIntervalMs() / 60000);
		assertEquals(60, alarm(PASyncRecommendationsReceiver.class).getIntervalMs() / 60000);
		assertEquals(720, alarm(PASyncConfigurationReceiver.class).getIntervalMs() / 60000);
	}

	@Test
	public void initWithoutSdkKeySendsNothing() throws Exception {
		setSdkKey(null);
		ZalleFen.init(app);
		// settle gives any request init might start half a second to reach the server before the
		// emptiness checks.
		settle();
		assertTrue(server.devices.isEmpty());
		assertNull(alarm(PASyncEventsReceiver.class));
	}
}
