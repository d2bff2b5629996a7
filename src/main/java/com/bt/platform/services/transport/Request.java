package com.bt.platform.services.transport;

import java.io.Serializable;

/**
 * 
 * Generic interface to expose a transport message request. All transport
 * messages contain a body that represents the transport message.
 * 
 */
public interface Request extends Serializable
{
	/**
	 * Retrieve the body of the transport message
	 * 
	 * @return
	 */
	Serializable getRequestData();

	/**
	 * Add the body to the transport message
	 * 
	 * @param request
	 */
	void setRequestData(Serializable request);
}
