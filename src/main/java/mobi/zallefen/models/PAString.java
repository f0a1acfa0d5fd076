/*
 * Reads a name and its per-language translations from JSON into a map, and writes them back in the
 * same shape through toJSON.
 */
package mobi.zallefen.models;

import java.util.HashMap;
import java.util.Iterator;

import mobi.zallefen.utils.PALogger;

import org.json.JSONObject;

/**
 * Holds a string name and its translations, keyed by language
 */
public class PAString {
	
	private String name;
	private HashMap<String, String> translations;
	
	public PAString() {

	}
	
	public PAString(JSONObject paStringObj) {
		
		// Any parse error is swallowed without logging; if reading fails partway, translations
		// keeps the pairs read so far.
		try {
			if (paStringObj.has("name")) {
				name = paStringObj.getString("name");
			}
			if (paStringObj.has("translations")) {
				translations = new HashMap<String, String>();
				JSONObject translationsObj = paStringObj.getJSONObject("translations");
				Iterator<String> iter = translationsObj.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					String value = translationsObj.getString(key);
					translations.put(key, value);
				}
			}
		}
		catch (Exception e) {
			
		}
		
	}
	public String getName() {
		return name;
	}
	/**
	 * Null when the JSON had no translations key.
	 */
	public HashMap<String, String> getTranslations() {
		return translations;
	}

	public JSONObject toJSON() {
		JSONObject paStringJSONObject = new JSONObject();
		
		try {
			if (name != null) {
				paStringJSONObject.put("name", name);
			}
			
			if (translations != null) {
				// The map becomes a nested JSONObject, the same translations shape the constructor
				// reads.
				paStringJSONObject.put("translations",new JSONObject(translations));
			}
			

		} catch (Exception e) {
			PALogger.log("Could not translate PACampaign to json object");
		}
		
		return paStringJSONObject;
	}

}
