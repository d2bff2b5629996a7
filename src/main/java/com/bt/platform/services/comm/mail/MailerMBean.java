package com.bt.platform.services.comm.mail;

import com.bt.platform.services.utils.mbean.config.PropertyDescriptorMBean;

/**
 * MBean for configuring Mailer with the required resource details. The
 * configuration details has to be provided under the property file
 * "comm.mail.MailerMBean.properties".
 */
interface MailerMBean extends PropertyDescriptorMBean {

    /**
     * To get SMTP (Simple Mail Transfer Protocol) Host Name.
     * 
     * @return <code>String</code> smtp host name.
     */
    public String getSMTPHostName();
}
