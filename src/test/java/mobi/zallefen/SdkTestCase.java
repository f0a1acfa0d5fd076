package mobi.zallefen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import example.sdkvendor.StubServer;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Plays the host app: the stand-in server of stubs/ is up, the app's manifest gives the SDK key,
 * and the app has a launch activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

	protected static final ComponentName HOST_LAUNCH_ACTIVITY = new ComponentName("mobi.zallefen", "host.app.MainActivity");

	protected Application app;
	protected StubServer server;

	@Before
	public void startHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StubServer.start(System.getProperty("zallefen.base_url"));
		setSdkKey(server.sdkKey);
		ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
		packageManager.addActivityIfNotPresent(HOST_LAUNCH_ACTIVITY);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packageManager.addIntentFilterForActivity(HOST_LAUNCH_ACTIVITY, launcher);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Sets the meta-data ZalleFen_SdkKey, as the host app's manifest would; null leaves out all
	 * meta-data.
	 */
	protected void setSdkKey(String sdkKey) {
		ApplicationInfo applicationInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		applicationInfo.metaData = null;
		if (sdkKey != null) {
			applicationInfo.metaData = new Bundle();
			applicationInfo.metaData.putString("ZalleFen_SdkKey", sdkKey);
		}
	}

	/**
	 * Runs the main looper, where the SDK's answers arrive, until the condition holds.
	 */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Waits for the SDK's requests in flight to end, giving a condition that should stay false its
	 * time to turn.
	 */
	protected void settle() throws Exception {
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/**
	 * The alarm that the SDK set for that receiver, or null.
	 */
	protected ScheduledAlarm alarm(Class<?> receiver) {
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
				return alarm;
			}
		}
		return null;
	}

	/**
	 * Fires the alarm set for that receiver, as Android would when it is due.
	 */
	protected void fireAlarm(Class<?> receiver) throws Exception {
		alarm(receiver).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
