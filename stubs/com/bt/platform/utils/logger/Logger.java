/*
 * Stand-in for the maker's logging library (not served by any registry): hands every call on to
 * java.util.logging. A custom logger logs to its own "<class>.<channel>" category.
 */
package com.bt.platform.utils.logger;

public class Logger {
	private final java.util.logging.Logger logger;

	private Logger(String name) {
		logger = java.util.logging.Logger.getLogger(name);
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz.getName());
	}

	public static Logger getLogger(String name) {
		return new Logger(name);
	}

	public static Logger getCustomLogger(Class<?> clazz, String channel) {
		return new Logger(clazz.getName() + "." + channel);
	}

	public void setLogLevel(Level level) {
		logger.setLevel(level.julLevel);
	}

	public boolean isDebugEnabled() {
		return logger.isLoggable(Level.DEBUG.julLevel);
	}

	public boolean isInfoEnabled() {
		return logger.isLoggable(Level.INFO.julLevel);
	}

	public void debug(Object message) {
		log(Level.DEBUG, message, null);
	}

	public void debug(Object message, Throwable t) {
		log(Level.DEBUG, message, t);
	}

	public void info(Object message) {
		log(Level.INFO, message, null);
	}

	public void info(Object message, Throwable t) {
		log(Level.INFO, message, t);
	}

	public void warn(Object message) {
		log(Level.WARN, message, null);
	}

	public void warn(Object message, Throwable t) {
		log(Level.WARN, message, t);
	}

	public void error(Object message) {
		log(Level.ERROR, message, null);
	}

	public void error(Object message, Throwable t) {
		log(Level.ERROR, message, t);
	}

	public void fatal(Object message) {
		log(Level.FATAL, message, null);
	}

	public void fatal(Object message, Throwable t) {
		log(Level.FATAL, message, t);
	}

	private void log(Level level, Object message, Throwable t) {
		logger.logp(level.julLevel, logger.getName(), null, String.valueOf(message), t);
	}
}
