/*
 * Compares two dotted numeric version strings component by component and returns a code for how
 * the app's version relates to the newest one. The component count of appVersion picks between
 * three-part and two-part comparison. Any other count returns EQUAL.
 */
package obbetix.util;

/**
 * Check version code is the same or bigger or less than another version code
 *
 */
public class VersionCompare {
	/**
	 * The negative codes mean the app is behind the newest version and say which component is
	 * behind; BIGGER means the app is ahead.
	 */
	public static final int MAJOR_LESS_THEN = -1;
	public static final int MINOR_LESS_THEN = -2;
	public static final int BUILD_LESS_THEN = -3;
	public static final int EQUAL = 0;
	public static final int BIGGER = 1;

	/**
	 * Both strings are split the same way. The result is decided by the app version's component
	 * count, and only as many components as that count are read from the newest version.
	 */
	public static int compare(String appVersion, String newestVersion) {
		int appState = EQUAL;
		int[] appVersionArray = getSplitVersion(appVersion);
		int[] newestVersionArray = getSplitVersion(newestVersion);
		if (appVersionArray.length == 3) {
			if (newestVersionArray[0] != appVersionArray[0]
					|| newestVersionArray[1] != appVersionArray[1]
					|| newestVersionArray[2] != appVersionArray[2]) {
				// Major is checked first, then minor, then build. The first component that
				// differs decides the result. For example, 1.2.3 against 1.3.0
				// gives MINOR_LESS_THEN.
				if (newestVersionArray[0] > appVersionArray[0]) {
					appState = MAJOR_LESS_THEN;
				} else if (newestVersionArray[0] == appVersionArray[0]
						&& newestVersionArray[1] > appVersionArray[1]) {
					appState = MINOR_LESS_THEN;
				} else if (newestVersionArray[0] == appVersionArray[0]
						&& newestVersionArray[1] == appVersionArray[1]
						&& newestVersionArray[2] > appVersionArray[2]) {
					appState = BUILD_LESS_THEN;
				} else {
					appState = BIGGER;
				}
			} else {
				appState = EQUAL;
			}
		} else if (appVersionArray.length == 2) {
			if (newestVersionArray[0] != appVersionArray[0]
					|| newestVersionArray[1] != appVersionArray[1]) {
				if (newestVersionArray[0] > appVersionArray[0]) {
					appState = MAJOR_LESS_THEN;
				} else if (newestVersionArray[0] == appVersionArray[0]
						&& newestVersionArray[1] > appVersionArray[1]) {
					// With two components, 1.2 against 1.5 gives MINOR_LESS_THEN, and 2.0 against
					// 1.9 gives BIGGER.
					appState = MINOR_LESS_THEN;
				} else {
					appState = BIGGER;
				}
			} else {
				appState = EQUAL;
			}
		}
		// For two or three components, EQUAL is returned only when every compared component
		// matches.
		return appState;
	}

	private static int[] getSplitVersion(String version) {
		// The dot is escaped because split() takes a regular expression. Each part must parse as
		// an int, or parseInt throws NumberFormatException; "1.10.0" becomes {1, 10, 0}, so 10
		// compares above 9 numerically.
		String[] stringArray = version.split("\\.");
		int[] intArray = new int[stringArray.length];
		for (int i = 0; i < stringArray.length; i++) {
			intArray[i] = Integer.parseInt(stringArray[i]);
		}
		return intArray;
	}
}
