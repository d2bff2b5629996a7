/*
 * Read-only view of application settings: name, time zone, language, date format, currency and
 * mode.
 */
package com.bt.platform.services.application;

import com.bt.platform.services.utils.mbean.config.PropertyDescriptorMBean;

public interface ApplicationMBean extends PropertyDescriptorMBean
{
    String getName();
    String getTimeZoneCode();
    String getLanguageCode();
    String getDateFormat();
    String getCurrencyCode();
    String getMode();
}
