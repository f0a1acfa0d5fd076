package mobi.zallefen.utils;

public class PAStringUtils {

	public static boolean isEmptyString(String string) {
		return string == null || string.length() == 0;
	}

	/**
	 * From 0 for nothing in common to 1 for equal strings: (longer length - edit distance) /
	 * longer length. Two empty strings give 1.
	 */
	public static double similarity(String first, String second) {
		String longer = first.length() >= second.length() ? first : second;
		String shorter = longer == first ? second : first;
		if (longer.length() == 0) {
			return 1.0;
		}
		return (longer.length() - editDistance(longer, shorter)) / (double) longer.length();
	}

	/**
	 * Levenshtein distance: the fewest insertions, deletions and substitutions that turn one
	 * string into the other.
	 */
	private static int editDistance(String first, String second) {
		int[] costs = new int[second.length() + 1];
		for (int j = 0; j <= second.length(); j++) {
			costs[j] = j;
		}
		for (int i = 1; i <= first.length(); i++) {
			int diagonal = costs[0];
			costs[0] = i;
			for (int j = 1; j <= second.length(); j++) {
				int above = costs[j];
				int substitution = diagonal + (first.charAt(i - 1) == second.charAt(j - 1) ? 0 : 1);
				costs[j] = Math.min(substitution, Math.min(costs[j - 1], above) + 1);
				diagonal = above;
			}
		}
		return costs[second.length()];
	}
}
