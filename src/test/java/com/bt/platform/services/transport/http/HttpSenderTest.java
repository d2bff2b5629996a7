/*
 * Starts a JDK HttpServer on a free loopback port once per class. /echo replies with method, raw
 * query, Content-Type and body, and copies X-Order into X-Seen; /missing replies 404. Each test
 * sends an HttpRequest to that base url through a new HttpSender and checks either the reply or
 * the HttpTransportException.
 */
package com.bt.platform.services.transport.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bt.platform.services.transport.http.exceptions.HttpTransportException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HttpSender against an HTTP peer on 127.0.0.1 that answers with what it was sent: method, query, Content-Type,
 * a header and the body.
 */
public class HttpSenderTest
{
	private static HttpServer server;
	private static String url;

	@BeforeClass
	public static void start() throws Exception
	{
		// Port 0 lets the system pick a free port; start reads the chosen port back into url, so
		// no test hard-codes it.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/echo", HttpSenderTest::echo);
		server.createContext("/missing", exchange -> reply(exchange, 404, "no such order"));
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop()
	{
		server.stop(0);
	}

	private static void echo(HttpExchange exchange) throws java.io.IOException
	{
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		// String.valueOf turns a missing X-Order header into the text null instead of failing.
		exchange.getResponseHeaders().add("X-Seen", String.valueOf(exchange.getRequestHeaders().getFirst("X-Order")));
		// The reply joins method, query, Content-Type and body with single spaces, and any missing
		// part prints as null.
		reply(exchange, 200, exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
				+ exchange.getRequestHeaders().getFirst("Content-Type") + " " + body);
	}

	private static void reply(HttpExchange exchange, int status, String text) throws java.io.IOException
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		// The declared length is the UTF-8 byte count, which matches what is written below.
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = exchange.getResponseBody())
		{
			os.write(bytes);
		}
	}

	@Test
	public void aGetSendsItsParametersAndHeadersAndReadsTheReply() throws Exception
	{
		HttpRequest request = new HttpRequest();
		request.setUrl(url + "/echo");
		request.getRequestParameters().put("id", "42");
		request.getRequestHeader().put("X-Order", "o-1");
		HttpResponse response = (HttpResponse) new HttpSender().send(request);
		assertEquals(200, response.getStatusCode());
		// In GET id=42 null followed by an empty body, the parameters went into the query, no
		// Content-Type was sent, and the empty body leaves a trailing space.
		assertEquals("GET id=42 null ", response.getResponseAsString());
		assertEquals("o-1", response.getResponseHeaderValue("X-Seen"));
		// The response carries the request it answers.
		assertEquals(request, response.getRequest());
	}

	@Test
	public void aPostSendsAStringAsTheBodyAndAMapAsFormParameters() throws Exception
	{
		HttpRequest request = new HttpRequest();
		request.setUrl(url + "/echo");
		request.setMethodType("POST");
		request.setRequestData("<order/>");
		// A String body is sent as it is, with Content-Type text/xml and no query.
		assertEquals("POST null text/xml <order/>", new HttpSender().send(request).getResponseBody());

		HashMap<String, String> form = new HashMap<String, String>();
		form.put("id", "42");
		request.setRequestData(form);
		// A map body is form-encoded into id=42, and the Content-Type still reads text/xml.
		assertEquals("POST null text/xml id=42", new HttpSender().send(request).getResponseBody());
	}

	@Test
	public void aStatusOtherThanOkFailsWithTheReplyAndTheStatusText() throws Exception
	{
		HttpRequest request = new HttpRequest();
		request.setUrl(url + "/missing");
		try
		{
			new HttpSender().send(request);
			fail();
		}
		catch (HttpTransportException e)
		{
			// The reply text becomes the exception message, and the HTTP reason phrase for 404
			// becomes the exception code.
			assertEquals("no such order", e.getMessage());
			assertEquals("Not Found", e.getExceptionCode());
		}
	}

	@Test(expected = HttpTransportException.class)
	public void aPostWithoutBodyIsRefused() throws Exception
	{
		HttpRequest request = new HttpRequest();
		request.setUrl(url + "/echo");
		request.setMethodType("POST");
		// A POST with no request data ends in HttpTransportException.
		new HttpSender().send(request);
	}
}
