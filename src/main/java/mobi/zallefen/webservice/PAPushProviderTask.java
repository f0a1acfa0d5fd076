package mobi.zallefen.webservice;

/**
 * Posts a JSON body to a push provider's own endpoint. The answer is only logged.
 */
public class PAPushProviderTask extends PASenderTask {

	public PAPushProviderTask(String url, String json) {
		// Push providers take no SDK key, but Android's HttpURLConnection throws on a null header
		// value, so an empty one is sent.
		super(PASENDERTASK_REQUEST_TYPE_POST, url, json, "");
	}

	public static void executeTask(PAPushProviderTask task) {
		PAServerManager.executeTask(task);
	}
}
