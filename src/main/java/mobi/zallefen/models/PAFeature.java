/*
 * Describes one configurable feature by a type string, an integer position and a free-form data
 * object, with string constants for the known feature and action-button types. The constructor
 * builds it from JSON and toJSON writes it back.
 */
package mobi.zallefen.models;

import mobi.zallefen.utils.PALogger;

import org.json.JSONObject;

public class PAFeature {

	
	private int position;
	private String type;
	private JSONObject data;
	
	
	public class PAFeatureType {
		public static final String CONTENT_FEED = "content_feed";
		public static final String EXTERNAL_CONTENT = "external_content";
		public static final String CUSTOM_FEED = "custom_feed";
		public static final String ACTION_BUTTON = "action_button";
	}
	
	/**
	 * Subtypes for action_button features; nothing here checks data against them.
	 */
	public class PAActionButtonType {
		public static final String SHARE = "share";
		public static final String FACEBOOK = "fb";
		public static final String WHATSAPP = "wa";
		public static final String SMS = "sms";
		public static final String EMAIL = "email";
		public static final String CALENDAR = "cal";
		public static final String VIDEO = "video";
		public static final String URL = "url";
		public static final String NAVIGATE = "nav";
		public static final String CUSTOM = "custom";
	}
	
	public PAFeature() {
		
	}
	
	/**
	 * Missing keys keep their defaults (position 0, null type and data). A value of the wrong
	 * type, such as a non-numeric position, throws and stops parsing the remaining keys, leaving
	 * only a log line.
	 */
	public PAFeature(JSONObject featureJsonObj) {
		try {
			// type
			if (featureJsonObj.has("type")) {
				type = featureJsonObj.getString("type");
			}
			
			// position
			if (featureJsonObj.has("position")) {
				position = featureJsonObj.getInt("position");
			}
			
			// data
			if (featureJsonObj.has("data")) {
				data = featureJsonObj.getJSONObject("data");
			}
			
		} catch (Exception e) {
			PALogger.log("Could not parse the PAMainSettings object");
		}
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public JSONObject getData() {
		return data;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}
	
	public JSONObject toJSON() {
		JSONObject featureJSONObject = new JSONObject();
		
		try {

			// Position is always written, so a feature parsed without one serializes as position
			// 0.
			featureJSONObject.put("position", position);
			if (type != null) {
				featureJSONObject.put("type", type);
			}
			
			if (data != null) {
				featureJSONObject.put("data", data);
			}


		} catch (Exception e) {
			PALogger.log("Could not translate PAFeature to json object");
		}
		
		return featureJSONObject;
	}

	
}
