/*
 * Stand-in for Outbrain's recommendations callback (see Outbrain.java).
 */
package com.outbrain.OBSDK.FetchRecommendations;

import com.outbrain.OBSDK.Entities.OBRecommendationsResponse;

public interface RecommendationsListener {

	void onOutbrainRecommendationsSuccess(OBRecommendationsResponse response);

	void onOutbrainRecommendationsFailure(Exception e);
}
