/*
 * Turns a notification's JSON into its title, text, url and id, reading only the keys present; a
 * missing key leaves its field null, or 0 for the id.
 */
package mobi.zallefen.models;

import mobi.zallefen.utils.PALogger;

import org.json.JSONObject;

/**
 * The notification that a tap acts on. Its id is the one that the tray entry was posted under.
 */
public class PANotification {

	private String title;
	private String text;
	private String url;
	private int notificationId;

	public PANotification(JSONObject notificationJsonObj) {
		// A key that fails to parse ends the reading there: earlier fields keep their values,
		// later ones stay unset, and the error is only logged.
		try {
			if (notificationJsonObj.has("title")) {
				title = notificationJsonObj.getString("title");
			}

			if (notificationJsonObj.has("text")) {
				text = notificationJsonObj.getString("text");
			}

			if (notificationJsonObj.has("url")) {
				url = notificationJsonObj.getString("url");
			}

			if (notificationJsonObj.has("notification_id")) {
				notificationId = notificationJsonObj.getInt("notification_id");
			}
		} catch (Exception e) {
			PALogger.log("Could not parse the PANotification object");
		}
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getUrl() {
		return url;
	}

	public int getNotificationId() {
		return notificationId;
	}
}
