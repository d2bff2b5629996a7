/*
 * Supplies the mail session settings used when a request carries no properties of its own. It
 * passes a primary and a fallback property file name to its superclass, and copies every defined
 * property key and value into a new Properties object on each call. The SMTP and SMTPS key names
 * are the lookups the sender uses for host and authentication.
 */
package com.bt.platform.services.transport.mail;

import com.bt.platform.services.config.InvalidConfigurationException;
import com.bt.platform.utils.config.DynamicPropertyDescriptorMBean;

import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

class MailSessionMBean extends DynamicPropertyDescriptorMBean {

	static final String MAIL_SMTP_HOST_KEY = "mail.smtp.host";
	
	static final String MAIL_SMTP_PORT_KEY = "mail.smtp.port";
		
	static final String MAIL_SMTP_AUTH_KEY = "mail.smtp.auth";
	
	static final String MAIL_SMTPS_HOST_KEY = "mail.smtps.host";
	
	static final String MAIL_SMTPS_PORT_KEY = "mail.smtps.port";
		
	static final String MAIL_SMTPS_AUTH_KEY = "mail.smtps.auth";

	MailSessionMBean(String propertyFileName, String defaultPropertyFileName) {
		super(propertyFileName, defaultPropertyFileName, null);
	}

	MailSessionMBean(String propertyFileName) {
		super(propertyFileName, null);
	}

	/**
	 * Get the default mail session properties defined
	 * 
	 * @return The default Mail Session properties
	 * @throws InvalidConfigurationException
	 *             if no mail session properties are defined
	 */
	Properties getDefaultMailSessionProperties() throws InvalidConfigurationException {

		Set keys = this.getPropertyKeys();
		// A null or empty key set throws, so a send that depends on the default session fails here
		// instead of connecting with no host.
		if (keys == null || keys.size() == 0) {
			throw new InvalidConfigurationException("", null, "No mail session properties defined in MailSessionMBean properties");
		}
		Iterator iter = keys.iterator();
		Properties props = new Properties();
		// Each key is copied with a null default.
		while (iter.hasNext()) {
			String key = (String) iter.next();
			props.put(key, super.getProperty(key, null));
		}
		return props;
	}
}
