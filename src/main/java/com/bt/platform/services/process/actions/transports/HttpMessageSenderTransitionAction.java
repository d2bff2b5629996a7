/*
 * Sends a request over HTTP from a process transition. populateRequest reads host, port, protocol,
 * URI, proxy, method, credentials and payload parameters into an HttpRequest, installs an
 * HttpSender, logs the outgoing payload and registers an HttpNotificationListener bound to the
 * event. getResponse later takes the response that listener captured and logs it, so it depends on
 * populateRequest having added that listener first. Both log paths use a per-host channel logger,
 * named from the host with dots turned to underscores plus a direction suffix.
 */
package com.bt.platform.services.process.actions.transports;

import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.config.ParameterDescriptor;
import com.bt.platform.services.process.config.ParameterDescriptors;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.transport.Request;
import com.bt.platform.services.transport.Response;
import com.bt.platform.services.transport.Transport;
import com.bt.platform.services.transport.http.HttpRequest;
import com.bt.platform.services.transport.http.HttpResponse;
import com.bt.platform.services.transport.http.HttpSender;
import com.bt.platform.services.transport.http.listener.DefaultHttpNotificationListener;
import com.bt.platform.services.transport.listener.NotificationListener;
import com.bt.platform.utils.logger.CustomLogMessage;
import com.bt.platform.utils.logger.Logger;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class HttpMessageSenderTransitionAction extends
		MessageSenderTransitionAction {

	public static final String HTTP_HOST_KEY = "host";
	public static final String HTTP_PORT_KEY = "port";
	public static final String HTTP_PROTOCOL_KEY = "protocol";
	public static final String HTTP_REQUEST_URI_KEY = "requestUri";
	public static final String PROXY_HOST_KEY = "proxyHost";
	public static final String PROXY_PORT_KEY = "proxyPort";
	public static final String HTTP_METHOD_KEY = "httpMethod";
	public static final String HTTP_REQUEST_DATA_KEY = "HttpRequestData";
	public static final String DEFAULT_HTTP_PORT = "80";
	public static final String DEFAULT_HTTPS_PORT = "443";
	public static final String DEFAULT_HTTP_PROTOCOL = "http";
	public static final String DEFAULT_HTTP_METHOD = "POST";
	public static final String HTTP_PROTOCOL = "http";
	public static final String HTTPS_PROTOCOL = "https";
	public static final String USER_NAME = "user";
	public static final String PASSWORD = "password";

	/**
	 * Subclasses that override this must still return an HttpRequest, because populateRequest
	 * casts the incoming request to that type.
	 */
	protected Request createRequest() {
		return new HttpRequest();
	}

	/**
	 * Declares the parameters this action accepts; execution itself is left entirely to the
	 * parent.
	 */
	@ParameterDescriptors(value = {
			@ParameterDescriptor(name = HTTP_HOST_KEY, type = "java.lang.String"),
			@ParameterDescriptor(name = HTTP_PORT_KEY, type = "java.lang.String"),
			@ParameterDescriptor(name = HTTP_PROTOCOL_KEY, type = "java.lang.String"),
			@ParameterDescriptor(name = HTTP_REQUEST_URI_KEY, type = "java.lang.String"),
			@ParameterDescriptor(name = PROXY_HOST_KEY, type = "java.lang.String"),
			@ParameterDescriptor(name = PROXY_PORT_KEY, type = "java.lang.String"),
			@ParameterDescriptor(name = HTTP_METHOD_KEY, type = "java.lang.String"),
			@ParameterDescriptor(name = HTTP_REQUEST_DATA_KEY, type = "java.lang.String") })
	public void executeAction(Event event) throws ProcessExecutionException {
		super.executeAction(event);
	}

	protected Request populateRequest(Transport transport, Event event,
			Request messageRequest) {
		transport.setSender(new HttpSender());
		HttpRequest request = (HttpRequest) messageRequest;
		StringBuilder url = new StringBuilder();
		String port = getParameterValueAsString(HTTP_PORT_KEY);
		String httpProtocol = getParameterValueAsString(HTTP_PROTOCOL_KEY);
		// An empty or missing protocol falls back to http, and the protocol then decides the
		// default port.
		if (httpProtocol == null || httpProtocol.equals(""))
			httpProtocol = "http";
		// A port is defaulted only when none is given: http gives 80, https gives 443, and any
		// other protocol without a port throws IllegalArgumentException. When a port is given, any
		// protocol string passes through.
		if (port == null || port.equals(""))
			if (httpProtocol.equals("http"))
				port = "80";
			else if (httpProtocol.equals("https"))
				port = "443";
			else
				throw new IllegalArgumentException("Invalid protocol passed");
		String host = getParameterValueAsString(HTTP_HOST_KEY);
		String requestUri = getParameterValueAsString(HTTP_REQUEST_URI_KEY);
		url.append(httpProtocol).append("://").append(host).append(":")
				.append(port).append(requestUri);
		request.setUrl(url.toString());
		String proxyHost = getParameterValueAsString(PROXY_HOST_KEY);
		if (proxyHost != null && !proxyHost.equals(""))
			request.setProxyHost(proxyHost);
		String proxyPort = getParameterValueAsString(PROXY_PORT_KEY);
		// A non-numeric proxyPort makes Integer.parseInt throw NumberFormatException.
		if (proxyPort != null && !proxyPort.equals(""))
			request.setProxyPort(Integer.parseInt(proxyPort));
		String httpMethod = getParameterValueAsString(HTTP_METHOD_KEY);
		if (httpMethod == null || httpMethod.equals(""))
			httpMethod = "POST";
		request.setMethodType(httpMethod);
		String userName = getParameterValueAsString(USER_NAME);
		if (userName != null && !userName.equals(""))
			request.setUserName(userName);
		String password = getParameterValueAsString(PASSWORD);
		if (password != null && !password.equals(""))
			request.setPassword(password);
		// getRequestData is a protected hook that by default reads the HttpRequestData parameter.
		// Its value must be Serializable, and the outgoing log is written only when data exists.
		Object requestData = getRequestData();
		if (requestData != null) {
			request.setRequestData((Serializable) requestData);
			logRequest(request, event, host, "Outgoing");
		}
		// getResponse takes the first listener on the transport and casts it, so this listener has
		// to be the first one registered.
		transport.addNotificationListener(new HttpNotificationListener(event));
		return request;
	}

	/**
	 * Fetches the response captured by the listener added in populateRequest, and parses the host
	 * for the log channel back out of the request URL. A MalformedURLException only skips logging;
	 * the response is still returned.
	 */
	protected Response getResponse(Transport transport, Event event) {
		List<NotificationListener> listeners = transport
				.getNotificationListeners();
		HttpNotificationListener listener = (HttpNotificationListener) listeners
				.get(0);
		HttpResponse response = listener.response;
		try {
			URL url = new URL(response.getRequest().getUrl());
			logResponse(response, event, url.getHost(), "Incoming");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return listener.response;
	}

	protected Object getRequestData() {
		return getParameterValue(HTTP_REQUEST_DATA_KEY);
	}

	private void logRequest(HttpRequest request, Event event, String host,
			String suffix) {
		String channel = (new StringBuilder(host.replace('.', '_'))).append("_")
				.append(suffix).toString();
		Logger customLogger = Logger.getCustomLogger(
				HttpMessageSenderTransitionAction.class, channel);
		if (customLogger.isInfoEnabled()) {
			HttpRequest.HttpLogMessage logMessage = request.new HttpLogMessage(
					channel, event.getProcessInstanceId());
			customLogger.info(logMessage);
		}
	}

	private void logResponse(HttpResponse response, Event event, String host,
			String suffix) {
		String channel = (new StringBuilder(host.replace('.', '_'))).append("_")
				.append(suffix).toString();
		Logger customLogger = Logger.getCustomLogger(
				HttpMessageSenderTransitionAction.class, channel);
		// At debug level the log holds the body plus STATUS, STATUSMSG and each response header
		// prefixed with HEADER_. At info level it holds only the body, and below that nothing is
		// logged.
		if (customLogger.isDebugEnabled()) {
			CustomLogMessage logMessage = new CustomLogMessage(channel,
					event.getProcessInstanceId());
			logMessage.setBody(response.getResponseAsString());
			logMessage.addHeader("STATUS",
					Integer.toString(response.getStatusCode()));
			logMessage.addHeader("STATUSMSG", response.getStatusMessage());
			java.util.Map<String, String> headers = response
					.getResponseHeaders();
			for (java.util.Map.Entry<String, String> entry : headers.entrySet())
				logMessage.addHeader((new StringBuilder("HEADER_")).append(
						entry.getKey()).toString(), entry.getValue());

			customLogger.debug(logMessage);
		} else if (customLogger.isInfoEnabled()) {
			CustomLogMessage logMessage = new CustomLogMessage(channel,
					event.getProcessInstanceId());
			logMessage.setBody(response.getResponseAsString());
			customLogger.info(logMessage);
		}
	}

	/**
	 * Keeps the HttpResponse delivered to it. getResponse reads the package-private response field
	 * directly, and a later notification overwrites an earlier one.
	 */
	static class HttpNotificationListener extends DefaultHttpNotificationListener {

		HttpResponse response;
		private Event event;

		HttpNotificationListener(Event event) {
			this.event = event;
		}

		public void handleNotification(HttpResponse response) {
			this.response = response;
		}

		public Event getEvent() {
			return event;
		}
	}

}
