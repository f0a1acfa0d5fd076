/*
 * Drives PAActivity through Robolectric with intents shaped like notification taps. Each test
 * checks that the activity is finishing right after create, which activity it started and with
 * which extras, whether tray entry 7 was cancelled, and which click events reached server.clicks.
 * The helpers build the tap intent, open it, and compare the started intent with the host-app,
 * view and share shapes.
 */
package mobi.zallefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PAActivityTest extends SdkTestCase {

	/**
	 * Single-quoted JSON, which org.json accepts; notification_id 7 matches the id that tap posts
	 * the tray entry under.
	 */
	static final String NOTIFICATION = "{'title':'Big news','text':'Storm closes the coast road','url':'http://127.0.0.1/n','notification_id':7}";
	/**
	 * Expected share text: the share_prefix translation "Read: ", the notification text, a blank
	 * line, then the notification URL.
	 */
	static final String SHARE_TEXT = "Read: Storm closes the coast road\n\nhttp://127.0.0.1/n";

	Activity activity;

	/** Taps a notification whose campaign has that one feature at position 0. */
	Intent tap(String action, String feature, String article) {
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(7, new Notification());
		// Template 0 holds only the given feature at position 0, and share_prefix is keyed by the
		// current device language so it resolves; host_extra checks that the host's own extras
		// pass through.
		Intent intent = new Intent(app, PAActivity.class).setAction(action)
				.putExtra("PANotification", NOTIFICATION)
				.putExtra("PACampaign", "{'c_id':'c1','n_id':'n9','selected_template':0,'templates':[{'features':[" + feature
						+ "],'strings':[{'name':'share_prefix','translations':{'" + Locale.getDefault().getLanguage() + "':'Read: '}}]}]}")
				.putExtra("PAPosition", 0).putExtra("host_extra", "kept");
		if (article != null) {
			intent.putExtra("PAArticle", article);
		}
		return open(intent);
	}

	/**
	 * Only create() is run, since the activity must already be finishing; returns the next started
	 * activity, or null when none was started.
	 */
	Intent open(Intent intent) {
		activity = Robolectric.buildActivity(PAActivity.class, intent).create().get();
		assertTrue(activity.isFinishing());
		return shadowOf(app).getNextStartedActivity();
	}

	Intent tapButton(String data) {
		// Every button tap uses the Enrichment action and no article.
		return tap("Enrichment", "{'position':0,'type':'action_button','data':" + data + "}", null);
	}

	boolean trayEntryCancelled() {
		// tap posts entry 7 first, so a missing entry means the activity cancelled it.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7) == null;
	}

	/**
	 * The host-app shape: its launch activity, the article URL and click type extras, host extras
	 * kept and the SDK's own extras removed.
	 */
	void assertOpensApp(Intent opened, String url, String clickType) {
		assertEquals(HOST_LAUNCH_ACTIVITY, opened.getComponent());
		assertEquals(url, opened.getStringExtra("PAArticleUrl"));
		assertEquals(clickType, opened.getStringExtra("PANotificationClickType"));
		assertEquals("kept", opened.getStringExtra("host_extra"));
		for (String internal : new String[] { "PANotification", "PACampaign", "PAPosition" }) {
			assertFalse(internal, opened.hasExtra(internal));
		}
	}

	void assertView(Intent opened, String url) {
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(url, opened.getDataString());
	}

	void assertShares(Intent opened) {
		assertEquals(Intent.ACTION_SEND, opened.getAction());
		assertEquals("Big news", opened.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(SHARE_TEXT, opened.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Registers a resolving activity for this intent, so the sms, email and calendar taps find a
	 * handler.
	 */
	void addHandler(Intent intent) {
		ResolveInfo handler = new ResolveInfo();
		handler.activityInfo = new ActivityInfo();
		handler.activityInfo.packageName = "handler.app";
		handler.activityInfo.name = "handler.app.Handler";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, handler);
	}

	@Test
	public void defaultTapOpensTheAppCancelsTheTrayEntryAndReportsTheClick() throws Exception {
		// A Default tap falls back to the notification's URL and the click type "Main".
		assertOpensApp(tap("Default", "{'position':0,'type':'content_feed'}", null), "http://127.0.0.1/n", "Main");
		assertTrue(trayEntryCancelled());

		// Clicks arrive later, so waitFor polls; each report wraps its events under "events", with
		// their fields in value_json.
		waitFor(() -> server.clicks.size() == 1);
		JSONObject event = server.clicks.get(0).getJSONArray("events").getJSONObject(0);
		assertEquals("click", event.getString("category"));
		assertEquals("other", event.getString("action"));
		JSONObject value = event.getJSONObject("value_json");
		assertEquals("c1", value.getString("c_id"));
		assertEquals("n9", value.getString("n_id"));
		assertEquals("default", value.getString("view_type"));
		assertTrue(value.getLong("click_time") > 0);
	}

	@Test
	public void contentTapOpensTheBrowserWhenAFlagSaysSoAndTheAppOtherwise() throws Exception {
		// The browser opens when the article has is_external and the feature has
		// view_ext_on_browser, or when ext_browser is set on an external_content feature.
		assertView(tap("Enrichment", "{'position':0,'type':'content_feed','data':{'view_ext_on_browser':true}}",
				"{'is_external':true,'url':'http://127.0.0.1/a1'}"), "http://127.0.0.1/a1");
		assertView(tap("Enrichment", "{'position':0,'type':'external_content','data':{}}",
				"{'ext_browser':true,'url':'http://127.0.0.1/a2'}"), "http://127.0.0.1/a2");

		// The flag is set but the article has neither is_external nor ext_browser, so the app
		// opens with PAMediaType.
		Intent opened = tap("Enrichment", "{'position':0,'type':'custom_feed','data':{'view_ext_on_browser':true}}",
				"{'id':'a3','url':'http://127.0.0.1/a3','media_type':'video'}");
		assertOpensApp(opened, "http://127.0.0.1/a3", "Enrichment");
		assertEquals("video", opened.getStringExtra("PAMediaType"));
		assertTrue(trayEntryCancelled());

		// Three content taps, three reports; the third carries article a3.
		waitFor(() -> server.clicks.size() == 3);
		JSONObject value = server.clicks.get(2).getJSONArray("events").getJSONObject(0).getJSONObject("value_json");
		assertEquals("a3", value.getString("article_id"));
		assertEquals("custom_feed", value.getString("feature_type"));
	}

	@Test
	public void actionButtonsGiveTheirIntents() throws Exception {
		assertShares(tapButton("{'type':'share'}"));
		assertView(tapButton("{'type':'fb'}"), "https://www.facebook.com/sharer/sharer.php?u=http://127.0.0.1/n");
		assertView(tapButton("{'type':'video','url':'http://127.0.0.1/v'}"), "http://127.0.0.1/v");
		assertView(tapButton("{'type':'url','url':'http://127.0.0.1/u'}"), "http://127.0.0.1/u");
		assertView(tapButton("{'type':'nav','lat':32.5,'lng':34.9}"), "geo:32.5,34.9?q=32.5,34.9");
		assertTrue(trayEntryCancelled());

		// WhatsApp: the share intent when it isn't installed, WhatsApp itself when it is.
		Intent opened = tapButton("{'type':'wa'}");
		assertShares(opened);
		// Without that package installed, the share intent has no package set.
		assertNull(opened.getPackage());
		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		shadowOf(app.getPackageManager()).installPackage(whatsApp);
		opened = tapButton("{'type':'wa'}");
		assertEquals("com.whatsapp", opened.getPackage());
		assertEquals(SHARE_TEXT, opened.getStringExtra(Intent.EXTRA_TEXT));

		addHandler(new Intent(Intent.ACTION_VIEW, Uri.parse("sms:")));
		opened = tapButton("{'type':'sms'}");
		assertView(opened, "sms:");
		assertEquals(SHARE_TEXT, opened.getStringExtra("sms_body"));

		addHandler(new Intent(Intent.ACTION_SEND).setType("message/rfc822"));
		opened = tapButton("{'type':'email'}");
		assertEquals("message/rfc822", opened.getType());
		assertEquals("Big news", opened.getStringExtra(Intent.EXTRA_SUBJECT));

		// The calendar only with WRITE_CALENDAR.
		String event = "{'type':'cal','start_date':1000,'end_date':2000,'description':'Fair','address':'Port'}";
		addHandler(new Intent(Intent.ACTION_EDIT).setType("vnd.android.cursor.item/event"));
		// A registered handler is not enough: without WRITE_CALENDAR no activity starts.
		assertNull(tapButton(event));
		shadowOf(app).grantPermissions("android.permission.WRITE_CALENDAR");
		opened = tapButton(event);
		assertEquals(Intent.ACTION_EDIT, opened.getAction());
		assertEquals(1000, opened.getLongExtra("beginTime", 0));
		assertEquals("Port", opened.getStringExtra("eventLocation"));

		opened = tapButton("{'type':'custom','data':{'screen':'offers'}}");
		assertOpensApp(opened, "http://127.0.0.1/n", "Enrichment");
		// The custom data object is passed through as its JSON text.
		assertEquals("{\"screen\":\"offers\"}", opened.getStringExtra("PACustomData"));

		// Twelve taps in this test, counting the calendar tap that started nothing, so twelve
		// reports; the last comes from the custom button.
		waitFor(() -> server.clicks.size() == 12);
		JSONObject value = server.clicks.get(11).getJSONArray("events").getJSONObject(0).getJSONObject("value_json");
		assertEquals("action_button", value.getString("feature_type"));
		assertEquals("custom", value.getString("button_type"));
	}

	@Test
	public void shareTapsShareAndOutbrainLinkOpensItsPage() {
		// Share and link actions ignore the feature, so an empty one is passed.
		assertShares(tap("SmallShare", "{}", null));
		assertShares(tap("BigShare", "{}", null));
		assertView(tap("OutbrainLink", "{}", null), "https://www.outbrain.com/what-is/default/en");
	}

	@Test
	public void tapWithoutUsableExtrasStillOpensTheAppAndFinishes() {
		// An intent with no action or extras, and one whose notification isn't JSON, both still
		// open the launch activity.
		assertEquals(HOST_LAUNCH_ACTIVITY, open(new Intent(app, PAActivity.class)).getComponent());
		Intent notJson = new Intent(app, PAActivity.class).setAction("Default").putExtra("PANotification", "not json");
		assertEquals(HOST_LAUNCH_ACTIVITY, open(notJson).getComponent());
	}
}
