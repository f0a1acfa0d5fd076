package mobi.zallefen;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import mobi.zallefen.events.PAEvent;
import mobi.zallefen.events.PAEventManager;
import mobi.zallefen.events.PASyncEventsReceiver;
import mobi.zallefen.sync.PASyncConfigurationReceiver;
import mobi.zallefen.sync.PASyncRecommendationsReceiver;
import mobi.zallefen.utils.PASharedData;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: plays a host app that embeds the SDK. SdkTestCase has started the stand-in server of
 * stubs/, given the SDK key as the app's manifest meta-data ZalleFen_SdkKey would, and registered
 * the app's launch activity. Run it with: mvn test -Dtest=ExampleHostApp
 */
public class ExampleHostApp extends SdkTestCase {

	@Test
	public void hostAppStartsTheSdk() throws Exception {
		// The host app starts the SDK when it starts.
		ZalleFen.init(app);
		waitFor(() -> alarm(PASyncEventsReceiver.class) != null);

		// The user taps a notification's content.
		Intent tap = new Intent(app, PAActivity.class).setAction("Enrichment")
				.putExtra("PANotification", "{'title':'Harbour news','text':'The harbour reopens','url':'http://127.0.0.1/n/1','notification_id':1}")
				.putExtra("PACampaign", server.campaigns.getJSONObject("c1").toString())
				.putExtra("PAPosition", 0)
				.putExtra("PAArticle", server.articles.getJSONObject(0).toString());
		Robolectric.buildActivity(PAActivity.class, tap).create();
		Intent opened = shadowOf(app).getNextStartedActivity();

		// An analytics event waits for the events alarm; then Android fires the alarms that the SDK set.
		PAEvent event = new PAEvent();
		event.setCategory("app");
		event.setAction("open");
		PAEventManager.addEvent(app, event);
		fireAlarm(PASyncEventsReceiver.class);
		fireAlarm(PASyncRecommendationsReceiver.class);
		fireAlarm(PASyncConfigurationReceiver.class);
		waitFor(() -> !server.clicks.isEmpty() && !server.events.isEmpty()
				&& PASharedData.getInstance(app).getPrefString("INTERNAL_CONTENT_KEY", null) != null);

		System.out.println("Server kept the devices: " + server.devices.values());
		System.out.println("Server kept the clicks: " + server.clicks);
		System.out.println("Server kept the events: " + server.events);
		System.out.println("SDK stored the internal content: " + PASharedData.getInstance(app).getPrefString("INTERNAL_CONTENT_KEY", null));
		System.out.println("The tap opened: " + opened + " with " + opened.getExtras());
	}
}
