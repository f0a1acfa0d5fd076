package mobi.zallefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import mobi.zallefen.sync.PASyncConfigurationModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class ZalleFenTest extends SdkTestCase {

	/** The alarms set now, as receiver class name to interval in minutes. */
	Map<String, Long> alarms() {
		Map<String, Long> alarms = new HashMap<String, Long>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			alarms.put(shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName(), alarm.getIntervalMs() / 60000);
		}
		return alarms;
	}

	@Test
	public void initRegistersAndSetsTheAlarmsOfTheConfigurationThatCameBack() throws Exception {
		ZalleFen.init(app);
		waitFor(() -> new PASyncConfigurationModel(app).getEvent_rate() == 30 && alarms().size() == 3);

		assertEquals(1, server.devices.size());
		Map<String, Long> expected = new HashMap<String, Long>();
		expected.put(".events.PASyncEventsReceiver", 30L);
		expected.put(".sync.PASyncRecommendationsReceiver", 60L);
		expected.put(".sync.PASyncConfigurationReceiver", 720L);
		assertEquals(expected, alarms());
	}

	@Test
	public void initWithoutSdkKeySendsNothing() throws Exception {
		setSdkKey(null);
		ZalleFen.init(app);
		settle();
		assertTrue(server.devices.isEmpty());
		assertTrue(alarms().isEmpty());
	}
}
