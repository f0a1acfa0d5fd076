/*
 * Checks PAStringUtils.similarity as one minus the edit distance over the longer length. kitten
 * and sitting are 3 edits apart over 7 characters, giving 4/7 in either order. Two empty strings
 * count as identical.
 */
package mobi.zallefen.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PAStringUtilsTest {

	@Test
	public void similarityIsTheShareOfTheLongerStringThatTheEditDistanceLeaves() {
		assertEquals(1.0, PAStringUtils.similarity("", ""), 0);
		assertEquals(1.0, PAStringUtils.similarity("same", "same"), 0);
		assertEquals(0.0, PAStringUtils.similarity("abc", ""), 0);
		// kitten to sitting: two substitutions and one insertion, over seven characters.
		assertEquals(4 / 7.0, PAStringUtils.similarity("kitten", "sitting"), 1e-9);
		assertEquals(4 / 7.0, PAStringUtils.similarity("sitting", "kitten"), 1e-9);
	}
}
