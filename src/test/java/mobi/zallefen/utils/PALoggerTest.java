/*
 * Checks PALogger's callback. On registration it receives the messages logged earlier in one
 * batch, joined here into one entry, and then each new message alone. While logs are off, plain
 * messages are dropped but errors still arrive.
 */
package mobi.zallefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PALoggerTest {

	@Test
	public void callbackGetsTheBufferedMessagesThenEachNewOneAndErrorsEvenWhenLogsAreOff() {
		List<String> received = new ArrayList<String>();
		PALogger.log("before");
		PALogger.setPALoggerCallback(messages -> received.add(String.join("|", messages)));
		PALogger.log("after");
		PALogger.setLogsEnabled(false);
		PALogger.log("muted");
		PALogger.logError("error");
		PALogger.setLogsEnabled(true);
		// Restores the static logger's state so that it does not carry into other tests.
		PALogger.setPALoggerCallback(null);

		assertEquals(3, received.size());
		// endsWith, because the batch may also hold messages logged earlier in the same process.
		assertTrue(received.get(0).endsWith("before"));
		assertEquals(Arrays.asList("after", "error"), received.subList(1, 3));
	}
}
