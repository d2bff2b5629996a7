package com.bt.platform.services.transport.listener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The NotificationListener interface.
 * <p>
 * The process for receiving activity notifications is that the desired objects
 * should implement this interface (EventListener) and then register with the
 * Dispatcher that they are interested in specific types of listener events.
 *
 */
public interface NotificationListener extends EventListener  {

    
    /**
     * Handle an activity notification event. 
     * @param event the event.
     */
    void handleNotification(EventObject event);
    
    /**
     * Set the NotificationFilter for the listener.  This provides control on the 
     * types of NotificationEvents that are sent.
     * @param filter the NotificationFilter to be set for the listener.
     */
    void setNotificationFilter(NotificationFilter filter);
    
    /**
     * Return the NotificationFilter which controls the types of 
     * dispatcher events that are sent to this listener.
     * @return the NotificationFilter for the listener, or null if none.
     */
    NotificationFilter getNotificationFilter();
}
