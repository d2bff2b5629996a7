package com.bt.platform.services.transport.listener;

import java.util.EventObject;

/**
 * The NotificationFilter interface.
 * <p>
 * A listener can define a NotificationFilter, which controls the set of events
 * sent to the listener. If a listener has no NotificationFilter, then all
 * events are sent through handleNotification by the core.
 * </p>
 */

public interface NotificationFilter {
    /**
     * Determine whether a notification with the given type will be received by
     * the handleNotification() method.
     * 
     * @param eventType
     *            the event type.
     * 
     * @return true if the event type will be received, otherwise false.
     */
    boolean isNotificationEnabled(EventObject eventType);
}
