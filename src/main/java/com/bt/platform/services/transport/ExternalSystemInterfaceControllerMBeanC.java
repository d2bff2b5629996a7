/*
 * Reads the InterfaceControllerClassName property from the property descriptor configured under
 * its fixed name, with null as the default value.
 */
package com.bt.platform.services.transport;

import com.bt.platform.services.utils.mbean.config.AbstractPropertyDescriptorMBean;

public class ExternalSystemInterfaceControllerMBeanC extends AbstractPropertyDescriptorMBean
{
	public ExternalSystemInterfaceControllerMBeanC()
	{
		super("config.externalsystem.IntefacecontrollerMBean");
	}


	public String getInterfaceControllerClassName()
	{
		return getProperty("InterfaceControllerClassName", null);
	}
}
