/*
 * Reports Hibernate setup failures as a ConfigurationException. Each constructor forwards an error
 * code, optional message parameters, a message body and an optional cause to the superclass.
 */
package com.bt.platform.services.persistence.hibernate;

import com.bt.platform.domain.exceptions.ConfigurationException;

public class HibernateConfigurationException extends ConfigurationException
{
	public HibernateConfigurationException(String exceptionCode, String exceptionBody) {
		// Passes null for both the cause and the parameters.
		this(null, exceptionCode, null, exceptionBody);
	}

	public HibernateConfigurationException(Throwable cause, String exceptionCode, Object[] params, String exceptionBody) {
		super(cause, exceptionCode, params, exceptionBody);
	}

	public HibernateConfigurationException(String exceptionCode, Object[] params, String exceptionBody) {
		super(null, exceptionCode, params, exceptionBody);
	}

	public HibernateConfigurationException(Throwable cause, String exceptionBody) {
		super(cause, exceptionBody);
	}
}
