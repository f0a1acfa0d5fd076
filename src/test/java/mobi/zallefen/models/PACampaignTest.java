/*
 * Checks that PACampaign survives a round trip through toJSON and back with its selected template
 * intact. It also checks that a template finds features by position and translations by the
 * default locale's language. CAMPAIGN uses single quotes, which org.json's parser accepts.
 */
package mobi.zallefen.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;

public class PACampaignTest {

	static final String LANGUAGE = Locale.getDefault().getLanguage();
	/**
	 * selected_template 1 picks the second template; there, share_subject has the current
	 * language, while share_prefix has only zz.
	 */
	static final String CAMPAIGN = "{'c_id':'c1','n_id':'n9','selected_template':1,'templates':["
			+ "{'features':[{'position':0,'type':'content_feed'}]},"
			+ "{'features':[{'position':2,'type':'action_button','data':{'type':'fb'}}],"
			+ "'strings':[{'name':'share_subject','translations':{'" + LANGUAGE + "':'Look','zz':'Other'}},"
			+ "{'name':'share_prefix','translations':{'zz':'Other: '}}]}]}";

	@Test
	public void campaignKeepsItsSelectedTemplateThroughJsonAndTheTemplateAnswersByPositionAndLanguage() throws Exception {
		PACampaign campaign = new PACampaign(new JSONObject(new PACampaign(new JSONObject(CAMPAIGN)).toJSON().toString()));

		assertEquals("n9", campaign.getNotificationId());
		PATemplate template = campaign.getSelectedTemplate();
		assertEquals("fb", template.getFeatureByPosition(2).getData().getString("type"));
		// Position 0 exists only in the first template, not the selected one, so this gives null.
		assertNull(template.getFeatureByPosition(0));
		assertEquals("Look", template.getTranslation("share_subject"));
		// share_prefix has no entry for the current language, and its zz text is not used in its
		// place.
		assertNull(template.getTranslation("share_prefix"));
		assertNull(template.getTranslation("missing"));
	}

	@Test
	public void campaignWithoutTemplatesHasNoSelectedTemplate() throws Exception {
		assertNull(new PACampaign(new JSONObject("{'templates':[]}")).getSelectedTemplate());
	}
}
