package com.bt.platform.services.transport;

import com.bt.platform.services.transport.exceptions.TransportException;

/**
 * 
 * Interface to support the sending of a {@link Request}
 * 
 */
public interface Sender
{
	/**
	 * Send the request
	 * 
	 * @param request
	 * @return
	 * @throws TransportException
	 */
	Response send(Request request) throws TransportException;
}
