/*
 * Operations for updating, snapshotting and checking modifiability of an MBean's properties.
 */
package com.bt.platform.services.utils.jmx;

public interface JMXMBeanSupport {

	public void setProperty(String attributeName, String attributeValue);

	public boolean getModifiable();

	public Object createPropClone();
}
