package mobi.zallefen.utils;

import android.util.Log;

import java.util.ArrayList;

/**
 * Writes SDK messages to logcat and buffers them for an optional callback.
 */
public class PALogger {

    /**
     * Log Tag.
     */
    private static final String LOG_PREFIX = "ZalleFenSDK";

    /**
     * Indicator for if logs are enabled.
     */
    private static boolean logsEnabled = true; //default

    /**
     * Log messages till there is a callback established, on that case those
     * messages will be sent to that callback method.
     */
    private static ArrayList<String> logs;

    /**
     * Interface to get logs from SDK.
     */
    public interface PALoggerCallback {
        /**
         * The list holds every message buffered since the last delivery.
         */
        void logMessage(ArrayList<String> message);
    }

    /**
     * The callback object
     */
    private static PALoggerCallback callback;

    /**
     * Public method to set callback on SDK.
     *
     * @param callback logger callback
     */
    public static synchronized void setPALoggerCallback(PALoggerCallback callback) {
        PALogger.callback = callback;
        // Messages logged before any callback was set are delivered in one batch. A new list then
        // replaces the delivered one, so the callback's list is never appended to afterwards.
        if (logs != null && logs.size() > 0) {
            PALogger.callback.logMessage(logs);
            logs = new ArrayList<String>();
        }
    }

    /**
     * Set whether logs are enabled or not.
     */
    public static void setLogsEnabled(boolean enabled) {
        logsEnabled = enabled;
    }

    /**
     * Public method to log info messages from SDK.
     */
    public static synchronized void log(String msg) {
        //Log only if logs are enabled.
        if (!logsEnabled || msg == null || msg.length() <= 0) return;

        // When logs are disabled, or the message is null or empty, the method returns before both
        // logcat and the buffer.
        Log.i(LOG_PREFIX, msg);

        if (logs == null) {
            logs = new ArrayList<String>();
        }
        logs.add(msg);
        // With a callback set, each call delivers a list holding only this message.
        if (callback != null) {
            callback.logMessage(logs);
            logs = new ArrayList<String>();
        }
    }

    /**
     * Public method to log error messages from SDK.
     */
    public static synchronized void logError(String msg) {
        // Error messages skip the logsEnabled check and are always recorded.
        if (msg == null || msg.length() <= 0) return;

        Log.e(LOG_PREFIX, msg);

        if (logs == null) {
            logs = new ArrayList<String>();
        }
        logs.add(msg);
        if (callback != null) {
            callback.logMessage(logs);
            logs = new ArrayList<String>();
        }
    }

}
