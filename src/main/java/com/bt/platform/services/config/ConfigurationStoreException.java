package com.bt.platform.services.config;

import com.bt.platform.domain.exceptions.BaseException;

/**
 * <p>
 * This exception is thrown by configuration stores when storing or
 * loading configuration from the location specified.
 * </p>
 */
public class ConfigurationStoreException extends BaseException {

	/**
	 * <p>
	 * Constructor, initializes the actual wrapped exception and if one does not
	 * exists, sets the message.
	 * </p>
	 * @param cause
	 *            - Cause if any.
	 * @param exceptionCode
	 *            - Exception code if any.
	 * @param args
	 *            - Arguments if any.
	 * @param message
	 *            - Exception message.
	 */
	public ConfigurationStoreException(Throwable cause, String exceptionCode,
			Object[] args, String message) {
		// The cause may be null; DatabaseConfigurationStore passes null when a lookup matches no
		// row or more than one.
		super(cause, exceptionCode, args, message);

	}

}
//End of file
