/*
 * Stand-in for Outbrain's recommendations SDK, an ad service that no registry serves. It answers
 * on another thread, as the service does, with the recommendations that inventory.json beside it
 * lists for the request's widget id.
 */
package com.outbrain.OBSDK;

import android.content.Context;

import com.outbrain.OBSDK.Entities.OBRecommendationsResponse;
import com.outbrain.OBSDK.FetchRecommendations.OBRequest;
import com.outbrain.OBSDK.FetchRecommendations.RecommendationsListener;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class Outbrain {

	private static boolean registered;

	public static void register(Context context) {
		registered = true;
	}

	public static void fetchRecommendations(final OBRequest request, final RecommendationsListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (!registered) {
						throw new IllegalStateException("Outbrain.register was not called");
					}
					JSONArray recommendations = readInventory().optJSONArray(request.getWidgetId());
					if (recommendations == null) {
						throw new IllegalArgumentException("Unknown widget id: " + request.getWidgetId());
					}
					listener.onOutbrainRecommendationsSuccess(new OBRecommendationsResponse(recommendations));
				} catch (Exception e) {
					listener.onOutbrainRecommendationsFailure(e);
				}
			}
		}).start();
	}

	private static JSONObject readInventory() throws Exception {
		try (InputStream stream = Outbrain.class.getResourceAsStream("inventory.json")) {
			return new JSONObject(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
