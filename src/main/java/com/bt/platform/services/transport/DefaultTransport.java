package com.bt.platform.services.transport;

import com.bt.platform.services.transport.exceptions.TransportException;
import com.bt.platform.services.transport.listener.NotificationFilter;
import com.bt.platform.services.transport.listener.NotificationListener;

import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Default implementation of Transport.
 * It is responsible for notifying any interested listeners
 * that may need to know about a request/response completion.
 * This is done using the Observer pattern: subscribers can
 * register their interest with the Transport, and it will notify them
 * via fireListeners when the sender returns a response, or when a
 * Receiver calls notifyListeners.
 */
public final class DefaultTransport implements Transport {

	/**
	 * A transport needs a sender, a receiver or both before send() is called.
	 */
	private Sender sender = null;
	private Receiver receiver = null;
	private List<NotificationListener> notificationListeners = new LinkedList<NotificationListener>();

	public Receiver getReceiver() {
		return receiver;
	}

	public void setReceiver(Receiver receiver) {
		if (receiver == null)
			throw new IllegalArgumentException("Invalid argument, Receiver can't be null");
		this.receiver = receiver;
	}

	public Sender getSender() {
		return sender;
	}

	public void setSender(Sender sender) {
		if (sender == null)
			throw new IllegalArgumentException("Invalid argument, Sender can't be null");
		this.sender = sender;
	}



	public List<NotificationListener> getNotificationListeners() {
		// Callers get a read-only view; listeners are added only through
		// addNotificationListener().
		return Collections.unmodifiableList(notificationListeners);
	}

	public void setNotificationListeners(List<NotificationListener> notificationListeners) {
		if (notificationListeners == null)
			throw new IllegalArgumentException("Invalid argument, NotificationListeners can't be null");
		// The given list is used as is, so later changes the caller makes to it are seen here, and
		// an unmodifiable list makes addNotificationListener() fail.
		this.notificationListeners = notificationListeners;
	}

	public void addNotificationListener(NotificationListener notificationListener) {
		if (notificationListener == null)
			throw new IllegalArgumentException("Invalid argument, NotificationListener can't be null");
		this.notificationListeners.add(notificationListener);
	}
	/**
	 * sends the request.
	 */
	public void send(Request request) throws TransportException {
		if (getSender() == null && getReceiver() == null)
				throw new IllegalArgumentException("Disptach can't be called no sender or receiver specified");

		// The receiver starts before the request goes out, so a reply arriving at once is not
		// missed.
		if (getReceiver() != null)
			getReceiver().start();

        if (getSender() != null) {
            Response response = getSender().send(request);
            // A null response fires no event.
            if (response != null)
				fireListeners(new EventObject(response));
        }
	}

    /**
     * Notifies the registered listeners of the given event.
     * @param event
     */
    protected void fireListeners(EventObject event){
        notifyListeners(event);
    }

    public void stop() {
		if (getReceiver() != null)
			getReceiver().stop();
	}

	/**
	 * Notify all the registered listeners that a request/response has
	 * completed using the chain of responsibility; stops at the first
	 * listener whose filter rejects the event.
	 * @param eventObject
	 */

	protected void notifyListeners(EventObject eventObject) {
		Iterator<NotificationListener> iter = getNotificationListeners().iterator();
		while (iter.hasNext()) {
			NotificationListener notificationListener = iter.next();
			NotificationFilter notificationFilter = notificationListener.getNotificationFilter();
			// A rejecting filter ends the whole pass, so listeners after it get nothing for this
			// event; listeners with no filter always receive it.
			if(notificationFilter != null && !notificationFilter.isNotificationEnabled(eventObject)){
				return;
			}
			notificationListener.handleNotification(eventObject);
		}
	}


}
