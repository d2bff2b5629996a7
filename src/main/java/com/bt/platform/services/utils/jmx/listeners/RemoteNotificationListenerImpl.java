/*
 * Copies attribute changes announced by a remote MBean into the local MBean that is registered
 * under the handback name, so the local instance follows edits made on the server. The
 * registration task attaches this listener to MBeans that already exist on the server, using the
 * class name plus "MBean" as the handback.
 */
package com.bt.platform.services.utils.jmx.listeners;

import com.bt.platform.services.utils.jmx.AbstractJMXMBean;
import com.bt.platform.services.utils.mbean.config.MBeanRegistry;

import java.io.Serializable;
import java.rmi.Remote;

import javax.management.AttributeChangeNotification;
import javax.management.Notification;
import javax.management.NotificationListener;

public class RemoteNotificationListenerImpl implements NotificationListener, 
													Remote, 
													Serializable{

	private static final long serialVersionUID = -7557597912689286634L;

	/* (non-Javadoc)
	 * @see javax.management.NotificationListener#handleNotification(javax.management.Notification, java.lang.Object)
	 */
	@Override
	public void handleNotification(Notification notification, Object handback) {
		// Only attribute-change notifications are acted on; every other notification type is
		// ignored.
		if (notification instanceof AttributeChangeNotification) {
			AttributeChangeNotification changeNotification = 
				(AttributeChangeNotification) notification;
			String mbeanName = (String) handback;
			
			AbstractJMXMBean ajb = (AbstractJMXMBean) 
				MBeanRegistry.getInstance().getMBean(mbeanName);
			// The new value is passed on in its string form.
			ajb.setProperty(changeNotification.getAttributeName(), 
					changeNotification.getNewValue().toString());
		}
	}

}
