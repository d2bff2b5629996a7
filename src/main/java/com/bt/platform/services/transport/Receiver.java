package com.bt.platform.services.transport;

import com.bt.platform.services.transport.exceptions.TransportException;

import java.util.EventObject;

/**
 * 
 * Interface to support receiving transport messages
 * 
 */
public interface Receiver
{
	/**
	 * Initialise the receiver process
	 * 
	 * @throws TransportException
	 */
	void start() throws TransportException;

	/**
	 * Called to notify all registered listeners of messages received from the
	 * receiver
	 * 
	 * @param source
	 */
	void notifyListeners(EventObject source);

	/**
	 * Stop this receiver
	 */
	void stop();
}
