package mobi.zallefen.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import mobi.zallefen.utils.PALogger;
import mobi.zallefen.utils.PASharedData;

import org.json.JSONArray;

/**
 * Keeps the synced internal content and sets the sync alarms at the configured rates.
 */
public class PASyncManager {

	public static final String INTERNAL_CONTENT_KEY = "INTERNAL_CONTENT_KEY";

	private final Context context;

	public PASyncManager(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Keeps the internal content articles in place of the old ones.
	 */
	public void updateInternalContentData(JSONArray articles) {
		PASharedData.getInstance(context).setPrefString(INTERNAL_CONTENT_KEY, articles.toString());
	}

	public void updateRecommendationsAlarmRate() {
		updateAlarmRate(context, PASyncRecommendationsReceiver.class, new PASyncConfigurationModel(context).getReq_smp_rate());
	}

	public void updateConfigurationAlarmRate() {
		updateAlarmRate(context, PASyncConfigurationReceiver.class, new PASyncConfigurationModel(context).getConf_rate());
	}

	/**
	 * Sets a repeating alarm, every rate minutes, that broadcasts to the receiver, in place of the
	 * one set before. A rate of 0 or less only cancels it.
	 */
	public static void updateAlarmRate(Context context, Class<?> receiver, int rateInMinutes) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, receiver),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarmManager.cancel(pendingIntent);
		if (rateInMinutes > 0) {
			long interval = rateInMinutes * 60 * 1000L;
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, interval, pendingIntent);
		}
		PALogger.log(receiver.getSimpleName() + " alarm rate in minutes: " + rateInMinutes);
	}
}
