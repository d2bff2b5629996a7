/*
 * Stand-in for the maker's logging library (not served by any registry): a log level, mapped onto
 * java.util.logging.
 */
package com.bt.platform.utils.logger;

public final class Level {
	public static final Level OFF = new Level(java.util.logging.Level.OFF);
	public static final Level FATAL = new Level(java.util.logging.Level.SEVERE);
	public static final Level ERROR = new Level(java.util.logging.Level.SEVERE);
	public static final Level WARN = new Level(java.util.logging.Level.WARNING);
	public static final Level INFO = new Level(java.util.logging.Level.INFO);
	public static final Level DEBUG = new Level(java.util.logging.Level.FINE);

	final java.util.logging.Level julLevel;

	private Level(java.util.logging.Level julLevel) {
		this.julLevel = julLevel;
	}
}
