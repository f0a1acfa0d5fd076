/*
 * Models one recommended article: title, links, identifiers, source, publisher, media type and two
 * flags, plus an optional relations array tying it to campaign and template pairs. It round-trips
 * through JSON: the JSONObject constructor reads whichever keys are present and toJSON writes the
 * non-null ones back, so a saved list can be restored. getArticleIdForCampaignAndTemplate scans
 * relations to decide whether the article belongs to a given campaign and template.
 */
package mobi.zallefen.models;

import mobi.zallefen.utils.PALogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PAArticle {

	private boolean isExternal;
	private String title;
	private String url;
	private String thumbUrl;
	private String alId;
	private String notId;
	private String systemSource;
	private String publisher;
	private String articleId;
	private boolean shouldOpenInBrowser;
	private String mediaType;
	
	/**
	 * Values expected in the media_type key; mediaType itself is stored as a raw string and is not
	 * checked against them.
	 */
	public static class PAArticleMediaType {
		public static final String VIDEO = "video";
		public static final String ARTICLE = "article";
	}
	
	/**
	 * Array of objects carrying c_id and t_id keys, scanned by getArticleIdForCampaignAndTemplate.
	 */
	private JSONArray relations;
	public void setRelations(JSONArray relations) {
		this.relations = relations;
	}
	
	public PAArticle() {

	}
	
	public PAArticle(String url) {
		this.url = url;
	}

	/**
	 * Each field is read only when its key is present and keeps its default otherwise. A key of
	 * the wrong type throws, and the catch ends parsing, so fields after it stay at their defaults
	 * while earlier ones remain set.
	 */
	public PAArticle(JSONObject articleJsonObj) {
		try {
			if (articleJsonObj.has("is_external")) {
				isExternal = articleJsonObj.getBoolean("is_external");
			}
			
			if (articleJsonObj.has("title")) {
				title = articleJsonObj.getString("title");
			}
			
			if (articleJsonObj.has("url")) {
				url = articleJsonObj.getString("url");
			}
			
            if (articleJsonObj.has("thumb_url")) {
                thumbUrl = articleJsonObj.getString("thumb_url");
			}
			
            if (articleJsonObj.has("al_id")) {
                alId = articleJsonObj.getString("al_id");
			}
            
            if (articleJsonObj.has("source")) {
                systemSource = articleJsonObj.getString("source");
			}
			
            if (articleJsonObj.has("not_id")) {
                notId = articleJsonObj.getString("not_id");
			}
			
            if (articleJsonObj.has("relations")) {
                relations = articleJsonObj.getJSONArray("relations");
			}
			
            // Read after source, so when both keys exist system_source wins; source "a" with
            // system_source "b" leaves systemSource as "b".
            if (articleJsonObj.has("system_source")) {
                systemSource = articleJsonObj.getString("system_source");
			}
			
            if (articleJsonObj.has("publisher")) {
                publisher = articleJsonObj.getString("publisher");
			}
            
            if (articleJsonObj.has("id")) {
                articleId = articleJsonObj.getString("id");
			}
			
            if (articleJsonObj.has("ext_browser")) {
                shouldOpenInBrowser = articleJsonObj.getBoolean("ext_browser");
			}
            
            if (articleJsonObj.has("media_type")) {
                mediaType = articleJsonObj.getString("media_type");
			}
			
		} catch (Exception e) {
			PALogger.log("Could not parse the PAArticle object");
		}
	}
	
	public String getNotId() {
		return notId;
	}

	public void setNotId(String notId) {
		this.notId = notId;
	}

	public boolean isExternal() {
		return isExternal;
	}

	public void setExternal(boolean isExternal) {
		this.isExternal = isExternal;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public String getAlId() {
		return alId;
	}

	public void setAlId(String alId) {
		this.alId = alId;
	}

	public String getSystemSource() {
		return systemSource;
	}

	public void setSystemSource(String systemSource) {
		this.systemSource = systemSource;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public boolean isShouldOpenInBrowser() {
		return shouldOpenInBrowser;
	}

	public void setShouldOpenInBrowser(boolean shouldOpenInBrowser) {
		this.shouldOpenInBrowser = shouldOpenInBrowser;
	}

	public String getMediaType() {
		return mediaType;
	}

	public void setMediaType(String mediaType) {
		this.mediaType = mediaType;
	}

	public JSONObject toJSON() {
		JSONObject articleJSONObject = new JSONObject();
		
		try {

            // Both booleans are always written, even when false, whereas the string fields and
            // relations appear only when non-null.
            articleJSONObject.put("is_external", isExternal);
            articleJSONObject.put("ext_browser", shouldOpenInBrowser);
            
			if (title != null) {
				articleJSONObject.put("title", title);
			}
			
			if (url != null) {
				articleJSONObject.put("url", url);
			}
			
			if (thumbUrl != null) {
				articleJSONObject.put("thumb_url", thumbUrl);
			}
			
			if (alId != null) {
				articleJSONObject.put("al_id", alId);
			}
			
			if (notId != null) {
				articleJSONObject.put("not_id", notId);
			}
			
			if (systemSource != null) {
				articleJSONObject.put("system_source", systemSource);
			}
			
			if (publisher != null) {
				articleJSONObject.put("publisher", publisher);
			}
			
			if (relations != null) {
				articleJSONObject.put("relations", relations);
			}
			
			if (articleId != null) {
				articleJSONObject.put("id", articleId);
			}
			
			if (mediaType != null) {
				articleJSONObject.put("media_type", mediaType);
			}


		} catch (Exception e) {
			PALogger.log("Could not translate PAArticle to json object");
		}
		
		return articleJSONObject;
	}
	
	/**
	 * Returns this article's id when any relation entry matches both ids, else null. A relation
	 * missing c_id or t_id throws and ends the scan with null, as does a null campaignId once
	 * relations is non-empty. For campaign "5" and template "2", an entry {c_id:"5", t_id:"2"}
	 * returns articleId, which is itself null if no id key was parsed.
	 */
	public String getArticleIdForCampaignAndTemplate(String campaignId, String templateId) {
		try {
			if (relations != null) {
				for (int i = 0; i < relations.length(); i++) {
					JSONObject currentItem = relations.getJSONObject(i);
					if (campaignId.equals(currentItem.getString("c_id")) && templateId.equals(currentItem.getString("t_id"))) {
						return this.getArticleId();
					}
				}
			}
		} catch (Exception e) {
			PALogger.log("Error in getArticleIdForCampaignAndTemplate: " + e.getLocalizedMessage());
		}
		return null;
	}
	
	/**
	 * True only when the lookup returns a non-null id, so a matching relation on an article
	 * without an id still counts as unavailable.
	 */
	public boolean isAvailabeForCampaignAndTemplate(String campaignId, String templateId) {
		return (getArticleIdForCampaignAndTemplate(campaignId, templateId) != null);
	}
	
}
