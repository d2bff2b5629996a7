package com.bt.platform.services.transport;

import java.io.Serializable;

/**
 * 
 * Interface to represent a transport response
 * 
 */
public interface Response extends Serializable
{
	/**
	 * Returns the body of the transport response
	 * 
	 * @return
	 */
	Serializable getResponseBody();
}
