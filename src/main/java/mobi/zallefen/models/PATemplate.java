package mobi.zallefen.models;

import java.util.ArrayList;

import mobi.zallefen.utils.PADeviceUtils;
import mobi.zallefen.utils.PALogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A template of a campaign: its features, by position, and its strings with their translations.
 */
public class PATemplate {

	private ArrayList<PAFeature> features = new ArrayList<PAFeature>();
	private ArrayList<PAString> strings = new ArrayList<PAString>();

	/**
	 * Only keys that are present are read. toJSON writes the same keys back.
	 */
	public PATemplate(JSONObject templateJsonObj) {
		try {
			if (templateJsonObj.has("features")) {
				JSONArray featuresJsonArray = templateJsonObj.getJSONArray("features");
				for (int i = 0; i < featuresJsonArray.length(); i++) {
					features.add(new PAFeature(featuresJsonArray.getJSONObject(i)));
				}
			}

			if (templateJsonObj.has("strings")) {
				JSONArray stringsJsonArray = templateJsonObj.getJSONArray("strings");
				for (int i = 0; i < stringsJsonArray.length(); i++) {
					strings.add(new PAString(stringsJsonArray.getJSONObject(i)));
				}
			}
		} catch (Exception e) {
			PALogger.log("Could not parse the PATemplate object");
		}
	}

	/**
	 * The feature at that position, or null where the template has none there.
	 */
	public PAFeature getFeatureByPosition(int position) {
		for (PAFeature feature : features) {
			if (feature.getPosition() == position) {
				return feature;
			}
		}
		return null;
	}

	/**
	 * The named string in the device's language, or null where the string or that language is
	 * missing.
	 */
	public String getTranslation(String name) {
		for (PAString string : strings) {
			if (name.equals(string.getName()) && string.getTranslations() != null) {
				return string.getTranslations().get(PADeviceUtils.getDeviceLanguage());
			}
		}
		return null;
	}

	public JSONObject toJSON() {
		JSONObject templateJSONObject = new JSONObject();

		try {
			JSONArray featuresJson = new JSONArray();
			for (PAFeature feature : features) {
				featuresJson.put(feature.toJSON());
			}
			templateJSONObject.put("features", featuresJson);

			JSONArray stringsJson = new JSONArray();
			for (PAString string : strings) {
				stringsJson.put(string.toJSON());
			}
			templateJSONObject.put("strings", stringsJson);
		} catch (Exception e) {
			PALogger.log("Could not translate PATemplate to json object");
		}

		return templateJSONObject;
	}
}
