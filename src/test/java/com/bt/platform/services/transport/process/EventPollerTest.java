/*
 * Loads the process definitions, then serves an empty serialized ArrayList from a loopback
 * HttpServer under /events, adding the polling header with value false when the path ends in
 * /pending. Each EventPoller polls once on channel TestPolls, and RecordingAction's texts show
 * whether that poll raised an event.
 */
package com.bt.platform.services.transport.process;

import static org.junit.Assert.assertEquals;

import com.bt.platform.services.process.ProcessTestSupport;
import com.bt.platform.services.process.RecordingAction;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * EventPoller gets its url from a peer on 127.0.0.1 and turns each reply without the X-Polling-Response header
 * into an event of its channel (TestPolls of config/process/test-transport-events.xml).
 */
public class EventPollerTest
{
	private static HttpServer server;
	private static String url;

	@BeforeClass
	public static void start() throws Exception
	{
		ProcessTestSupport.load();
		// The list is serialized once and the same bytes are written out for every request; they
		// make up the whole reply body.
		ByteArrayOutputStream events = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(events))
		{
			oos.writeObject(new ArrayList<Object>());
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/events", exchange -> {
			if (exchange.getRequestURI().getPath().endsWith("/pending"))
			{
				// Marks this reply as one whose body is not an event, so the poller raises
				// nothing.
				exchange.getResponseHeaders().add(EventPoller.POLLING_RESPONSE_AVAILABLE_HEADER, "false");
			}
			exchange.sendResponseHeaders(200, events.size());
			try (OutputStream os = exchange.getResponseBody())
			{
				events.writeTo(os);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/events";
	}

	@AfterClass
	public static void stop()
	{
		server.stop(0);
	}

	@Test
	public void aPolledReplyBecomesAnEventOfTheChannelUnlessItCarriesThePollingHeader() throws Exception
	{
		// The texts list is static and shared, so it is cleared before counting.
		RecordingAction.texts.clear();
		new EventPoller("TestPolls", url + "/pending", 1, EventPoller.OBJECT_STREAM_PARSER).poll();
		assertEquals("[]", RecordingAction.texts.toString());
		new EventPoller("TestPolls", url, 1, EventPoller.OBJECT_STREAM_PARSER).poll();
		// Without the header the reply becomes one event, which the configured action records as
		// polled.
		assertEquals("[polled]", RecordingAction.texts.toString());
	}
}
