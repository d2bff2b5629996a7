/*
 * Starts a loopback peer once per class on a daemon thread. For each connection the peer reads one
 * UTF-8 line, writes "ack " plus the line, and closes the socket, which marks the end of the
 * reply. The tests check the reply as a string and as copied into a caller-given output stream,
 * and check that a refused port ends in TransportException after its retries.
 */
package com.bt.platform.services.transport.socket;

import static org.junit.Assert.assertEquals;

import com.bt.platform.services.transport.exceptions.TransportException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SocketSender against a peer on 127.0.0.1 that reads one line, answers "ack " and the line, and closes.
 */
public class SocketSenderTest
{
	private static ServerSocket server;

	@BeforeClass
	public static void start() throws Exception
	{
		server = startPeer();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.close();
	}

	/**
	 * Starts the peer; its thread ends when the server socket is closed.
	 */
	public static ServerSocket startPeer() throws Exception
	{
		// Port 0 and a backlog of 10, bound to loopback only.
		final ServerSocket serverSocket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		Thread peer = new Thread(() -> {
			// The loop ends once close makes accept throw and isClosed returns true; errors on a
			// single connection are swallowed and the loop carries on.
			while (!serverSocket.isClosed())
			{
				try (Socket socket = serverSocket.accept())
				{
					// readLine strips the newline, so ping o-1\n is answered with ack ping o-1.
					String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
					OutputStream os = socket.getOutputStream();
					os.write(("ack " + line).getBytes(StandardCharsets.UTF_8));
				}
				catch (Exception e)
				{
					// closed
				}
			}
		}, "socket-peer");
		// Made a daemon so that a peer still blocked in accept never keeps the JVM alive.
		peer.setDaemon(true);
		peer.start();
		return serverSocket;
	}

	@Test
	public void theRequestIsWrittenAndTheReplyReadUntilThePeerCloses() throws Exception
	{
		SocketRequest request = request("ping o-1\n");
		SocketResponse response = (SocketResponse) new SocketSender().send(request);
		assertEquals("ack ping o-1", response.getResponseBodyAsString());

		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		// With an output stream set on the request, the reply bytes are written to that stream.
		request.setOutputStream(copy);
		new SocketSender().send(request);
		assertEquals("ack ping o-1", copy.toString("UTF-8"));
	}

	@Test(expected = TransportException.class)
	public void aRefusedConnectionIsRetriedThenATransportException() throws Exception
	{
		SocketRequest request = request("ping\n");
		// Binding and then closing leaves a port that nothing listens on, so the connection is
		// refused.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			request.setPort(closed.getLocalPort());
		}
		// One retry with a delay of 1, after which the send throws TransportException.
		request.setRetryCount(1);
		request.setRetryDelay(1);
		new SocketSender().send(request);
	}

	private static SocketRequest request(String data)
	{
		SocketRequest request = new SocketRequest();
		request.setHost("127.0.0.1");
		request.setPort(server.getLocalPort());
		request.setSocketTimeout(5000);
		request.setRequestData(data);
		return request;
	}
}
