/*
 * Handles taps on a push notification and routes each one to the right place. It parses the
 * notification and campaign JSON from the intent extras, then dispatches on the prefix of the
 * intent action. Depending on the prefix, it reports a click event and then opens the host app
 * with a rebuilt extras bundle, opens a URL, or starts a share or compose intent. The parsed
 * notification, campaign, feature and article are kept in fields, so handleMessage must set them
 * before the share, reporting and cancel helpers read them. cancelCurrentNotification sends the
 * open statistic to the configured push provider and also clears the tray entry.
 */
package mobi.zallefen;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.arellomobile.android.push.PushManager;

import java.util.ArrayList;

import mobi.zallefen.events.PAEvent;
import mobi.zallefen.events.PAEventManager;
import mobi.zallefen.external.PAParseManager;
import mobi.zallefen.models.PAArticle;
import mobi.zallefen.models.PACampaign;
import mobi.zallefen.models.PAFeature;
import mobi.zallefen.models.PANotification;
import mobi.zallefen.utils.PAConfig;
import mobi.zallefen.utils.PAGeneralUtils;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.webservice.PAPushProviderTask;
import mobi.zallefen.webservice.PASenderListener;

import org.json.JSONObject;

/**
 * Entry point for taps on a ZalleFen notification. It records the click, then opens the app, a
 * browser or a share target, and always finishes itself.
 */
public class PAActivity extends Activity {
	
	/**
	 * Set from the PANotification extra at the start of handleMessage. cancelCurrentNotification
	 * and the share-text helpers read it, so they only work after parsing succeeds.
	 */
	private PANotification _paNotification;
	/**
	 * Parsed campaign. Its selected template supplies the features by position and the
	 * share_subject and share_prefix translations.
	 */
	private PACampaign _paCampaign;
	/**
	 * Feature picked by the PAPosition extra; set only on the Enrichment path.
	 */
	private PAFeature _paFeature;
	/**
	 * Article parsed from the PAArticle extra; set only for content_feed, external_content and
	 * custom_feed features.
	 */
	private PAArticle _paArticle;
	
	/**
	 * Keys that getBundleForMainActivity writes into the extras handed to the host activity.
	 */
	public static class PANotificationKeys
    {
        public static final String ArticleUrl = "PAArticleUrl";
        public static final String ClickType = "PANotificationClickType";
        public static final String MediaType = "PAMediaType";
        public static final String CustomData = "PACustomData";
    }

    /**
     * Values stored under PANotificationKeys.ClickType: Main for body taps and feed-free launches,
     * Enrichment for article and custom-button taps.
     */
    public static class PANotificationClickType
    {
        public static final String PANotificationClickTypeMain = "Main";
        public static final String PANotificationClickTypeEnrichment = "Enrichment";
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extrasBundle = getIntent().getExtras();
		
		// An empty bundle stands in for missing extras, so a launch with no payload still runs
		// handleMessage and is dealt with by its catch block.
		if (extrasBundle != null)
		{
			handleMessage(extrasBundle);
		} else {
			handleMessage(new Bundle());
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Required because handleMessage and getBundleForMainActivity read the action and extras
		// through getIntent(). Without it they would see the intent that first created the
		// activity.
		setIntent(intent);
		Bundle extrasBundle = intent.getExtras();
		// Unlike onCreate, a new intent without extras is ignored and the activity is not finished
		// here.
		if (extrasBundle != null)
        {
            handleMessage(extrasBundle);
        }
	}
	
	private void handleMessage(Bundle notificationBundle) {
        try
        {
        	// Taken before parsing, so the reported click time does not include the JSON and
        	// dispatch work.
        	long clickTime = System.currentTimeMillis();
            // Both payloads arrive as JSON strings in the extras. A missing or malformed one
            // throws into the catch block below.
            _paNotification = new PANotification(new JSONObject(notificationBundle.getString("PANotification")));
            _paCampaign = new PACampaign(new JSONObject(notificationBundle.getString("PACampaign")));
            // The action is matched by prefix, so any suffix after Default, Main, SmallView and
            // the others does not affect dispatch. A null action throws and ends in the catch
            // block.
            String action = getIntent().getAction();
            Bundle newBundleForActivity = null;

            // The three body-tap branches differ only in the view type they report: default, main
            // or small.
            if (action.startsWith("Default"))
  	      	{
            	newBundleForActivity = getBundleForMainActivity(_paNotification.getUrl(), PAActivity.PANotificationClickType.PANotificationClickTypeMain, null, null);
            	cancelCurrentNotification();
            	reportOtherClickEvent("default", clickTime);
  	      	}
  	      	else if (action.startsWith("Main"))
  	      	{
  	      		newBundleForActivity = getBundleForMainActivity(_paNotification.getUrl(), PAActivity.PANotificationClickType.PANotificationClickTypeMain, null, null);
  	      		cancelCurrentNotification();
  	      		reportOtherClickEvent("main", clickTime);
  	      	}
            else if (action.startsWith("SmallView"))
            {
            	newBundleForActivity = getBundleForMainActivity(_paNotification.getUrl(), PAActivity.PANotificationClickType.PANotificationClickTypeMain, null, null);
            	cancelCurrentNotification();
            	reportOtherClickEvent("small", clickTime);
            }
  	      	else if (action.startsWith("Enrichment"))
  	      	{
  	      		// Without PAPosition no feature is resolved. The tray entry is cancelled and the
  	      		// app opens from its launch intent with no added keys, because the bundle stays
  	      		// null.
  	      		if (notificationBundle.containsKey("PAPosition"))
  	      		{
  	      			int position = notificationBundle.getInt("PAPosition");
  	      			
  	      			// The position selects a feature from the campaign's selected template.
  	      			this._paFeature = this._paCampaign.getSelectedTemplate().getFeatureByPosition(position);
  	      			
  	      			// Feed-like features carry an article, and action_button features carry a
  	      			// button config. Any other type leaves newBundleForActivity null and falls
  	      			// through to the cancel and app launch below.
  	      			if (this._paFeature.getType().equals("content_feed") ||
  	      					this._paFeature.getType().equals("external_content") ||
  	      					this._paFeature.getType().equals("custom_feed"))
  	      			{
  	      				// The click is reported as soon as the article parses and before any
  	      				// browser redirect, so a tap that leaves for the browser is still counted.
  	      				this._paArticle = new PAArticle(new JSONObject(notificationBundle.getString("PAArticle")));
  	      				reportContentClickEvent(clickTime);
  	      				
  	      				// An external article opens straight in the browser only when the feature
  	      				// data sets view_ext_on_browser to true and the article URL is non-empty.
  	      				// Otherwise the article's own browser flag is checked next.
  	      				if (this._paArticle.isExternal() && this._paFeature.getData() != null) //open article directly from push notification
  	      				{
  	      					if (this._paFeature.getData().has("view_ext_on_browser"))
  	      					{
  	      						boolean viewExtOnBrowser = this._paFeature.getData().getBoolean("view_ext_on_browser");
  	      						
  	      						if (viewExtOnBrowser)
  	      						{
  	      							if (this._paArticle.getUrl() != null && this._paArticle.getUrl().length() > 0)
  	      							{
  	      								openLinkInExternalBrowser(this._paArticle.getUrl());
  	      								cancelCurrentNotification();
  	      								finish();
  	      								return;
  	      							}
  	      						}
  	      					}
  	      				}
  	      				
  	      				if (this._paArticle.isShouldOpenInBrowser())
  	      				{
  	      					if (this._paArticle.getUrl() != null && this._paArticle.getUrl().length() > 0)
	      					{
	      						openLinkInExternalBrowser(this._paArticle.getUrl());
	      						cancelCurrentNotification();
	      						finish();
	      						return;
	      					}
  	      				}
  	      				
  	      				// Neither browser rule applied, or the URL was empty. The host app
  	      				// therefore receives the article URL, the Enrichment click type and the
  	      				// article's media type.
  	      				newBundleForActivity = getBundleForMainActivity(_paArticle.getUrl(), PAActivity.PANotificationClickType.PANotificationClickTypeEnrichment, _paArticle.getMediaType(), null);
  	      			}
  	      			else if (this._paFeature.getType().equals("action_button"))
  	      			{
  	      				// Reported before the button config is read, so a button with a missing or
  	      				// unknown type is still counted.
  	      				reportActionButtonClickEvent(clickTime);
  	      				
  	      				JSONObject buttonData = this._paFeature.getData();
  	      				// A button with no type sets no bundle and falls through to the cancel and
  	      				// the plain app launch.
  	      				if (buttonData.has("type"))
  	      				{
  	      					String type = buttonData.getString("type");
  	      					if (type.equals("share"))
  	      					{
  	      						// No cancelCurrentNotification here, so the tray entry stays and
  	      						// no provider statistic is sent.
  	      						shareMainContent();
  	      						finish();
  	      						return;
  	      					}
  	      					else if (type.equals("fb"))
  	      					{
  	      						// The notification URL is appended as the u parameter of a sharer
  	      						// address and opened in the browser.
  	      						String url = "https://www.facebook.com/sharer/sharer.php?u=" + _paNotification.getUrl();
  	      						openLinkInExternalBrowser(url);
  	    	    	    			cancelCurrentNotification();
  	    	    	    			finish();
  	    	    	    			return;
  	      					}
  	      					else if (type.equals("wa"))
  	      					{
  	      						// If the helper reports the com.whatsapp package available, the
  	      						// text goes straight to that app. Otherwise the generic share
  	      						// intent is used.
  	      						if (PAGeneralUtils.isUrlSchemeAvailable(getApplicationContext(), "com.whatsapp"))
  	      						{
  	      							String waMessage = getShareMainContentText();

	    	    	    			    Intent whatsappIntent = new Intent(Intent.ACTION_SEND);  
	    	    	    			    whatsappIntent.setType("text/plain");
	    	    	    			 	whatsappIntent.setPackage("com.whatsapp");
	    	    	    			 	whatsappIntent.putExtra(Intent.EXTRA_TEXT, waMessage);
	    	    	    			    startActivity(whatsappIntent);
  	      						}
  	      						else
  	      						{
  	      							shareMainContent();
  	      						}
  	      						cancelCurrentNotification();
  	      						finish();
  	      						return;
  	      					}
  	      					else if (type.equals("sms"))
  	      					{
  	      						String smsBody = getShareMainContentText();

	    	    	    				Intent smsIntent = new Intent(Intent.ACTION_VIEW);  
	    	    	    			    smsIntent.setData(Uri.parse("sms:"));
	    	    	    			    smsIntent.putExtra("sms_body", smsBody);
	    	    	    			    // Falls back to the generic text share when no app can
	    	    	    			    // handle an sms: view intent.
	    	    	    			    if (PAGeneralUtils.isActivityAvailableForIntent(getApplicationContext(), smsIntent))
	    	    	    			    	startActivity(smsIntent);
	    	    	    			    else
	    	    	    			    	shareMainContent();
  	      						cancelCurrentNotification();
  	      						finish();
  	      						return;
  	      					}
  	      					else if (type.equals("email"))
  	      					{
  	      						String subject = getShareMainContentTitle();
	    	    	    			String text = getShareMainContentText();
	    	    	    	        
	    	    	    			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
	    	    	    			// The message/rfc822 type targets mail clients. With none
	    	    	    			// installed, the generic text share is used instead.
	    	    	    			emailIntent.setType("message/rfc822");
	    	    	    			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	    	    	    			emailIntent.putExtra(Intent.EXTRA_TEXT, text);
	    	    	    			
	    	    	    			if (PAGeneralUtils.isActivityAvailableForIntent(getApplicationContext(), emailIntent))
	    	    	    			    startActivity(emailIntent);
	    	    	    			else
	    	    	    				shareMainContent();
	    	    	    				
	    	    	    			cancelCurrentNotification();
	    	    	    			finish();
	    	    	    			return;
  	      					}
  	      					else if (type.equals("cal"))
  	      					{
  	      						// Without the calendar write permission nothing opens, but the
  	      						// notification is still cancelled and the activity finished.
  	      						if (PAGeneralUtils.isPermissionAvailable(getApplicationContext(), "android.permission.WRITE_CALENDAR"))
  	      						{
  	      						
	    	    	    	    		// start_date and end_date pass unchanged as beginTime and
	    	    	    	    		// endTime, which the calendar edit screen reads as epoch
	    	    	    	    		// milliseconds. A missing key throws and ends in the catch
	    	    	    	    		// block.
	    	    	    	    		long startDate = buttonData.getLong("start_date");
	    	    	    	    			long endDate = buttonData.getLong("end_date");
	    	    	    	    			String description = buttonData.getString("description");
	    	    	    	    			String address = buttonData.getString("address");
	    	    	    	    	
	    	    	    	    			String type_name = "vnd.android.cursor.item/event";
	    	    	    	    			Intent intent = new Intent(Intent.ACTION_EDIT);
	    	    	    	    			intent.setType(type_name);
	    	    	    	    			intent.putExtra("beginTime", startDate);
	    	    	    	    			intent.putExtra("endTime", endDate);
	    	    	    	    			intent.putExtra("title", description);
	    	    	    	    			intent.putExtra("eventLocation", address);
	    	    	    	    			
	    	    	    	    			if (PAGeneralUtils.isActivityAvailableForIntent(getApplicationContext(), intent))
	    	    	    	    			    startActivity(intent);
	    	    	    			    }
		    	    	    	    	cancelCurrentNotification();
		    	    	    	    	finish();
		    	    	    	    	return;	    	  
  	      					}
  	      					else if (type.equals("video"))
  	      					{
  	      						// getString throws when url is absent, so a video button without
  	      						// one ends in the catch block and opens the app instead.
  	      						String videoUrl = buttonData.getString("url");
	    	    	    	    		openLinkInExternalBrowser(videoUrl);
	    	    	    		    	cancelCurrentNotification();
	    	    	    		    	finish();
	    	    	    		    	return;
  	      					}
  	      					else if (type.equals("url"))
  	      					{
  	      						String url = buttonData.getString("url");
  	      						openLinkInExternalBrowser(url);
  	    	    	    			cancelCurrentNotification();
  	    	    	    			finish();
  	    	    	    			return;
  	      					}
  	      					else if (type.equals("nav"))
            				{
  	      						// Example: lat 32.5 and lng 34.9 give geo:32.5,34.9?q=32.5,34.9,
  	      						// which centres the map on that point and also queries it.
  	      						double latitude = buttonData.getDouble("lat");
            						double longitude = buttonData.getDouble("lng");
            			           
            				     Intent navIntent = new Intent(Intent.ACTION_VIEW);
            				     navIntent.setData(Uri.parse("geo:"+latitude+","+longitude+"?q="+latitude+","+longitude));
            				     
            				     // If no activity handles geo: URIs, startActivity throws and the
            				     // catch block opens the app.
            				     startActivity(navIntent);
            				     cancelCurrentNotification();
            				     finish();
            				     return;	    	    		    	
            				}
  	      					else
  	      					{
  	      						// "custom" and any other button type hand the custom data to the main activity
  	      						JSONObject customData = null;
  	      						// customData stays null when the data key is absent, and then
  	      						// getBundleForMainActivity adds no CustomData key.
  	      						if (buttonData.has("data"))
  	  	      					{
  	  	      					customData = buttonData.getJSONObject("data");
  	  	      					PALogger.log("Custom data for buttono: " + customData.toString());
  	  	      					}
  	      						newBundleForActivity = getBundleForMainActivity(_paNotification.getUrl(), PAActivity.PANotificationClickType.PANotificationClickTypeEnrichment, null, customData);
  	      					}
  	      				}
  	      			}
  	      		}
  	      		
  	      		// Reached by feed articles kept in the app, the action_button fallthrough and a
  	      		// missing position. Every browser and share branch has already returned by this
  	      		// point.
  	      		cancelCurrentNotification();
  	      	}
  	      	else if (action.startsWith("SmallShare")) {
  	      		// Share taps report a share event rather than an open and skip
  	      		// cancelCurrentNotification.
  	      		reportShareClickEvent("small", clickTime);
  	      		shareMainContent();
  	      		finish();
  	      		return;
  	      	}
  	      	else if (action.startsWith("BigShare")) {
  	      		reportShareClickEvent("main", clickTime);
  	      		shareMainContent();
  	      		finish();
  	      		return;
  	      	}
  	      	else if (action.startsWith("OutbrainLink")) {
  	      		// Opens a fixed informational page. No click event is reported and the
  	      		// notification stays in the tray.
  	      		openLinkInExternalBrowser("https://www.outbrain.com/what-is/default/en");
  	      		finish();
  	      		return;
  	      	}
  	        
  	      	// newBundleForActivity is still null when no branch set it. In that case the launch
  	      	// intent goes out without added extras.
  	      	startActivityAccordingToPushProvider(newBundleForActivity);
  	      	finish();
        }
        catch(Exception ex)
        {
        	PALogger.log("ZalleFen activity general exception: " + ex.getMessage());
        	// Launches with an empty bundle, so a bad payload still brings the user into the app.
        	startActivityAccordingToPushProvider(new Bundle());
        	// Without a parsed notification there is no tray entry to cancel.
        	if (_paNotification != null)
        		cancelCurrentNotification();
          	finish();      
        }
    }
	
	/**
	 * Sends the open statistic to whichever provider getCurrentPushProvider returns. It runs on
	 * each cancelCurrentNotification call, and any failure is only logged.
	 */
	private void updatePushProviderStatistics()
    {
        try
        {
            int pushProvider = PAGeneralUtils.getCurrentPushProvider();
            Bundle extras = getIntent().getExtras();
            switch (pushProvider)
            {
                case PAConfig.PAPushProvider.PARSE:
                    PAParseManager.reportPushOpened(getIntent());
                    break;
                    
                case PAConfig.PAPushProvider.PUSH_APPS:
                    // A missing Id is sent as an empty NotificationId rather than omitted.
                    String id = extras.getString("Id");
                    if (id == null)
                    {
                        id = "";
                    }

                    JSONObject pushapeJSON = new JSONObject();
                    pushapeJSON.put("NotificationId", id);

                    pushapeJSON.put("AppToken", com.groboot.zallefen.PushManager.getInstance(getApplicationContext()).getZalleFenAppToken());
                    pushapeJSON.put("DeviceId", com.groboot.zallefen.PushManager.getInstance(getApplicationContext()).getDeviceId());
                    // OSVersion is the SDK level as a string, for example "23"; Layout is always
                    // sent empty.
                    pushapeJSON.put("OSVersion", Build.VERSION.SDK_INT + "");
                    pushapeJSON.put("Layout", "");

                    PAPushProviderTask pushapeTask = new PAPushProviderTask("https://ws.zallefen.mobi/User/NotificationOpened", pushapeJSON.toString());
                    PAPushProviderTask.executeTask(pushapeTask);
                    break;
                    
                case PAConfig.PAPushProvider.PUSH_WOOSH:

                    JSONObject pushWooshJSON = new JSONObject();
                    JSONObject pushWooshRequest = new JSONObject();
                    // The application id is read through getStringFromMetaDataByKey under
                    // PW_APPID, and the hash is taken from the p extra of the tapped intent.
                    pushWooshRequest.put("application", PAGeneralUtils.getStringFromMetaDataByKey("PW_APPID", getApplicationContext()));
                    pushWooshRequest.put("hwid", PushManager.getPushwooshHWID(getApplicationContext()));
                    pushWooshRequest.put("hash", extras.get("p"));

                    pushWooshJSON.put("request", pushWooshRequest);

                    PAPushProviderTask pushWooshTask = new PAPushProviderTask("https://cp.pushwoosh.com/json/1.3/pushStat", pushWooshJSON.toString());
                    PAPushProviderTask.executeTask(pushWooshTask);
                    break;
                // Any other provider gets no statistics call.
                default:
                    break;
            }
        }
        catch (Exception e)
        {
        	PALogger.log("Could not report statistics to push provider: " + e.getLocalizedMessage());
        }
    }
	
	/**
	 * Uses the plugin handler activity for the default plugin provider and the package's launcher
	 * activity otherwise. CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target
	 * instead of stacking a new one.
	 */
	private void startActivityAccordingToPushProvider(Bundle bundle)
	{
		int pushProvider = PAGeneralUtils.getCurrentPushProvider();
        try
        {
        	if (pushProvider == PAConfig.PAPushProvider.PHONEGAP_DEFAULT_PLUGIN)
            {
        		// The handler class is loaded by name. If it is absent, Class.forName throws and
        		// the failure is only logged.
        		Intent phonegapIntent = new Intent(this, Class.forName("com.plugin.gcm.PushHandlerActivity"));
        		phonegapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_SINGLE_TOP);
        		
            	if (bundle != null)
            	{
            		// For this handler, the extras are nested under pushBundle instead of being
            		// merged into the intent.
            		phonegapIntent.putExtra("pushBundle", bundle);
            	}
            	startActivity(phonegapIntent);
            }
            else
            {
            	String packageName = getPackageName();
            	// getLaunchIntentForPackage returns null when the package has no launcher
            	// activity. The resulting exception is logged and nothing opens.
            	Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            	if (bundle != null)
            	{
            		intent.putExtras(bundle);
            	}
            	
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	startActivity(intent);
            }
        }
        catch (Exception ex)
        {
            PALogger.log("Cannot start main application activity" + ex.getMessage());
        }
	}
	
	/**
	 * Copies the tap's extras, adds the PA keys, and strips the internal ZalleFen keys. The host
	 * app therefore sees its own payload plus only the documented keys.
	 */
	private Bundle getBundleForMainActivity(String url, String notificationClickType, String mediaType, JSONObject customData) {
		// Copying the current extras keeps any payload the sender attached, and getIntent()
		// reflects onNewIntent through setIntent.
		Bundle newBundle = new Bundle(getIntent().getExtras());

		// The URL key is written even when the value is null, for example for an article without a
		// URL.
		newBundle.putString(PANotificationKeys.ArticleUrl, url);
		newBundle.putString(PANotificationKeys.ClickType, notificationClickType);

		if (mediaType != null)
		{
			newBundle.putString(PANotificationKeys.MediaType, mediaType);
		}

		if (customData != null)
		{
			newBundle.putString(PANotificationKeys.CustomData, customData.toString());
		}
		
		// Only these four keys are stripped, so other extras such as PAArticle pass through to the
		// host.
		newBundle.remove("PACampaign");
		newBundle.remove("PANotification");
		newBundle.remove("PAClickType");
		newBundle.remove("PAPosition");
		
		return newBundle;
	}
	
	private void openLinkInExternalBrowser(String url) {
		// FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task, apart from this short-lived
		// activity. A URL with no handler throws to the caller.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(i);
	}
	
	private void shareMainContent() {
		String subject = getShareMainContentTitle();
		String text = getShareMainContentText();

		// Sends plain text with the subject and body below. It is not wrapped in a chooser, so the
		// system resolves or asks for the target app.
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, text);

		startActivity(sharingIntent);
	}
	
	private String getShareMainContentTitle() {
		String subject = "";
		
		try {
			// Falls back to the notification title when the template has no share_subject
			// translation or the lookup throws.
			if (this._paCampaign.getSelectedTemplate().getTranslation("share_subject") != null)
			{
				subject = this._paCampaign.getSelectedTemplate().getTranslation("share_subject");
			}
			else
			{
				subject = this._paNotification.getTitle();
			}
		} catch (Exception e) {
			subject = this._paNotification.getTitle();
			PALogger.log("Error on extracting share prefix: " + e.getLocalizedMessage());
		}
		
		return subject;
	}
	
	private String getShareMainContentText() {
		String text = "";
		
		try {
			// The share_prefix translation is optional, and the text starts empty without it.
			if (this._paCampaign.getSelectedTemplate().getTranslation("share_prefix") != null)
			{
				text = this._paCampaign.getSelectedTemplate().getTranslation("share_prefix");
			}
			
			// Example: prefix "P: ", text "T" and URL "U" give "P: T\n\nU"; with no prefix the
			// result is "T\n\nU".
			text += this._paNotification.getText() + "\n\n" + this._paNotification.getUrl();
		} catch (Exception e) {
			// On a lookup failure the prefix is dropped, but the text and URL are kept.
			text = this._paNotification.getText() + "\n\n" + this._paNotification.getUrl();
			PALogger.log("Error on extracting share prefix: " + e.getLocalizedMessage());
		}
		
		return text;
	}
	
	/**
	 * Reads _paNotification, so it may run only after parsing succeeds. The catch block in
	 * handleMessage checks this before calling it.
	 */
	private void cancelCurrentNotification()
	{
		//report the notification open to the push provider
		updatePushProviderStatistics();
		
		//remove notification from tray
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
		notificationManager.cancel(this._paNotification.getNotificationId()); 	    	  
	}
	
	/**
	 * Wraps a single event in a list for ZalleFen.reportClicks. The response listener ignores the
	 * result, and errors are only logged, so reporting never stops the tap from being handled.
	 */
	private void reportOtherClickEvent(String viewType, long clickTime) {
		try {
			PAEvent paEvent = PAEventManager.createClickOtherEvent(_paNotification, _paCampaign, viewType, clickTime);
			ArrayList<PAEvent> events = new ArrayList<PAEvent>();
			events.add(paEvent);
			
			ZalleFen.reportClicks(getApplicationContext(), events, new PASenderListener() {
				@Override
				public void response(int statusCode, String response, JSONObject jsonResponse) {
					
				}
			});
		} catch (Exception e) {
			PALogger.log("General error in reportOtherClickEvent: " + e.getLocalizedMessage());
		}
	}
	
	/**
	 * Same shape as reportOtherClickEvent, but it builds a share event with view type small or
	 * main.
	 */
	private void reportShareClickEvent(String viewType, long clickTime) {
		try {
			PAEvent paEvent = PAEventManager.createClickShareEvent(_paNotification, _paCampaign, viewType, clickTime);
			ArrayList<PAEvent> events = new ArrayList<PAEvent>();
			events.add(paEvent);
			
			ZalleFen.reportClicks(getApplicationContext(), events, new PASenderListener() {
				@Override
				public void response(int statusCode, String response, JSONObject jsonResponse) {
					
				}
			});
		} catch (Exception e) {
			PALogger.log("General error in reportShareClickEvent: " + e.getLocalizedMessage());
		}
	}
	
	/**
	 * The content event carries the feature and the article, so both fields must be set before
	 * this call.
	 */
	private void reportContentClickEvent(long clickTime) {
		try {
			PAEvent paEvent = PAEventManager.createClickContentEvent(getApplicationContext(), _paNotification, _paCampaign, _paFeature, _paArticle, clickTime);
			ArrayList<PAEvent> events = new ArrayList<PAEvent>();
			events.add(paEvent);
			
			ZalleFen.reportClicks(getApplicationContext(), events, new PASenderListener() {
				@Override
				public void response(int statusCode, String response, JSONObject jsonResponse) {
					
				}
			});
		} catch (Exception e) {
			PALogger.log("General error in createClickContentEvent: " + e.getLocalizedMessage());
		}
	}
	
	/**
	 * The action-button event carries the feature, so _paFeature must be set first.
	 */
	private void reportActionButtonClickEvent(long clickTime) {
		try {
			PAEvent paEvent = PAEventManager.createClickActionButtonEvent(getApplicationContext(), _paNotification, _paCampaign, _paFeature, clickTime);
			ArrayList<PAEvent> events = new ArrayList<PAEvent>();
			events.add(paEvent);
			
			ZalleFen.reportClicks(getApplicationContext(), events, new PASenderListener() {
				@Override
				public void response(int statusCode, String response, JSONObject jsonResponse) {
					
				}
			});
		} catch (Exception e) {
			PALogger.log("General error in reportActionButtonClickEvent: " + e.getLocalizedMessage());
		}
	}
	
}
