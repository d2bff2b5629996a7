/*
 * Base for controllers tied to one channel. It holds the channel name given at construction and
 * offers two helpers that subclasses use to reach JMS. One resolves the channel's Destination
 * through the shared channel manager. The other creates a default JNDI InitialContext, and any
 * failure there is printed and rethrown as an unchecked RuntimeException.
 */
package com.bt.platform.services.transport;

import com.bt.platform.services.transport.jms.JMSUtils;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.naming.InitialContext;

public abstract class AbstractExternalSystemInterfaceController implements ExternalSystemInterfaceController
{
	protected String channelName;

	protected AbstractExternalSystemInterfaceController(String channelName)
	{
		this.channelName = channelName;
	}


	public String getChannelName()
	{
		return channelName;
	}


	/**
	 * Helper to get the destination bound to this controller's channel
	 *
	 * @return Destination
	 */
	protected Destination getDestination()
	throws JMSException
	{
		return JMSUtils.getChannelManager().getDestination(channelName);
	}


	/**
	 * Creates a default initial context
	 *
	 * @return InitialContext
	 */
	protected InitialContext getInitialContext()
	{
		try
		{
			return new InitialContext();
		}
		catch (Exception ise)
		{
			ise.printStackTrace();
			throw new RuntimeException("Unable to get initial context");
		}
	}
}
