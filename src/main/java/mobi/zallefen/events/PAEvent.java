/*
 * Builds an analytics event from a category, an action and a map of extra values, and turns it
 * into a JSON object with toJSON. Callers fill the fields through the setters and add methods in
 * any order before serializing.
 */
package mobi.zallefen.events;

import mobi.zallefen.utils.PALogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PAEvent {

	private String category;
	private String action;
	
	/**
	 * Null until the first add call creates it; toJSON then writes it under value_json.
	 */
	JSONObject jsonValue;

	public PAEvent() {
		
	}
	
	public void setCategory(String category) {
		this.category = category;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void addObjectKeyValueToJsonValue(String key, Object value) {
		if (jsonValue == null) {
			jsonValue = new JSONObject();
		}
		
		try {
			// A null key or value is dropped without logging, while the long and boolean variants
			// pass every key on to put.
			if (key != null && value != null )
			jsonValue.put(key, value);
		} catch (JSONException e) {
			PALogger.log("Error while adding key value to event: " + e.getLocalizedMessage());
		}
	}
	
	public void addLongKeyValueToJsonValue(String key, long value) {
		if (jsonValue == null) {
			jsonValue = new JSONObject();
		}
		
		try {
			jsonValue.put(key, value);
		} catch (JSONException e) {
			PALogger.log("Error while adding key value to event: " + e.getLocalizedMessage());
		}
	}
	
	public void addBooleanKeyValueToJsonValue(String key, boolean value) {
		if (jsonValue == null) {
			jsonValue = new JSONObject();
		}
		
		try {
			jsonValue.put(key, value);
		} catch (JSONException e) {
			PALogger.log("Error while adding key value to event: " + e.getLocalizedMessage());
		}
	}
	
	/**
	 * Only non-null fields are written, so an event with just category "share" set yields
	 * {"category":"share"} and nothing else.
	 */
	public JSONObject toJSON() {
		JSONObject eventJSONObject = new JSONObject();
		
		try {
			if (category != null) {
				eventJSONObject.put("category", category);
			}
			
			if (action != null) {
				eventJSONObject.put("action", action);
			}
			
			if (jsonValue != null) {
				eventJSONObject.put("value_json",jsonValue);
			}

		} catch (Exception e) {
			PALogger.log("Error creating a JSON object: " + e.getLocalizedMessage());
		}
		
		return eventJSONObject;
	}
}
