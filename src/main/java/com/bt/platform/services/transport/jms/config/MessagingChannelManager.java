/*
 * Contract for resolving a channel name to the JMS connection factory and destination that
 * JMSSender uses; JMSUtils loads an implementation by class name.
 */
package com.bt.platform.services.transport.jms.config;

import java.util.List;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;

public interface MessagingChannelManager
{

	public ConnectionFactory getConnectionFactory(String channelName) throws JMSException;

	public Destination getDestination(String channelName)
			throws JMSException;
    /**
     * gives a list of all the Channels
     */		
    public List<String> getAllChannels();
	
}
