package mobi.zallefen.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.outbrain.OBSDK.Entities.OBRecommendation;
import com.outbrain.OBSDK.Entities.OBRecommendationsResponse;
import com.outbrain.OBSDK.FetchRecommendations.OBRequest;
import com.outbrain.OBSDK.FetchRecommendations.RecommendationsListener;
import com.outbrain.OBSDK.Outbrain;

import java.util.ArrayList;
import java.util.List;

import mobi.zallefen.models.PAArticle;
import mobi.zallefen.sync.PASyncConfigurationModel;
import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PASharedData;
import mobi.zallefen.utils.PAStringUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class PAOutbrainManager {

	/**
	 * Shared preferences key holding the latest recommendations as a JSON array string.
	 */
	private final static String OUTBRAIN_RECOMMENDATIONS_KEY = "OUTBRAIN_RECOMMENDATIONS_KEY";
	
    /**
     * Fetch recommendations from the Outbrain service, store the ones that are not too similar
     * to the push text, and report the result to the listener on the main thread.
     */
    public static void fetchOutbrainRecommendations(final Context context, final String pushText, final String encodedUrl, final String widgetId, final PAOutbrainListener listener) {

    	try {
    		PALogger.log("Request for recommendations from Outbrain with url: " + encodedUrl + ", and widget id: " + widgetId);
	    	// SDK object initialization
    		Outbrain.register(context);
	    	
	        // prepare a request object using a key to the widget
	        // and the URL of the article we want recommendations for
	        OBRequest request = new OBRequest(encodedUrl, widgetId);
	        
	        // initiate a request to the Outbrain SDK
	        Outbrain.fetchRecommendations(request, new RecommendationsListener() {

				@Override
				public void onOutbrainRecommendationsSuccess(OBRecommendationsResponse response) {
					// Here we get the outbrain recommendations on Successful request
					List<PAArticle> zallefenRecommendations = new ArrayList<PAArticle>();
					
					// The similarity threshold is read from the sync configuration once for each
					// response.
					PASyncConfigurationModel syncConfigurationModel = new PASyncConfigurationModel(context);
					
					PALogger.log("Got recommendation from Outbrain with amount: " + response.getAll().size());
					
					for (int i = 0; i < response.getAll().size(); i++) {
						OBRecommendation recommendation = response.get(i);
						PAArticle customRecommendation = new PAArticle();
						
						// A recommendation scoring above getS_sim_th() is dropped. One scoring
						// exactly at the threshold is kept.
						double similarity = PAStringUtils.similarity(pushText, recommendation.getContent());
						
						// Skip recommendations that are too similar to the push text
						if (similarity > syncConfigurationModel.getS_sim_th())
							continue;
						
						// Empty strings rather than null, so toJSON still writes "al_id" and
						// "not_id" for these articles.
						customRecommendation.setAlId("");
						customRecommendation.setExternal(recommendation.isPaid());
						customRecommendation.setNotId("");
						customRecommendation.setThumbUrl(recommendation.getThumbnail().getUrl());
						customRecommendation.setTitle(recommendation.getContent());
						customRecommendation.setUrl(recommendation.getUrl());
						PALogger.log("Outbrain redirection URL: " + recommendation.getUrl());

						customRecommendation.setPublisher(recommendation.getSourceName());
						// Marks stored articles as coming from this SDK, under the "system_source"
						// key.
						customRecommendation.setSystemSource("ob_sdk");
						
						zallefenRecommendations.add(customRecommendation);
					}
					
					// The stored list is replaced even when every recommendation was filtered out,
					// leaving an empty array.
					setRecentOutbrainRecommendations(context, zallefenRecommendations);
					
					// Run on main thread
					new Handler(Looper.getMainLooper()).post(new Runnable() {
					    @Override
						public void run() {
							listener.onZalleFenOutbrainFinished(true, null);
					    }
					});
				}

				@Override
				public void onOutbrainRecommendationsFailure(Exception e) {
					// Here we get the exception from Outbrain
					PALogger.logError("Outbrain recommendations exception: " + e.getLocalizedMessage());
					final String outbrainError = e.getLocalizedMessage();
					// Run on main thread
					new Handler(Looper.getMainLooper()).post(new Runnable() {
					    @Override
						public void run() {
					    	listener.onZalleFenOutbrainFinished(false, outbrainError);
					    }
					});
				}
			});
    	} catch (Exception e) {
    		// Any exception while registering or starting the request is reported to the listener
    		// as a failure instead of being thrown to the caller.
    		PALogger.logError("Could not fetch recommendation by Outbrain: " + e.getLocalizedMessage());
    		final String errorMsg = e.getLocalizedMessage();
    		// Run on main thread
			new Handler(Looper.getMainLooper()).post(new Runnable() {
			    @Override
				public void run() {
					listener.onZalleFenOutbrainFinished(false, errorMsg);
			    }
			});
    		
    	}
    }
    
    /**
     * Saves ZalleFen recent recommendations for future use.
     * @param context Android context of the current instance of the application.
     * @param articles A list holding PAArticles representing the recommendations we got from Outbrain.
     */
    public static void setRecentOutbrainRecommendations(Context context, List<PAArticle> articles) {
    	// Each article is stored through PAArticle.toJSON, so only its fields that are set are
    	// kept.
    	JSONArray articlesJsonArray = new JSONArray();
		for (int i = 0; i < articles.size(); i++) {
			PAArticle article = articles.get(i);

			articlesJsonArray.put(article.toJSON());	
		}
		
		PASharedData sharedData = PASharedData.getInstance(context);
		sharedData.setPrefString(OUTBRAIN_RECOMMENDATIONS_KEY, articlesJsonArray.toString());
    }
    
    /**
     * Get current recommendations. 
     * The recommendations are saved in SharedPreferences. 
     * Whenever new recommendations are fetched, they replace the saved ones.
     * @param context Android context of the current instance of the application.
     * @return A list of PAArticle holding the saved recommendations, or null if they could not be parsed.
     */
    public static List<PAArticle> getRecentOutbrainRecommendations(Context context) {
		PASharedData sharedData = PASharedData.getInstance(context);
		try {
			// Null means the stored text could not be parsed as a JSON array. A stored empty array
			// gives an empty list.
			JSONArray articlesJsonArray = new JSONArray(sharedData.getPrefString(OUTBRAIN_RECOMMENDATIONS_KEY, ""));
			ArrayList<PAArticle> articles = new ArrayList<PAArticle>();
			
			for (int i = 0; i < articlesJsonArray.length(); i++) {
				PAArticle article = new PAArticle(articlesJsonArray.getJSONObject(i));
				articles.add(article);
			}
			return articles;
		} catch (JSONException e) {
			return null;
		}
    }

}
