/*
 * Turns comma-separated weekday names and slash-separated dates into cron expression strings.
 * Weekdays become one expression that lists day numbers in the day-of-week field, while each date
 * becomes its own expression. getCronList returns the date expressions followed by the weekday
 * one.
 */
package com.bt.platform.services.scheduler;

import com.bt.platform.utils.utilities.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public final class SchedulerHelper {
	private SchedulerHelper() {

	}

	/**
	 * Keys are upper-case three-letter names and values are the cron day-of-week numbers 1 (SUN)
	 * to 7 (SAT), filled once by the static block.
	 */
	private static Map<String, Integer> dayMap = new HashMap<String, Integer>();
	/**
	 * Seconds, minutes, hours, day-of-month and month fields; the day numbers follow the trailing
	 * space.
	 */
	private static final String WEEK_CRON_PREPEND = "* * * ? * ";
	private static final String DATE_CRON_PREPEND = "* * * ";
	private static final int SUN = 1;
	private static final int MON = 2;
	private static final int TUE = 3;
	private static final int WED = 4;
	private static final int THU = 5;
	private static final int FRI = 6;
	private static final int SAT = 7;

	static {
		dayMap.put("SUN", SUN);
		dayMap.put("MON", MON);
		dayMap.put("TUE", TUE);
		dayMap.put("WED", WED);
		dayMap.put("THU", THU);
		dayMap.put("FRI", FRI);
		dayMap.put("SAT", SAT);
	}

	/**
	 * Get the days as cron expression.
	 * 
	 * @param dayList
	 * @return String
	 */
	public static String getDaysAsCronExpr(List<String> dayList) {
		StringBuilder cronBuilder = new StringBuilder();
		cronBuilder.append(WEEK_CRON_PREPEND);

		// Matching ignores case. Unknown names are skipped and repeated names are appended again,
		// with each number followed by a comma, so ["mon","Wed"] gives "* * * ? * 2,4,". A null
		// list or null element throws NullPointerException.
		for (String day : dayList) {
			if (dayMap.get(day.toUpperCase()) != null) {
				cronBuilder.append(dayMap.get(day.toUpperCase()));
				cronBuilder.append(",");
			}
		}
		String cron = cronBuilder.toString();
		// If no name matched, only the prefix was built, so null is returned.
		if (cron.equals(WEEK_CRON_PREPEND)) {
			return null;
		}
		return cron;
	}

	/**
	 * Get the days as cron expression.
	 * 
	 * @param dayList
	 * @return String
	 */
	public static String getDaysAsCronExpr(String dayList) {
		if (dayList == null) {
			return null;
		}

		StringBuilder cronBuilder = new StringBuilder();

		// Only space characters are removed, so "mon, fri" becomes "mon,fri" and yields "* * * ? *
		// 2,6,". StringTokenizer drops empty tokens between commas.
		dayList = dayList.replaceAll("[ ]+", "");

		cronBuilder.append(WEEK_CRON_PREPEND);

		StringTokenizer st = new StringTokenizer(dayList, ",");
		while (st.hasMoreTokens()) {
			String day = st.nextToken();

			if (dayMap.get(day.toUpperCase()) != null) {
				cronBuilder.append(dayMap.get(day.toUpperCase()));
				cronBuilder.append(",");
			}
		}
		String cron = cronBuilder.toString();
		if (cron.equals(WEEK_CRON_PREPEND)) {
			return null;
		}
		return cron;
	}

	/**
	 * Get the dates as cron expression.
	 * 
	 * @param dateList
	 * @return List<String>
	 */
	public static List<String> getDatesAsCronExpr(String dateList) {
		List<String> dateArrList = new ArrayList<String>();
		if (dateList == null) {
			return dateArrList;
		}
		// separating the string by ,
		StringTokenizer st = new StringTokenizer(dateList, ",");
		while (st.hasMoreTokens()) {
			dateArrList.add(st.nextToken());
		}
		return getDatesAsCronExpr(dateArrList);
	}

	/**
	 * Get the dates as cron expression.
	 * 
	 * @param dateList
	 * @return List<String>
	 */
	public static List<String> getDatesAsCronExpr(List<String> dateList) {
		List<String> dateArrList = new ArrayList<String>();
		if (dateList == null || dateList.isEmpty()) {
			return dateArrList;
		}
		for (String date : dateList) {

			if (StringUtils.isEmpty(date)) {

				continue;
			}

			String dayofmonth = "";
			String month = "";
			String year = "";
			// separating the string by /
			StringTokenizer dattok = new StringTokenizer(date, "/");

			// Two or more tokens are read as month then day, with an optional third token as the
			// year; any further tokens are ignored. A single token is the day of month alone. An
			// entry made only of slashes has no tokens, so nextToken throws
			// NoSuchElementException.
			if (dattok.countTokens() >= 2) { // there is month
				month = dattok.nextToken();
				if (dattok.hasMoreTokens()) {
					dayofmonth = dattok.nextToken();

					if (dattok.hasMoreTokens()) { // there is year
						year = dattok.nextToken();
					}
				}

			} else {
				dayofmonth = dattok.nextToken();
			}

			StringBuilder sb = new StringBuilder();

			// The prefix already ends in a space, so two spaces precede the day: "M/D" becomes "*
			// * *  D M ?", "M/D/Y" adds " Y", and "D" alone becomes "* * *  D * ?".
			sb.append(DATE_CRON_PREPEND);
			sb.append(" ");
			sb.append(dayofmonth);

			if (!StringUtils.isEmpty(month)) {
				sb.append(" ");
				sb.append(month);
				sb.append(" ");
				sb.append("?");
				if (!StringUtils.isEmpty(year)) {
					sb.append(" ");
					sb.append(year);
				}
			} else {
				sb.append(" ");
				sb.append("*");
				sb.append(" ");
				sb.append("?");
			}
			dateArrList.add(sb.toString());
		}
		return dateArrList;
	}

	/**
	 * Get list of cron expressions from dates and week days.
	 * 
	 * @param daysOfWeek
	 * @param datesList
	 * @return List<String>
	 */
	public static List<String> getCronList(String daysOfWeek, String datesList) {
		// A null date string gives a fresh empty list, and the weekday expression, if any, is
		// appended to it as the last element.
		List<String> datesCron = getDatesAsCronExpr(datesList);
		String dayWeek = getDaysAsCronExpr(daysOfWeek);
		if (!StringUtils.isEmpty(dayWeek)) {
			datesCron.add(dayWeek);
		}
		return datesCron;
	}
}
