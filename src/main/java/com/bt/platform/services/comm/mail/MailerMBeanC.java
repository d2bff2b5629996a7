/*
 * Reads mailer settings through AbstractPropertyDescriptorMBean from the property file named in
 * the constructor. getProperty turns a missing key into ResourceBundleConfigurationException, so
 * getSMTPHostName never returns null and fails when mail.smtp.host is unset.
 */
package com.bt.platform.services.comm.mail;

import com.bt.platform.domain.exceptions.ResourceBundleConfigurationException;
import com.bt.platform.services.utils.mbean.config.AbstractPropertyDescriptorMBean;

class MailerMBeanC extends AbstractPropertyDescriptorMBean implements MailerMBean {

    protected MailerMBeanC(String propertyFileName) {
        super(propertyFileName);
    }

    public String getSMTPHostName() {
        return getProperty("mail.smtp.host");
    }

    String getProperty(String propertyKey) {
        String value = super.getProperty(propertyKey, (String) null);
        if (value == null)
            throw new ResourceBundleConfigurationException("smsgateway.config", propertyKey
                    + " not configured for the application");
        return value;
    }
}
