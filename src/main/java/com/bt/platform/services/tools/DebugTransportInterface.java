package com.bt.platform.services.tools;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * For initiate/terminate the client/server based on the client and server
 * interface by adopting the datastream for request and response and also
 * serializing these request and responses as XML by converting the Streams.
 */
public class DebugTransportInterface {

	/*
	 * The client socket connection.
	 */
	private Socket socket;

	/**
	 * The client side uses socket and these streams; the server side uses serverSocket and
	 * clientSocket. One instance can act in either role.
	 */
	private InputStream clientInputStream;

	public OutputStream clientOutputStream;

	/* Server socket connection */
	private ServerSocket serverSocket;

	private Socket clientSocket;

	private DebugWireProtocolAdaptor protocolAdaptor;

	public DebugTransportInterface(DebugWireProtocolAdaptor protocolAdaptor) {
		this.protocolAdaptor = protocolAdaptor;
	}

	/**
	 * Connects the client socket with the Server
	 */
	public void connect(String host, int port) throws DebugConnectionException {
		try {
			socket = new Socket(host, port);
			clientInputStream = socket.getInputStream();
			clientOutputStream = socket.getOutputStream();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DebugConnectionException(e);
		}
	}

	/**
	 * Terminates the connection from the server
	 */
	public void disconnect() throws DebugConnectionException {
		try {
			clientInputStream.close();
			clientOutputStream.close();
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DebugConnectionException(e);
		}
	}

	public boolean isClientConnected() {
		return socket != null && !socket.isClosed();
	}

	/**
	 * Writes the request to the server through the client socket and reads
	 * back the Debug response.
	 */
	public DebugResponse writeDebugRequest(DebugRequest request) throws DebugConnectionException {
		// A socket closed by disconnect() is still non-null; use isClientConnected() to test for
		// an open connection.
		if (socket != null) {
			try {
				// Request and response are synchronous: this blocks reading until the server's
				// reply ends with the end marker.
				protocolAdaptor.serializeDebugRequest(request, clientOutputStream);
				clientOutputStream.flush();
				return protocolAdaptor.deserializeDebugResponse(clientInputStream);
			} catch (Exception e) {
				e.printStackTrace();
				throw new DebugConnectionException(e);
			}
		} else {
			throw new IllegalStateException(
					"Client not connected. call connect() method to "
							+ "establish connection with the server");
		}
	}

	/**
	 * Starts the server socket and creates serverSocket connection
	 */
	public void startServer(int listenPort) throws DebugConnectionException {
		try {
			serverSocket = new ServerSocket(listenPort);
		} catch (Exception e) {
			e.printStackTrace();
			throw new DebugConnectionException(e);
		}

	}

	/**
	 * Closes the socket connection and sets server socket as null
	 */
	public void stopServer() {
		try {
			serverSocket.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Nulled even if close fails, so a later listen() throws IllegalStateException.
			serverSocket = null;
		}
	}

	/**
	 * Disconnects the client socket connection
	 */
	public void disconnectClient() throws DebugConnectionException {
		try {
			clientSocket.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new DebugConnectionException(e);
		}

	}

	/**
	 * Listens for the client command requests, accepting a new client
	 * connection when none is open.
	 */
	public DebugRequest listen() throws DebugConnectionException {
		try {
			if (serverSocket == null) {
				throw new IllegalStateException("Server socket closed");
			}

			// The open client connection is reused across requests; a new one is accepted,
			// blocking, only when there is none or it was closed.
			if (clientSocket == null || !clientSocket.isConnected() || clientSocket.isClosed()) {
				clientSocket = serverSocket.accept();
			}

			return protocolAdaptor.deserializeDebugRequest(clientSocket.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, a malformed request included, closes the client connection, so the next
			// listen() accepts a new client.
			try {
				clientSocket.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			throw new DebugConnectionException(e);
		}
	}

	/**
	 * Serializes the response to the client socket and flush the data.
	 */
	public void writeDebugResponse(DebugResponse response) throws DebugConnectionException {
		// Write errors are swallowed: the response is dropped and the caller is not told.
		try {
			if (clientSocket == null) {
				throw new IllegalStateException("client session not present, call listen() to create the session");
			}

			protocolAdaptor.serializeDebugResponse(response, clientSocket.getOutputStream());
			clientSocket.getOutputStream().flush();
		} catch (Exception e) {
			e.printStackTrace();
			/* ignore. Client already terminated the connection */
		}
	}
}
