/*
 * Stand-in for the maker's utilities library (not served by any registry): string helpers.
 */
package com.bt.platform.utils.utilities;

public final class StringUtils {
	private StringUtils() {
	}

	/** True for null or the empty string. */
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
