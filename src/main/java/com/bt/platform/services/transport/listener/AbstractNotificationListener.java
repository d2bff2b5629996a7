package com.bt.platform.services.transport.listener;

import java.util.EventObject;

/**
 * The abstract class which implements the NotificationListener interface.
 */
public abstract class AbstractNotificationListener implements NotificationListener {

	/** The listener's notification filter. */
	private NotificationFilter notificationFilter = null;

	/**
	 * Process an activity notification event.
	 * 
	 * @param event
	 *            the event.
	 */
	public abstract void handleNotification(EventObject event);

	/**
	 * Return the <code>NotificationFilter</code> which controls the types of
	 * dispatcher events that are sent to this listener.
	 * 
	 * @return the NotificationFilter for the listener, or null if none.
	 */
	public NotificationFilter getNotificationFilter() {
		// Null until setNotificationFilter is called.
		return this.notificationFilter;
	}

	/**
	 * Set the NotificationFilter for the listener. This provides
	 * control on the types of NotificationEvents that are sent.
	 * 
	 * @param filter
	 *            the NotificationFilter to be set for the listener, can't be
	 *            null.
	 * 
	 * @throws IllegalArgumentException
	 *             if filter is null
	 */
	public void setNotificationFilter(NotificationFilter filter) {
		if (filter == null) {
			// Null is rejected, so once a filter has been set, the getter never returns null
			// again.
			throw new IllegalArgumentException("Invalid argument, NotificationFilter can't be null");
		}
		this.notificationFilter = filter;
	}

}
