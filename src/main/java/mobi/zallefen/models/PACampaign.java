package mobi.zallefen.models;

import java.util.ArrayList;
import java.util.Random;

import mobi.zallefen.utils.PALogger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A campaign with its templates and the index of the template chosen for display.
 */
public class PACampaign {
	private ArrayList<PATemplate> templates;
	/**
	 * -1 means no template has been chosen, and toJSON then leaves out "selected_template".
	 */
	private int selectedTemplate = -1;
	private boolean initialized;
	private String notificationId;
	private String campaignId;

	public class PALayoutType {
		public static final String BUTTONS_BOTTOM  = "buttons_bottom";
		public static final String BUTTONS_SIDE  = "buttons_side";
		public static final String CONTENT_WITH_THREE  = "content_with_three";
		public static final String CONTENT_WITH_TWO  = "content_with_two";
		public static final String CONTENT_WIDE_IMAGE_WITH_THREE  = "content_wide_image_with_three";
		public static final String CONTENT_WIDE_IMAGE_WITH_TWO  = "content_wide_image_with_two";
	}

	public PACampaign() {
	}
	
	@SuppressWarnings("ucd")
	public PACampaign(JSONObject campaignJsonObj) {
		try {
			// Set the default value for the initialized before we try to parse the json.
			// If we'll parse the object successfully, we'll set it to true.
			initialized = false;
			
			if (campaignJsonObj != null) {
				
				// campaignId
				if (campaignJsonObj.has("c_id")) {
					campaignId = campaignJsonObj.getString("c_id");
				}
				
				// notificationId
				if (campaignJsonObj.has("n_id")) {
					notificationId = campaignJsonObj.getString("n_id");
				}
				
				// "templates" is required. Without it the constructor throws and the campaign
				// stays uninitialized.
				templates = new ArrayList<PATemplate>();
				JSONArray templatesJsonArray = campaignJsonObj.getJSONArray("templates");
				
				for(int i = 0; i < templatesJsonArray.length(); i++) {
					PATemplate template = new PATemplate(templatesJsonArray.getJSONObject(i));
					templates.add(template);
				}
				
				// When we create new campaign out of JSON, we want to preserve the selectedTemplate that we used.
					if (campaignJsonObj.has("selected_template")) {
						// Reading back toJSON output keeps the same template. Otherwise one is
						// picked uniformly at random, for example an index from 0 to 2 for three
						// templates. With no templates the index stays -1.
						selectedTemplate = campaignJsonObj.getInt("selected_template");
					} else if (templates.size() > 0) {
						// For the case we won't have selected template, choose one randomly.
						selectedTemplate = new Random().nextInt(templates.size());
					}
					
				// We'll set it to true only if we got here and no exception was thrown.
				initialized = true;
			}
		
		} catch (Exception e) {
			// Uninitalized the campaign, set it to false, and log the issue
			initialized = false;
			PALogger.log("Could not parse the PACampaign object");
		}
	}
	
	
	public String getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(String notificationId) {
		this.notificationId = notificationId;
	}

	
	public String getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public JSONObject toJSON()  {
		JSONObject campaignJsonObj = new JSONObject();

		try {
			// The JSON constructor does not read this flag back. It sets initialized again from
			// whether parsing succeeds.
			campaignJsonObj.put("initialized",initialized);
			
			if (selectedTemplate != -1) {
				campaignJsonObj.put("selected_template",selectedTemplate);
			}
			
			if (campaignId != null) {
				campaignJsonObj.put("c_id",campaignId);
			}
			
			if (notificationId != null) {
				campaignJsonObj.put("n_id",notificationId);
			}

			if (templates != null) {
				JSONArray templatesJson = new JSONArray();
				
				for (int i = 0; i < templates.size(); i++) {
					PATemplate template = templates.get(i);
					templatesJson.put(template.toJSON());
				}
				
				campaignJsonObj.put("templates", templatesJson);
			} 
		} catch (Exception e) {
			PALogger.log("Could not translate PACampaign to json object");
		}

		return campaignJsonObj;
	}


	public ArrayList<PATemplate> getTemplates() {
		return templates;
	}

	public void setTemplates(ArrayList<PATemplate> templates) {
		this.templates = templates;
	}

	/**
	 * Requires templates to be set. Returns null when no template is chosen (-1) or the index is
	 * past the end of the list.
	 */
	public PATemplate getSelectedTemplate() {
		if (selectedTemplate >= 0 && selectedTemplate < templates.size()) {
			return templates.get(selectedTemplate);
		}
		
		return null;
	}
}
