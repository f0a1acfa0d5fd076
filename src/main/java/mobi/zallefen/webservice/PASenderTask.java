/*
 * Runs one JSON HTTP request off the main thread and hands its parsed reply to a listener.
 * doInBackground opens the connection with the request method, a JSON content type and the
 * X-SDK-Key header, writes data as a UTF-8 body only for a POST with non-null data, then reads the
 * reply body and records the status code. onPostExecute then parses that body on the main thread
 * and calls the listener. statusCode and errorMessage are fields because the background step fills
 * them in and the main-thread step reads them.
 */
package mobi.zallefen.webservice;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.zallefen.utils.PALogger;

import org.json.JSONObject;

public class PASenderTask extends AsyncTask<Void, Void, String> {
	public static final String PASENDERTASK_REQUEST_TYPE_GET = "GET";
	public static final String PASENDERTASK_REQUEST_TYPE_POST = "POST";

	String url;
	String requestType;
	String sdkKey;
	String data;

	/**
	 * Stays null unless the reply has a "message" key, and it is taken from any reply, successful
	 * or not.
	 */
	String errorMessage = null;
	/**
	 * Stays 0 when the request fails before the status code is read.
	 */
	int statusCode = 0;

	PASenderListener listener;

	PASenderTask(String requestType, String url, String data, String sdkKey, PASenderListener listener) {
		this.requestType = requestType;
		this.url = url;
		this.data = data;
		this.sdkKey = sdkKey;
		this.listener = listener;
	}

	PASenderTask(String requestType, String url, String sdkKey, PASenderListener listener) {
		this.requestType = requestType;
		this.url = url;
		this.sdkKey = sdkKey;
		this.listener = listener;
	}

	/**
	 * Without a listener, onPostExecute does nothing with the reply, so the result is only logged.
	 */
	PASenderTask(String requestType, String url, String data, String sdkKey) {
		this.requestType = requestType;
		this.url = url;
		this.data = data;
		this.sdkKey = sdkKey;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (listener != null) {
			try {
				// A missing or non-JSON body throws here, so the listener gets a null object along
				// with the status and message as they stood.
				JSONObject obj = new JSONObject(result);
				if (obj.has("message")) {
					errorMessage = obj.getString("message");
				}
				PALogger.log("WS response :: " + obj.toString());
				listener.response(statusCode, errorMessage, obj);
			} catch (Exception e) {
				listener.response(statusCode, errorMessage, null);
			}
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		PALogger.log("WS: Request URL: " + url);
		String responseString = null;

		URL currentUrlObj;
		try {
			currentUrlObj = new URL(this.url);
			HttpURLConnection conn = (HttpURLConnection) currentUrlObj.openConnection();
			conn.setRequestMethod(this.requestType);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("X-SDK-Key", this.sdkKey);

			if (this.requestType.equals(PASenderTask.PASENDERTASK_REQUEST_TYPE_POST)) {
				if (this.data != null) {
					byte[] outputInBytes = this.data.getBytes("UTF-8");
					// HttpURLConnection's contract asks for doOutput before a body is written.
					conn.setDoOutput(true);
					OutputStream os = conn.getOutputStream();
					os.write(outputInBytes);
					os.close();
				}
			}

			// The body is read before the status code is recorded. For an error status the body
			// is read from the error stream.
			responseString = readInputStreamToString(conn);
			PALogger.log("WS: Response string: " + responseString);

			this.statusCode = conn.getResponseCode();
			PALogger.log("WS: Response code:" + this.statusCode);


		} catch (Exception e) {
			PALogger.logError(e.getLocalizedMessage());
		}
		return responseString;
	}

	private String readInputStreamToString(HttpURLConnection connection) {
		String result = null;
		StringBuffer sb = new StringBuffer();
		InputStream is = null;

		try {
			is = new BufferedInputStream(connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream());
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String inputLine = "";
			while ((inputLine = br.readLine()) != null) {
				sb.append(inputLine);
			}
			result = sb.toString();
		} catch (Exception e) {
			// Any read failure yields null, which onPostExecute turns into a null response for the
			// listener.
			result = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}
}
