package com.bt.platform.services.transport;

import com.bt.platform.services.transport.exceptions.TransportException;

import java.util.EventObject;

/**
 * Default implementation of the Receiver interface.
 */
public class DefaultReceiver  implements Receiver{

	/**
	 * Never null once constructed; the setter rejects null.
	 */
	private Transport transport = null;

	public DefaultReceiver(Transport transport) {
		setTransport(transport);
	}

	protected Transport getTransport() {
		return transport;
	}

	protected void setTransport(Transport transport) {
		if (transport == null)
			throw new IllegalArgumentException("Invalid argument, transport can't be null");
		this.transport = transport;
	}
	/**
	 * Starts this receiver to begin listening for messages or events.
	 * @throws TransportException
	 */
	public void start() throws TransportException {
		// No-op in default implementation.
	}
	/**
	 * Stops this receiver from listening for messages or events.
	 */
	public void stop() {
		// No-op in default implementation.
	}
	/**
	 * Only works when the transport is a DefaultTransport; any other Transport fails the cast.
	 */
	public void notifyListeners(EventObject eventObject) {
		((DefaultTransport) getTransport()).notifyListeners(eventObject);
	}
}
