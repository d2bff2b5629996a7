/*
 * Holds per-channel IBM MQ settings read from an XML file and turns them into JMS objects on
 * request. The constructor loads the file, and getNodeContents receives a channel name with one
 * setting node and files its text in one of five maps keyed by channel name. getConnectionFactory
 * and getDestination look up those maps by the same name to build a client-mode TCP/IP connection
 * factory and a queue.
 */
package com.bt.platform.services.transport.mq.config;

import com.bt.platform.services.transport.jms.config.AbstractChannelManager;
import com.bt.platform.utils.logger.Logger;
import com.ibm.mq.jms.JMSC;
import com.ibm.mq.jms.MQQueue;
import com.ibm.mq.jms.MQQueueConnectionFactory;

import java.util.HashMap;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;

import org.w3c.dom.Node;

public class MQChannelManager extends AbstractChannelManager
{
	protected static Logger logger = Logger.getLogger(MQChannelManager.class);
    /**
     * Relative path handed to the inherited loader when the manager is constructed.
     */
    private static final String PROP_FILE_NAME = "config/MQChannels.xml";
    
    /**
     * Each map goes from channel name to raw text; a repeated setting for one channel keeps the
     * last value read.
     */
    private HashMap<String, String> channelQueueManager = new HashMap<String, String>();
	private HashMap<String, String> channelHost = new HashMap<String, String>();
	private HashMap<String, String> channelPort = new HashMap<String, String>();
	private HashMap<String, String> channelQueueName = new HashMap<String, String>();
	private HashMap<String, String> channelMQChannel = new HashMap<String, String>();
	
	
	public MQChannelManager()
	{
		loadConfiguration(PROP_FILE_NAME);
	}
	
	
    @Override
	protected void getNodeContents(String name, Node next) 
	{
		// Element names match case-insensitively; a node with any other name is ignored.
		if(next.getNodeName().equalsIgnoreCase("queuemanager"))
			addQueueManagerMapping(name, next.getTextContent());
		else if(next.getNodeName().equalsIgnoreCase("host"))
			addHostMapping(name, next.getTextContent());
		else if(next.getNodeName().equalsIgnoreCase("port"))
			addPortMapping(name, next.getTextContent());
		else if(next.getNodeName().equalsIgnoreCase("queuename"))
			addQueueNameMapping(name, next.getTextContent());		
		else if(next.getNodeName().equalsIgnoreCase("mqchannelname"))
			addMQChannelMapping(name, next.getTextContent());				
	}


	private void addQueueManagerMapping(String name, String value)
	{
		channelQueueManager.put(name, value);
	}

	private void addHostMapping(String name, String value)
	{
		channelHost.put(name, value);
	}
	
	private void addPortMapping(String name, String value)
	{
		channelPort.put(name, value);
	}
	
	private void addQueueNameMapping(String name, String value)
	{
		channelQueueName.put(name, value);
	}
	
	private void addMQChannelMapping(String name, String value)
	{
		channelMQChannel.put(name, value);
	}

	public ConnectionFactory getConnectionFactory(String channelName) throws JMSException 
	{
		MQQueueConnectionFactory factory = new MQQueueConnectionFactory();
		factory.setTransportType(JMSC.MQJMS_TP_CLIENT_MQ_TCPIP);
		factory.setQueueManager(channelQueueManager.get(channelName));
		factory.setHostName(channelHost.get(channelName));
		// A channel with no port entry gives null here, which parseInt rejects, so it surfaces as
		// the same IllegalArgumentException as text such as "abc"; "1414" becomes port 1414.
		String port = channelPort.get(channelName);
		try
		{
			int portNo = Integer.parseInt(port);
			factory.setPort(portNo);
		}
		catch (NumberFormatException e) {throw new IllegalArgumentException("MQChannelManager : portNo should be integer.", e);}
		factory.setChannel(channelMQChannel.get(channelName));
		return factory;
	}

	public Destination getDestination(String channelName) throws JMSException
	{
		// Both values come from the maps, so an unknown channel name passes nulls.
		return new MQQueue(channelQueueManager.get(channelName), channelQueueName.get(channelName));
	}
}
