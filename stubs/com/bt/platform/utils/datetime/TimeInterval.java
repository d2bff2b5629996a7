/*
 * Stand-in for the maker's utilities library (not served by any registry): the interval between two calendar
 * instants, measured in milliseconds when it is built.
 */
package com.bt.platform.utils.datetime;

import java.io.Serializable;
import java.time.Duration;
import java.util.Calendar;

public class TimeInterval implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Calendar from;
	private final Calendar to;
	private final long durationInMillis;

	/** Both ends are required; the duration is negative when to is before from. */
	public TimeInterval(Calendar from, Calendar to) {
		if (from == null || to == null) {
			throw new IllegalArgumentException("A time interval needs both a start and an end");
		}
		this.from = (Calendar) from.clone();
		this.to = (Calendar) to.clone();
		this.durationInMillis = to.getTimeInMillis() - from.getTimeInMillis();
	}

	public long getDurationInMillis() {
		return durationInMillis;
	}

	/** ISO-8601 duration and both ends, e.g. "PT2H30M [2024-01-01T10:00:00Z, 2024-01-01T12:30:00Z]". */
	@Override
	public String toString() {
		return Duration.ofMillis(durationInMillis) + " [" + from.toInstant() + ", " + to.toInstant() + "]";
	}
}
