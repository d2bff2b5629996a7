/*
 * Sends and receives JMS messages through the broker that ExampleServer.deploy starts once per
 * class, using channels TestQueue and TestTopic. A receiver either pushes each message to the
 * notification listeners of its DefaultTransport, which listen collects in a BlockingQueue, or,
 * when built blocking, hands out one message per receiveResponse call. Every test stops its
 * receiver or transport in a finally block. The retry test counts dispatch attempts by overriding
 * getChannelManager.
 */
package com.bt.platform.services.transport.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bt.platform.services.transport.DefaultTransport;
import com.bt.platform.services.transport.ExternalSystemInterfaceControllerFactory;
import com.bt.platform.services.transport.jms.config.MessagingChannelManager;
import com.bt.platform.services.transport.jms.listener.DefaultJMSNotificationListener;

import example.ExampleServer;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JMSSender and JMSReceiver on the channels of config/j2eejms.xml (JMSChannelManager, named by config/jmsconfig),
 * whose connection factory and destinations are looked up in the JNDI context of the example server's broker.
 */
public class JMSTransportTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		ExampleServer.deploy();
	}

	@Test
	public void aQueueMessageSentWithPropertiesAndCorrelationIdReachesTheReceiversListeners() throws Exception
	{
		DefaultTransport transport = new DefaultTransport();
		JMSReceiver receiver = new JMSReceiver(transport);
		receiver.setChannel("TestQueue");
		// Only messages whose OrderId property equals o-1 reach this receiver.
		receiver.setMessageSelector("OrderId = 'o-1'");
		// The listener is registered before the transport is given its receiver and used below.
		BlockingQueue<JMSResponse> received = listen(transport);
		transport.setReceiver(receiver);
		transport.send(null);
		try
		{
			JMSRequest request = new JMSRequest("<order/>", "TestQueue");
			request.setProperty("OrderId", "o-1");
			request.setMessageCorrelationId("corr-1");
			// A plain send returns no response, but it fills in the request id.
			assertEquals(null, new JMSSender().send(request));
			assertNotNull(request.getRequestId());

			// Waits at most ten seconds; on a timeout the result is null and the next line fails.
			JMSResponse response = received.poll(10, TimeUnit.SECONDS);
			assertEquals("<order/>", response.getResponse());
			assertEquals("corr-1", response.getJMSMessage().getJMSCorrelationID());
			// The request id the sender recorded is the JMS message id the receiver saw.
			assertEquals(request.getRequestId(), response.getJMSMessage().getJMSMessageID());
		}
		finally
		{
			transport.stop();
		}
	}

	@Test
	public void aTopicSubscriberGetsAnObjectPayloadPublished() throws Exception
	{
		DefaultTransport transport = new DefaultTransport();
		JMSReceiver receiver = new JMSReceiver(transport);
		receiver.setChannel("TestTopic");
		BlockingQueue<JMSResponse> received = listen(transport);
		// The receiver is started before publishing, because a topic subscriber only gets messages
		// published after it subscribes.
		receiver.start();
		try
		{
			new JMSSender().send(new JMSRequest(new java.util.ArrayList<String>(Arrays.asList("a", "b")), "TestTopic"));
			assertEquals(Arrays.asList("a", "b"), received.poll(10, TimeUnit.SECONDS).getResponseBody());
		}
		finally
		{
			receiver.stop();
		}
	}

	@Test
	public void aBlockingReceiverTakesTheNextMessageOrNullAfterItsTimeout() throws Exception
	{
		JMSReceiver receiver = new JMSReceiver(new DefaultTransport(), true);
		receiver.setChannel("TestQueue");
		// Each receiveResponse waits at most 200 for a message.
		receiver.setBlockingTimeout(200);
		receiver.start();
		try
		{
			new JMSSender().send(new JMSRequest("first", "TestQueue"));
			assertEquals("first", receiver.receiveResponse().getResponse());
			// The queue is now empty, so the call gives up after its timeout and returns a
			// response holding null.
			assertEquals(null, receiver.receiveResponse().getResponse());
		}
		finally
		{
			receiver.stop();
		}
	}

	@Test
	public void aFailedDispatchIsRetriedRetryCountTimesThenThrown() throws Exception
	{
		// A one-element array lets the anonymous subclass increment a counter the test can read.
		final int[] dispatches = new int[1];
		JMSSender sender = new JMSSender()
		{
			protected MessagingChannelManager getChannelManager()
			{
				dispatches[0]++;
				return super.getChannelManager();
			}
		};
		JMSRequest request = new JMSRequest("lost", "NoSuchChannel");
		// Two retries plus the first attempt make three calls to getChannelManager; NoSuchChannel
		// makes each attempt fail, and the IllegalArgumentException is thrown after the last one.
		request.setRetryCount(2);
		request.setRetryDelay(1);
		try
		{
			sender.send(request);
			fail();
		}
		catch (IllegalArgumentException e)
		{
			assertEquals(3, dispatches[0]);
		}
	}

	@Test
	public void theInterfaceControllerFactoryListsTheConfiguredChannels()
	{
		// The channel list is compared in order.
		assertEquals(Arrays.asList("TestQueue", "TestTopic", "TestReplies", "TestBuffered"),
				ExternalSystemInterfaceControllerFactory.getInstance().getChannels());
		assertTrue(ExternalSystemInterfaceControllerFactory.getInstance().getInterfaceController("TestQueue") != null);
	}

	/**
	 * Collects each notified response into a queue that the test can poll with a timeout.
	 */
	private static BlockingQueue<JMSResponse> listen(DefaultTransport transport)
	{
		final BlockingQueue<JMSResponse> received = new LinkedBlockingQueue<JMSResponse>();
		transport.addNotificationListener(new DefaultJMSNotificationListener()
		{
			public void handleNotification(JMSResponse response)
			{
				received.add(response);
			}
		});
		return received;
	}
}
