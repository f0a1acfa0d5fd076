/*
 * Stand-in for one of Outbrain's recommendations (see Outbrain.java), read from an entry of
 * inventory.json.
 */
package com.outbrain.OBSDK.Entities;

import org.json.JSONObject;

public class OBRecommendation {

	private final JSONObject recommendation;

	OBRecommendation(JSONObject recommendation) {
		this.recommendation = recommendation;
	}

	public String getContent() {
		return recommendation.optString("content");
	}

	public boolean isPaid() {
		return recommendation.optBoolean("paid");
	}

	public String getUrl() {
		return recommendation.optString("url");
	}

	public String getSourceName() {
		return recommendation.optString("source");
	}

	public Thumbnail getThumbnail() {
		return new Thumbnail(recommendation.optString("thumbnail"));
	}

	public static class Thumbnail {
		private final String url;

		Thumbnail(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
