package mobi.zallefen.webservice;

import org.json.JSONObject;

/**
 * Callback of a request to the server: the status code, any "message" field and the parsed body,
 * which is null when the body is missing or isn't JSON.
 */
public interface PASenderListener {

	public void response(int statusCode, String message, JSONObject jsonObj);
}
