/*
 * Stand-in for the maker's end-to-end logging library (not served by any registry): loads a
 * java.util.logging configuration (properties format) into the LogManager, merged over the current one.
 */
package com.bt.util.logging;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.LogManager;

public final class LoggingFramework {
	private LoggingFramework() {
	}

	/**
	 * Reads the logging configuration from the stream; keys it sets win, other keys already configured stay.
	 *
	 * @throws IOException when the stream is null or cannot be read
	 */
	public static void initialise(InputStream configuration) throws IOException {
		if (configuration == null) {
			throw new IOException("No logging configuration given");
		}
		try {
			LogManager.getLogManager().updateConfiguration(configuration,
					key -> (oldValue, newValue) -> newValue != null ? newValue : oldValue);
		} finally {
			configuration.close();
		}
	}

	/**
	 * Reads the logging configuration from the file at the path.
	 */
	public static void initialise(String configurationPath) throws IOException {
		if (configurationPath == null) {
			throw new IOException("No logging configuration given");
		}
		initialise(new FileInputStream(configurationPath));
	}
}
