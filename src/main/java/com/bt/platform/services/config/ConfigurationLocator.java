package com.bt.platform.services.config;

import com.bt.platform.services.utils.xml.XMLUnmarshaller;
import com.bt.platform.utils.logger.Logger;

import java.io.Serializable;

import org.xml.sax.Locator;

/**
 * <p>
 * Defines locator information for the configuration elements that are loaded.
 * The information is used in validation message locations.
 * </p>
 */
public final class ConfigurationLocator implements Serializable {
	private int lineNo;
	private static Logger logger = Logger.getLogger(ConfigurationLocator.class);

	/**
	 * <p>
	 * Private constructor.
	 * </p>
	 * @param lineNo
	 *            - Line number in the configuration.
	 */
	private ConfigurationLocator(int lineNo) {
		this.lineNo = lineNo;
	}

	/**
	 * <p>
	 * Returns the Configuration Locator for the given (current) XML element
	 * being loaded.
	 * </p>
	 * @return Configuration Locator for the current element.
	 */
	public static ConfigurationLocator currentLocator() {
		// Returns null when info logging is off, when no unmarshaller is bound to this thread, or
		// when it has no document locator, so callers must accept a null locator.
		ConfigurationLocator locator = null;
		if (logger.isInfoEnabled()) {
			// The unmarshaller comes from a per-thread context, so a locator is only found on the
			// thread doing the parse.
			XMLUnmarshaller marshaller = XMLUnmarshaller.ctx.get();
			if (marshaller != null) {
				Locator docLocator = marshaller.getCurrentDocumentLocator();
				if (docLocator != null) {
					locator = new ConfigurationLocator(docLocator.getLineNumber());
				}
			}
		}

		return locator;
	}

	/**
	 * <p>
	 * returns line no of the current xml element being processed.
	 * </p>
	 * @return line no.
	 */
	public int getLineNo() {
		return lineNo;
	}

	/**
	 * <p>
	 * Returns the string representation of this locator.
	 * </p>
	 * @return String rep of the configuration locator.
	 */
	@Override
	public String toString() {
		return new StringBuilder("line:").append(lineNo).toString();
	}
}
//End of file
