/*
 * Couples a Sender and a Receiver with a list of NotificationListener callbacks; unlike
 * Sender.send, send here returns no Response, though it may still throw TransportException, and
 * stop ends the transport.
 */
package com.bt.platform.services.transport;

import com.bt.platform.services.transport.exceptions.TransportException;
import com.bt.platform.services.transport.listener.NotificationListener;

import java.util.List;

public interface Transport
{
	void setSender(Sender sender);

	Sender getSender();

	void setReceiver(Receiver receiver);

	Receiver getReceiver();

	void setNotificationListeners(java.util.List<NotificationListener> listeners);

	List<NotificationListener> getNotificationListeners();

	void addNotificationListener(NotificationListener listener);

	void send(Request request) throws com.bt.platform.services.transport.exceptions.TransportException;

	void stop();

}
