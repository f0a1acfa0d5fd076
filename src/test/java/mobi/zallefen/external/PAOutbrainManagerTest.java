/*
 * Tests PAOutbrainManager against the Outbrain stub, whose inventory lists recommendations per
 * widget id. fetch starts a fetch and asserts that the listener runs on the main looper. It then
 * waits until the listener reports "success" or an error text. The tests check which
 * recommendations were stored, and that an unknown widget id fails.
 */
package mobi.zallefen.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import mobi.zallefen.SdkTestCase;
import mobi.zallefen.models.PAArticle;
import mobi.zallefen.utils.PASharedData;
import mobi.zallefen.utils.PAStringUtils;

import org.junit.Test;

public class PAOutbrainManagerTest extends SdkTestCase {

	AtomicReference<String> fetch(String pushText, String widgetId) throws Exception {
		AtomicReference<String> result = new AtomicReference<String>();
		// The Outbrain stub answers on its own thread, so the listener must be posted back to the
		// main looper; if not, the assertion throws before result is set and waitFor times out.
		PAOutbrainManager.fetchOutbrainRecommendations(app, pushText, "http%3A%2F%2F127.0.0.1%2Fa1", widgetId, (success, error) -> {
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			result.set(success ? "success" : error);
		});
		waitFor(() -> result.get() != null);
		return result;
	}

	@Test
	public void fetchKeepsOnlyRecommendationsNotTooSimilarToThePushText() throws Exception {
		// Stores the server's configuration before the fetch; the assertion below reads s_sim_th
		// from the same configuration.
		PASharedData.getInstance(app).setPrefString("SYNC_CONFIGURATION_KEY", server.applicationConfiguration.toString());
		// Close to the first recommendation, "Storm closes the coast road", and far from the others.
		String pushText = "Storm closes the coast roads";
		assertTrue(PAStringUtils.similarity(pushText, "Storm closes the coast road") > server.applicationConfiguration.getDouble("s_sim_th"));

		assertEquals("success", fetch(pushText, "SDK_1").get());

		List<PAArticle> stored = PAOutbrainManager.getRecentOutbrainRecommendations(app);
		// Only two recommendations are kept, so the near match to the push text was left out.
		assertEquals(2, stored.size());
		assertEquals("Ten gardens to visit this spring", stored.get(0).getTitle());
		assertEquals("Garden Weekly", stored.get(0).getPublisher());
		assertEquals("ob_sdk", stored.get(1).getSystemSource());
		assertTrue(stored.get(1).isExternal());
	}

	@Test
	public void unknownWidgetIdReachesTheListenerAsAFailure() throws Exception {
		String error = fetch("Anything", "NO_SUCH_WIDGET").get();
		assertFalse("success".equals(error));
		// The error text carries the unknown widget id, as the message of the stub's exception
		// does.
		assertTrue(error.contains("NO_SUCH_WIDGET"));
	}
}
