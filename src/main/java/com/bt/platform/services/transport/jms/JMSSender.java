/*
 * Sends a JMSRequest's payload to the queue or topic configured for its channel, and retries on
 * failure. send calls dispatch in a loop, using the request's retry count and delay. dispatch gets
 * the factory and destination from the channel manager and picks the queue or topic path by their
 * types. Both paths open a fresh connection for each message and wrap the payload as a text or
 * object message. They copy the request's properties and correlation ID onto it and write the
 * provider's message ID back into the request.
 */
package com.bt.platform.services.transport.jms;

import com.bt.platform.services.transport.Request;
import com.bt.platform.services.transport.Response;
import com.bt.platform.services.transport.Sender;
import com.bt.platform.services.transport.exceptions.TransportException;
import com.bt.platform.services.transport.jms.config.MessagingChannelManager;
import com.bt.platform.services.transport.jms.exceptions.JMSTransportException;
import com.bt.platform.utils.logger.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.XAQueueConnectionFactory;
import javax.jms.XATopicConnectionFactory;

public class JMSSender implements Sender
{

	private static Logger logger = Logger.getLogger(JMSSender.class);

	/**
	 * Always returns null; a caller sees either a normal return or the exception from the last
	 * failed attempt. With a retry count of 3 there are up to 4 dispatches: after the 4th failure
	 * numOfRetries is 3 and the exception is rethrown. A count of 0 means a single attempt. Every
	 * exception is caught, so unchecked ones such as an IllegalArgumentException from the channel
	 * lookup are retried too.
	 */
	public Response send(Request payLoad) throws TransportException
	{
		// The cast requires a JMSRequest; any other Request fails with ClassCastException before
		// the loop starts.
		int retryCount = ((JMSRequest) payLoad).getRetryCount();
		long retryDelay = ((JMSRequest) payLoad).getRetryDelay();
		int numOfRetries = 0;
		// A negative retry count keeps retrying until the dispatch succeeds
		for (;;)
		{
			try
			{
				dispatch((JMSRequest) payLoad);
				break;
			}
			catch (Exception e)
			{
				logger.warn("JMS Transport Exception.", e);
				if (retryCount >= 0 && numOfRetries == retryCount)
				{
					if (e instanceof TransportException)
					{
						throw (TransportException) e;
					}
					else
					{
						throw (RuntimeException) e;
					}
				}

				try
				{
					Thread.sleep(retryDelay);
				}
				catch (InterruptedException ex)
				{
					// An interrupt during the delay ends the retries and rethrows the last failure,
					// keeping the thread's interrupt status.
					Thread.currentThread().interrupt();
					if (e instanceof TransportException)
					{
						throw (TransportException) e;
					}
					throw (RuntimeException) e;
				}
				numOfRetries++;
				logger.info("Retrying... : " + numOfRetries);
			}
		}
		return null;
	}

	/**
	 * Looks up the factory first, then the destination. A JMSException from either is wrapped as a
	 * channel-not-found JMSTransportException, while unchecked exceptions from the manager pass
	 * straight through.
	 */
	public void dispatch(JMSRequest request) throws TransportException
	{

		String channel = request.getChannelName();

		MessagingChannelManager channelManager = getChannelManager();
		ConnectionFactory factory = null;
		Destination destination = null;

		try
		{
			factory = channelManager.getConnectionFactory(channel);
			destination = channelManager.getDestination(channel);
		}
		catch (JMSException e)
		{
			logger.error(
					"The channel "
							+ channel
							+ " was not found. Please check your JMS channel configuration. ",
					e);
			throw new JMSTransportException(
					"The channel "
							+ channel
							+ " was not found. Please check your JMS channel configuration. ",
					e);
		}

		try
		{
			// Factory and destination must be of matching kinds; a queue factory paired with a
			// topic, or any other mix, falls to the else branch and is reported as missing
			// configuration.
			if (factory instanceof QueueConnectionFactory && destination instanceof Queue)
			{
				QueueConnectionFactory connFactory = (QueueConnectionFactory) factory;
				Queue queue = (Queue) destination;

				sendToQueue(connFactory, queue, request);
			}
			else if (factory instanceof TopicConnectionFactory
					&& destination instanceof Topic)
			{
				TopicConnectionFactory connFactory = (TopicConnectionFactory) factory;
				Topic topic = (Topic) destination;
				publishToTopic(connFactory, topic, request);
			}
			else
			{
				throw new JMSTransportException(
						"Unable to retrieve connection configuration for channel name "
								+ channel, "");
			}
		}
		catch (JMSException e)
		{
			logger.error(e.getMessage(), e);
			throw new JMSTransportException("Recieved JMSException : "
					+ e.getMessage(), e);
		}
	}

	private void sendToQueue(QueueConnectionFactory qcf, Queue queue,
			JMSRequest request) throws JMSException
	{

		QueueConnection connection = null;

		try
		{
			if (qcf instanceof XAQueueConnectionFactory)
			{
				connection = ((XAQueueConnectionFactory) qcf)
						.createXAQueueConnection();
			}
			else
			{
				connection = qcf.createQueueConnection();
			}
			QueueSession session;
			// The session is non-transacted with auto-acknowledge, so the send takes effect
			// without a commit.
			session = connection.createQueueSession(false,
					javax.jms.Session.AUTO_ACKNOWLEDGE);
			QueueSender sender = session.createSender(queue);

			Message message = null;
			Serializable payload = request.getMessage();

			// Only String payloads become text messages here; a StringBuffer, unlike in
			// publishToTopic, goes out as an object message.
			if (payload instanceof String)
			{
				message = session.createTextMessage();
				((TextMessage) message).setText(payload.toString());
			}
			else
			{
				message = session.createObjectMessage();
				((ObjectMessage) message).setObject(payload);
			}
			setMessageProperties(message, request);
			sender.send(message);
			// The ID is read after send because the provider assigns it during the send.
			request.setRequestId(message.getJMSMessageID());

			if (logger.isDebugEnabled())
			{
				logger.debug("Message sent successfully:" + payload);
			}
		}
		catch (JMSException e)
		{
			logger.warn("Exception in sending to queue", e);
			throw e;
		}
		finally
		{
			if (connection != null)
			{
				// Under the JMS API, closing the connection also closes the session and sender
				// created from it.
				connection.close();
			}
		}
	}

	private void publishToTopic(TopicConnectionFactory tcf, Topic topic,
			JMSRequest request) throws JMSException
	{

		TopicConnection connection = null;

		try
		{
			if (tcf instanceof XATopicConnectionFactory)
			{
				connection = ((XATopicConnectionFactory) tcf)
						.createXATopicConnection();
			}
			else
			{
				connection = tcf.createTopicConnection();
			}
			TopicSession session;
			session = connection.createTopicSession(false,
					javax.jms.Session.AUTO_ACKNOWLEDGE);
			TopicPublisher publisher = session.createPublisher(topic);
			Message msg = null;
			Serializable payload = request.getMessage();
			// String and StringBuffer payloads are sent as text via toString; everything else is
			// sent as an object message.
			if (payload instanceof String || payload instanceof StringBuffer)
			{
				msg = session.createTextMessage();
				((TextMessage) msg).setText(payload.toString());
			}
			else
			{
				msg = session.createObjectMessage();
				((ObjectMessage) msg).setObject(payload);
			}

			setMessageProperties(msg, request);
			publisher.publish(msg);
			request.setRequestId(msg.getJMSMessageID());

			if (logger.isDebugEnabled())
			{
				logger.debug("Message sent successfully:" + payload);
			}
		}
		catch (JMSException e)
		{
			logger.warn("Exception in publishing to topic", e);
			throw e;
		}
		finally
		{
			if (connection != null)
			{
				connection.close();
			}
		}
	}

	/**
	 * setObjectProperty accepts only String and primitive wrapper values under the JMS API, so any
	 * other value type makes it throw and the send fails. A null map is skipped, and the
	 * correlation ID is set only when present.
	 */
	private void setMessageProperties(Message message, JMSRequest request)
			throws JMSException
	{
		HashMap<String, Object> props = request.getProperties();
		if (props != null)
		{
			Iterator<Map.Entry<String, Object>> iter = props.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry<String, Object> entry = iter.next();
				message.setObjectProperty(entry.getKey(), entry.getValue());
			}
		}

		String messageCorrelationId = request.getMessageCorrelationId();
		if (messageCorrelationId != null)
		{
			message.setJMSCorrelationID(messageCorrelationId);
		}
	}

	/**
	 * Subclasses can override this to supply another channel manager; by default it is the shared
	 * one from JMSUtils.
	 */
	protected MessagingChannelManager getChannelManager()
	{
		return JMSUtils.getChannelManager();
	}
}
