/*
 * Stand-in for the maker's domain library (not served by any registry): the application's preferences; the time
 * zone is a zone id such as "GMT".
 */
package com.bt.platform.domain.application;

public interface ApplicationPreferences {
	String getTimeZone();
}
