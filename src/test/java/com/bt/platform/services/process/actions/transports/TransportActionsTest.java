/*
 * Loads the test processes, deploys the example server with listeners on TestReplies and
 * TestBuffered, and starts an HTTP peer that records each body posted to /orders and answers
 * "accepted " plus the body; a JMS connection on TestQueue plays the external system. Each test
 * runs a StateChangeEvent through ProcessExecutionEngine and checks the event's reply, the texts
 * RecordingAction collected, the bodies posted, or what landed in the failed message queue. The
 * shared lists are cleared before every test, and the peer and the JMS connection are closed after
 * the last.
 */
package com.bt.platform.services.process.actions.transports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bt.platform.services.process.ProcessTestSupport;
import com.bt.platform.services.process.RecordingAction;
import com.bt.platform.services.process.event.StateChangeEvent;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.services.transport.ExternalSystemMessage;
import com.bt.platform.services.transport.FailedMessageQueue;
import com.bt.platform.services.transport.FailedMessageQueueManager;
import com.bt.platform.services.transport.jms.JMSUtils;
import com.bt.platform.services.transport.mail.TestSmtp;
import com.bt.platform.services.transport.socket.SocketSenderTest;
import com.icegreen.greenmail.util.GreenMail;
import com.sun.net.httpserver.HttpServer;
import example.ExampleServer;

import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jms.Connection;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The transport transition actions run by the test processes of config/process (test-http-call.xml, ...), each
 * against its peer on 127.0.0.1; EventSubscriberBean and ExternalSystemMessageSenderBean listen on their channels
 * (the tests' config/j2eejms.xml) as the example server sets them listening.
 */
public class TransportActionsTest
{
	/**
	 * The tests read this peer's port from its address and pass it to the process in the request
	 * under "port".
	 */
	private static HttpServer http;
	/**
	 * The peer's handler adds bodies on the server's thread while the test thread reads them,
	 * hence a copy-on-write list.
	 */
	private static final List<String> posted = new CopyOnWriteArrayList<String>();
	/**
	 * JMS delivers nothing to consumers until the connection is started, so start() follows right
	 * after creation.
	 */
	private static Connection connection;

	@BeforeClass
	public static void start() throws Exception
	{
		ProcessTestSupport.load();
		ExampleServer.deploy();
		// Replies on TestReplies go to an event subscriber, while requests queued on TestBuffered
		// go to a message sender that posts them out.
		ExampleServer.listen("TestReplies", ExampleServer.eventSubscriber("TestReplies"));
		ExampleServer.listen("TestBuffered", ExampleServer.messageSender("TestBuffered"));
		// Port 0 lets the system pick a free port.
		http = startPeer(0);
		connection = JMSUtils.getChannelManager().getConnectionFactory("TestQueue").createConnection();
		connection.start();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		connection.close();
		http.stop(0);
	}

	@Before
	public void clear()
	{
		RecordingAction.texts.clear();
		posted.clear();
	}

	@Test
	public void theHttpActionPostsAndPutsTheReplyInTheContext() throws Exception
	{
		// The reply is already set when run returns; it is the peer's "accepted " prefix on the
		// body the process posted, "<order id='o-1'/>".
		StateChangeEvent call = event("Call", "TestHttpCall", "h-1", request("port", http.getAddress().getPort()));
		ProcessExecutionEngine.getInstance().run(call);
		assertEquals("S", call.getStatus());
		assertEquals("accepted <order id='o-1'/>", call.getReply());
	}

	@Test
	public void theJmsActionSendsAndTheReplyCorrelatedToItsMessageMovesTheInstanceOn() throws Exception
	{
		// The session is non-transacted with auto acknowledge, and its consumer on TestQueue
		// receives what the JMS action sends.
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageConsumer external = session.createConsumer(JMSUtils.getChannelManager().getDestination("TestQueue"));
		try
		{
			ProcessExecutionEngine.getInstance().run(event("Send", "TestJmsCall", "j-1", "<order id='o-3'/>"));
			// the external system answers with the message's id as correlation id
			Message sent = external.receive(10000);
			assertEquals("<order id='o-3'/>", ((TextMessage) sent).getText());
			TextMessage answer = session.createTextMessage("<accepted id='o-3'/>");
			// Setting the correlation id to the sent message's id is what lets the reply on
			// TestReplies be matched to instance j-1.
			answer.setJMSCorrelationID(sent.getJMSMessageID());
			MessageProducer producer = session.createProducer(JMSUtils.getChannelManager().getDestination("TestReplies"));
			producer.send(answer);
			// The instance must end within awaitEnd's wait, and the reply's text reaches
			// RecordingAction.
			assertTrue(ProcessTestSupport.awaitEnd("TestJmsCall", "j-1"));
			assertEquals("[<accepted id='o-3'/>]", RecordingAction.texts.toString());
			// A second correlation of the same message id gives null, so the entry is used up once
			// the reply was matched.
			assertEquals(null, MessageCorrelator.correlate(sent.getJMSMessageID(), "TestJmsCall"));
		}
		finally
		{
			session.close();
		}
	}

	@Test
	public void theBufferedHttpActionQueuesTheRequestWhichTheSenderBeanPostsAndCallsBack() throws Exception
	{
		// The buffered action queues the request for the sender on TestBuffered, which posts it to
		// the peer; the instance ends only after the peer's answer comes back.
		ProcessExecutionEngine.getInstance().run(event("Order", "TestBufferedHttp", "b-1", request("port", http.getAddress().getPort())));
		assertTrue(ProcessTestSupport.awaitEnd("TestBufferedHttp", "b-1"));
		assertEquals("[<order id='o-2'/>]", posted.toString());
		assertEquals("[accepted <order id='o-2'/>]", RecordingAction.texts.toString());
	}

	@Test
	public void aFailedBufferedMessageSentAgainMovesItsInstanceOnWithItsSuccessEvent() throws Exception
	{
		int port;
		// The port is bound and released at once, so nothing listens on it when the event runs,
		// and the peer is started on it later.
		try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress()))
		{
			port = free.getLocalPort();
		}
		HttpServer peer = null;
		try
		{
			// nothing listens on the port yet: the send fails and the instance waits in Retry
			ProcessExecutionEngine.getInstance().run(event("Order", "TestBufferedHttp", "b-2", request("port", port)));
			FailedMessageQueue queue = FailedMessageQueueManager.getInstance().getDefaultMessageQueue();
			// Polls every 20 ms for up to 10 seconds until the queue holds a message for this
			// process, channel and instance.
			long end = System.currentTimeMillis() + 10000;
			while (queue.size("TestBufferedHttp", "TestBuffered", "b-2") == 0 && System.currentTimeMillis() < end)
			{
				Thread.sleep(20);
			}
			// The message is read again by the object id of the first entry listed.
			ExternalSystemMessage failed = queue.getMessage(queue.getMessages("TestBufferedHttp", "TestBuffered", "b-2").get(0).getObjectId());
			// The peer is started on the failed port before the message is cleared, so the second
			// send has something to reach.
			peer = startPeer(port);
			// After clearMessage and removeMessage the instance must reach its end with the peer's
			// reply recorded, so the message went out again once the peer listened.
			queue.clearMessage(failed);
			queue.removeMessage(failed);
			assertTrue(ProcessTestSupport.awaitEnd("TestBufferedHttp", "b-2"));
			assertEquals("[accepted <order id='o-2'/>]", RecordingAction.texts.toString());
		}
		finally
		{
			if (peer != null)
			{
				peer.stop(0);
			}
		}
	}

	@Test
	public void aFailedSendOfAMessageWhoseCallbacksAreSuppressedIsStoredSuppressed() throws Exception
	{
		HashMap<String, Object> request;
		try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getLoopbackAddress()))
		{
			request = request("port", free.getLocalPort());
		}
		// The request names a port with no listener and sets "suppress", so the send fails with
		// callbacks off.
		request.put("suppress", true);
		ProcessExecutionEngine.getInstance().run(event("Order", "TestBufferedHttp", "b-3", request));
		FailedMessageQueue queue = FailedMessageQueueManager.getInstance().getDefaultMessageQueue();
		long end = System.currentTimeMillis() + 10000;
		while (queue.size("TestBufferedHttp", "TestBuffered", "b-3") == 0 && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
		}
		ExternalSystemMessage failed = queue.getMessage(queue.getMessages("TestBufferedHttp", "TestBuffered", "b-3").get(0).getObjectId());
		// The message is removed from the queue before the assertion, so it does not stay behind
		// whatever the result.
		queue.removeMessage(failed);
		assertTrue(failed.isSuppressEvents());
	}

	@Test
	public void theMailActionSendsThroughTheDefaultSession() throws Exception
	{
		GreenMail smtp = TestSmtp.start();
		try
		{
			// The subject "Order m-1" and the header "TestMail:m-1" checked below carry the
			// instance id, and the header also the process name.
			ProcessExecutionEngine.getInstance().run(event("Notify", "TestMail", "m-1", request("to", "a@example.com")));
			assertEquals(1, smtp.getReceivedMessages().length);
			assertEquals("Order m-1", smtp.getReceivedMessages()[0].getSubject());
			assertEquals("TestMail:m-1", smtp.getReceivedMessages()[0].getHeader("X-Mailer")[0]);
		}
		finally
		{
			smtp.stop();
		}
	}

	@Test
	public void theSocketActionPutsThePeersAnswerInTheContext() throws Exception
	{
		ServerSocket peer = SocketSenderTest.startPeer();
		try
		{
			HashMap<String, Object> request = request("port", peer.getLocalPort());
			// The peer answers "ack " plus the line it reads, so "ping o-4\n" comes back as "ack
			// ping o-4" with no trailing newline.
			request.put("data", "ping o-4\n");
			StateChangeEvent ping = event("Ping", "TestSocket", "s-1", request);
			ProcessExecutionEngine.getInstance().run(ping);
			assertEquals("ack ping o-4", ping.getReply());
		}
		finally
		{
			peer.close();
		}
	}

	/** The HTTP peer: answers a post to /orders with "accepted" and the body. */
	private static HttpServer startPeer(int port) throws Exception
	{
		// Port 0 gives a free port, and a backlog of 0 makes the server use the system default.
		HttpServer peer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		peer.createContext("/orders", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			posted.add(body);
			byte[] reply = ("accepted " + body).getBytes(StandardCharsets.UTF_8);
			// The content length sent equals the reply's byte count; closing the body stream ends
			// the exchange.
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream os = exchange.getResponseBody())
			{
				os.write(reply);
			}
		});
		peer.start();
		return peer;
	}

	/**
	 * The map is a mutable HashMap because some tests add keys after building it.
	 */
	private static HashMap<String, Object> request(String key, Object value)
	{
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put(key, value);
		return request;
	}

	private static StateChangeEvent event(String name, String process, String id, Serializable request)
	{
		// The helper takes the process before the id, while the constructor takes the id before
		// the process: event("Order", "TestBufferedHttp", "b-1", r) builds
		// StateChangeEvent("Order", "b-1", "TestBufferedHttp", "test").
		StateChangeEvent event = new StateChangeEvent(name, id, process, "test");
		event.setRequest(request);
		return event;
	}
}
