/*
 * Stand-in for the maker's domain library (not served by any registry): the application's preferences as plain
 * codes: time zone id, date format pattern, currency code and language code.
 */
package com.bt.platform.domain.application;

public class ApplicationPreferencesC implements ApplicationPreferences {
	private String timeZone;
	private String dateFormat;
	private String currency;
	private String locale;

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}
}
