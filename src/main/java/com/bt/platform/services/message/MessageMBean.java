/*
 * Declares keyed message lookup on top of property-descriptor configuration access.
 */
package com.bt.platform.services.message;

import com.bt.platform.services.utils.mbean.config.PropertyDescriptorMBean;

public interface MessageMBean extends PropertyDescriptorMBean
{
    public  String getMessage(String key);
}
