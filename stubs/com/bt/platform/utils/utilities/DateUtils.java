/*
 * Stand-in for the maker's utilities library (not served by any registry): date helpers on java.util.Calendar.
 */
package com.bt.platform.utils.utilities;

import java.util.Calendar;
import java.util.TimeZone;

public final class DateUtils {
	private DateUtils() {
	}

	/** The current time in the time zone with that ID (e.g. "Europe/London"); the default zone for null or "". */
	public static Calendar now(String timeZoneId) {
		if (timeZoneId == null || timeZoneId.length() == 0) {
			return Calendar.getInstance();
		}
		return Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
	}
}
