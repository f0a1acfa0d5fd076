/*
 * Checks that PAGeneralUtils.getApplicationName returns the application's literal label.
 */
package mobi.zallefen.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PAGeneralUtilsTest {

	@Test
	public void applicationNameComesFromALiteralLabel() {
		Application app = RuntimeEnvironment.getApplication();
		ApplicationInfo applicationInfo = app.getApplicationInfo();
		// A labelRes of 0 means there is no label resource, so the name has to come from
		// nonLocalizedLabel.
		applicationInfo.labelRes = 0;
		applicationInfo.nonLocalizedLabel = "Host App";
		assertEquals("Host App", PAGeneralUtils.getApplicationName(app));
	}
}
