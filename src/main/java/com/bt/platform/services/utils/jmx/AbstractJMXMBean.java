/*
 * Base for property-file MBeans that also broadcast JMX notifications. The constructor captures a
 * map from attribute names to property keys. setProperty resolves a name through that map, writes
 * the value into the inherited properties, then sends an AttributeChangeNotification to the
 * listeners registered through the add and remove methods, which all delegate to one
 * NotificationBroadcasterSupport. lastModifiedTime records when the last completed update
 * finished.
 */
package com.bt.platform.services.utils.jmx;

import com.bt.platform.services.utils.mbean.config.AbstractMBean;
import com.bt.platform.utils.logger.Logger;

import java.util.Map;

import javax.management.AttributeChangeNotification;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcaster;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;

public abstract class AbstractJMXMBean extends AbstractMBean implements JMXMBeanSupport, NotificationBroadcaster {

    private static Logger logger = Logger.getLogger(AbstractJMXMBean.class);
    private Map<String, String> keyMap = null;
    private boolean modifiable = false;
    private NotificationBroadcasterSupport broadcaster = new NotificationBroadcasterSupport();
    /**
     * Incremented before each notification is built, so the first notification sent carries
     * sequence number 1.
     */
    private long notificationSequence = 0;
    private long lastModifiedTime = 0;

    public AbstractJMXMBean(String propertiesFileName, String propertyName) {
        this(propertiesFileName, false, propertyName);
    }

    public AbstractJMXMBean(String propertiesFileName, boolean modifiable, String propertyName) {
        super(propertiesFileName, propertyName);
        this.modifiable = modifiable;
        // getAttributeKeyMap runs inside this constructor, before subclass field initializers and
        // constructor bodies run, so implementations must build the map without relying on their
        // own instance fields.
        keyMap = getAttributeKeyMap();
    }

    public abstract Map<String, String> getAttributeKeyMap();

    @Override
    public boolean getModifiable() {
        return this.modifiable;
    }

    @Override
    public void setProperty(String attributeName, String attributeValue) {
        // An empty mode makes the attribute name itself the lookup key.
        setProperty(attributeName, attributeValue, "");
    }

    protected void setProperty(String attributeName, String attributeValue, String mode) {
        // The lookup key is the mode prefix joined to the attribute name, so mode "Test" with
        // attribute "Timeout" looks up "TestTimeout". A name absent from the map is ignored, with
        // no error and no notification.
        String key = keyMap.get(mode + attributeName);
        if (key == null) {
            return;
        }
        getProps().setProperty(key, attributeValue);
        try {
            // The old value is passed as null and the type as String. If sending fails, the
            // property has already been written, but the exception escapes as a RuntimeException
            // and lastModifiedTime keeps its previous value.
            Notification notification = new AttributeChangeNotification(this.getClass().getSimpleName(),
                    ++notificationSequence, System.currentTimeMillis(), "Attribute Changed", attributeName, String.class
                            .getName(), null, attributeValue);
            broadcaster.sendNotification(notification);
        } catch (Exception e) {
            logger.error("Exception while modifying the property file" + e.getMessage());
            throw new RuntimeException("Exception while modifying the property file");
        }
        setLastModifiedTime(System.currentTimeMillis());

    }

    @Override
    public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) {
        this.broadcaster.addNotificationListener(listener, filter, handback);
    }

    @Override
    public MBeanNotificationInfo[] getNotificationInfo() {
        MBeanNotificationInfo[] info = new MBeanNotificationInfo[1];
        // Advertises a single notification type, the simple class name of
        // AttributeChangeNotification.
        info[0] = new MBeanNotificationInfo(new String[] { AttributeChangeNotification.class.getSimpleName() },
                "PropertyChangeNotification", "setProperty has been called");
        return info;
    }

    @Override
    public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException {
        this.broadcaster.removeNotificationListener(listener);
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    @Override
    public Object createPropClone() {
        return getProps().clone();
    }
}
