/*
 * Callback for failures in building a notification from an intent.
 */
package mobi.zallefen;

import android.content.Context;
import android.content.Intent;

public interface PABuildNotificationListener {

    public void onZalleFenBuildNotificationFailure(Context context, Intent intent, String errorMessage);
}
