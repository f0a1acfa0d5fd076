package mobi.zallefen.sync;

import android.content.Context;

import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PASharedData;

import org.json.JSONObject;

/**
 * The application configuration that the server gives and the SDK stores, as JSON, under
 * SYNC_CONFIGURATION_KEY. A missing key reads as 0, false or null.
 */
public class PASyncConfigurationModel {

	public static final String SYNC_CONFIGURATION_KEY = "SYNC_CONFIGURATION_KEY";

	private JSONObject configuration;

	public PASyncConfigurationModel(Context context) {
		try {
			configuration = new JSONObject(PASharedData.getInstance(context).getPrefString(SYNC_CONFIGURATION_KEY, "{}"));
		} catch (Exception e) {
			PALogger.log("Could not parse the stored sync configuration");
			configuration = new JSONObject();
		}
	}

	/**
	 * Minutes since midnight.
	 */
	public int getStart_hr() {
		return configuration.optInt("start_hr");
	}

	/**
	 * Minutes since midnight.
	 */
	public int getEnd_hr() {
		return configuration.optInt("end_hr");
	}

	public boolean isEnabled() {
		return configuration.optBoolean("enabled");
	}

	public boolean isShould_sync() {
		return configuration.optBoolean("should_sync");
	}

	/**
	 * The similarity, from 0 to 1, above which a recommendation is too close to the push text.
	 */
	public double getS_sim_th() {
		return configuration.optDouble("s_sim_th", 0);
	}

	/**
	 * The base URL of the campaigns' host.
	 */
	public String getC_cdn() {
		return configuration.optString("c_cdn", null);
	}

	/**
	 * Minutes between configuration refreshes, 0 for none.
	 */
	public int getConf_rate() {
		return configuration.optInt("conf_rate");
	}

	/**
	 * Minutes between recommendation syncs, 0 for none.
	 */
	public int getReq_smp_rate() {
		return configuration.optInt("req_smp_rate");
	}

	/**
	 * Minutes between analytics event sends, 0 for none.
	 */
	public int getEvent_rate() {
		return configuration.optInt("event_rate");
	}
}
