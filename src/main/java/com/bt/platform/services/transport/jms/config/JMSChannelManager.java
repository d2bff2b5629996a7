/*
 * Maps channel names to JNDI names read from config/j2eejms.xml at construction, then resolves a
 * channel's connection factory and destination through ResourceRegistry. Three maps hold the
 * factory, destination and optional foreign context names, each keyed by channel name.
 * getNodeContents fills them while the configuration loads.
 */
package com.bt.platform.services.transport.jms.config;

import com.bt.platform.services.ResourceRegistry;

import java.util.HashMap;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;

import org.w3c.dom.Node;

public class JMSChannelManager extends AbstractChannelManager
{

	static final String PROP_FILE_NAME = "config/j2eejms.xml";
	private HashMap<String, String> connectionFactories = new HashMap<String, String>();
	private HashMap<String, String> destinations = new HashMap<String, String>();
	private HashMap<String, String> foreignContexts = new HashMap<String, String>();

	public JMSChannelManager()
	{
		loadConfiguration(PROP_FILE_NAME);
	}

	/**
	 * Node names are matched ignoring case, and unrecognised nodes are skipped. A repeated node
	 * for the same channel replaces the earlier value.
	 */
	protected void getNodeContents(String name, Node next)
	{
		if (next.getNodeName().equalsIgnoreCase("connectionfactory"))
		{
			addConnectionFactoryMapping(name, next.getTextContent());
		}
		else if (next.getNodeName().equalsIgnoreCase("destination"))
		{
			addDestinationMapping(name, next.getTextContent());
		}
		else if (next.getNodeName().equalsIgnoreCase("foreignContext"))
		{
			addForeignContextMapping(name, next.getTextContent());
		}
	}

	private void addConnectionFactoryMapping(String name, String value)
	{
		connectionFactories.put(name, value);
	}

	private void addDestinationMapping(String name, String value)
	{
		destinations.put(name, value);
	}

	private void addForeignContextMapping(String name, String value)
	{
		foreignContexts.put(name, value);
	}

	public ConnectionFactory getConnectionFactory(String channelName)
			throws JMSException
	{

		String connectionFactoryJndiName = connectionFactories.get(channelName);
		if (connectionFactoryJndiName == null)
		{
			// An unknown channel raises an unchecked IllegalArgumentException, not a JMSException,
			// so JMSSender.dispatch does not wrap it.
			throw new IllegalArgumentException(
					"No connectionfactory JNDI name found for channel: "
							+ channelName);
		}
		// The foreign context is optional; when a channel has none, null is passed to the lookup.
		String foreignContextName = foreignContexts.get(channelName);

		return (ConnectionFactory) ResourceRegistry
				.getInstance().lookup(connectionFactoryJndiName,
						foreignContextName);
	}

	public Destination getDestination(String channelName) throws JMSException
	{
		String destinationJndiName = destinations.get(channelName);
		if (destinationJndiName == null)
		{
			throw new IllegalArgumentException(
					"No destination JNDI name found for channel: " + channelName);
		}

		String foreignContextName = foreignContexts.get(channelName);

		return (Destination) ResourceRegistry.getInstance()
				.lookup(destinationJndiName, foreignContextName);
	}

}
