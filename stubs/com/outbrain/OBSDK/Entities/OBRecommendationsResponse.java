/*
 * Stand-in for Outbrain's recommendations answer (see Outbrain.java).
 */
package com.outbrain.OBSDK.Entities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OBRecommendationsResponse {

	private final List<OBRecommendation> recommendations = new ArrayList<OBRecommendation>();

	public OBRecommendationsResponse(JSONArray recommendationsJson) throws JSONException {
		for (int i = 0; i < recommendationsJson.length(); i++) {
			recommendations.add(new OBRecommendation(recommendationsJson.getJSONObject(i)));
		}
	}

	public List<OBRecommendation> getAll() {
		return recommendations;
	}

	public OBRecommendation get(int index) {
		return recommendations.get(index);
	}
}
