/*
 * Turns an HTTP send into a buffered one. The parent action builds the HttpRequest as usual, and
 * populateRequest then wraps it in a JMSRequest addressed to the BufferedChannelName channel and
 * replaces the transport's sender with a JMSSender. The wrapper carries the process name, the
 * instance id, the HTTP sender class name and, unless suppressed, the callback event names as
 * properties. The inner HttpRequest is also kept in the execution context under MessageRequest.
 * getResponse returns null, so the listener the parent registers is never read here.
 */
package com.bt.platform.services.process.actions.transports;

import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.transport.Request;
import com.bt.platform.services.transport.Response;
import com.bt.platform.services.transport.Transport;
import com.bt.platform.services.transport.jms.JMSRequest;
import com.bt.platform.services.transport.jms.JMSSender;

public class BufferedHttpMessageSenderTransitionAction extends HttpMessageSenderTransitionAction {
	private static final String PARAM_BUFFERED_CHANNEL_KEY = "BufferedChannelName";
	private static final String PARAM_SUCCESS_EVENT_NAME = "SuccessCallbackEventName";
	private static final String PARAM_FAILURE_EVENT_NAME = "FailCallbackEventName";
	private static final String PARAM_SUPPRESS_CALLBACK_EVENTS = "SuppressCallbackEvents";
	private static final String BUFFERED_MESSAGE_REQUEST_KEY = "BufferedMessageRequest";

	public BufferedHttpMessageSenderTransitionAction() {
	}

	public void init() {
		super.init();
		// One JMSRequest per execution context is created here; each populateRequest call replaces
		// it with a fresh one holding that call's channel, properties and message.
		getProcessExecutionContext().addAttribute(
				BUFFERED_MESSAGE_REQUEST_KEY, new JMSRequest());
	}

	protected Request populateRequest(Transport transport, Event event,
			Request messageRequest) {
		Request request = super.populateRequest(transport, event,
				messageRequest);
		String channelName = getParameterValueAsString(PARAM_BUFFERED_CHANNEL_KEY);
		String processName = getProcessExecutionContext()
				.getCurrentProcessName();
		String processInstanceId = getProcessExecutionContext()
				.getCurrentProcessInstanceId();
		JMSRequest bufferedRequest = new JMSRequest();
		getProcessExecutionContext().addAttribute(
				BUFFERED_MESSAGE_REQUEST_KEY, bufferedRequest);
		bufferedRequest.setChannelName(channelName);
		bufferedRequest.setProperty("ProcessName", processName);
		bufferedRequest.setProperty("ProcessInstanceId", processInstanceId);
		bufferedRequest.setProperty("TransportSenderClassName",
				"com.bt.platform.services.transport.http.HttpSender");
		boolean suppressCallbackEvents = false;
		// When present, the parameter must be a Boolean or the cast throws ClassCastException;
		// when absent, callbacks are kept.
		Object val = getParameterValue(PARAM_SUPPRESS_CALLBACK_EVENTS);
		if (val != null)
			suppressCallbackEvents = ((Boolean) val).booleanValue();
		bufferedRequest.setProperty(PARAM_SUPPRESS_CALLBACK_EVENTS,
				suppressCallbackEvents);
		// The suppress flag itself is always stored. Only the success and failure event names are
		// dropped when it is true, and each is added only if its parameter is set.
		if (!suppressCallbackEvents) {
			String successEventName = getParameterValueAsString(PARAM_SUCCESS_EVENT_NAME);
			if (successEventName != null)
				bufferedRequest
						.setProperty("SuccessEventName", successEventName);
			String failEventName = getParameterValueAsString(PARAM_FAILURE_EVENT_NAME);
			if (failEventName != null)
				bufferedRequest.setProperty("FailEventName", failEventName);
		}
		bufferedRequest.setMessage(request);
		getProcessExecutionContext().addAttribute(
				"MessageRequest", request);
		// This must come after super.populateRequest, which installs an HttpSender; replacing it
		// sends the wrapper to the JMS channel instead of over HTTP.
		transport.setSender(new JMSSender());
		return bufferedRequest;
	}

	protected Response getResponse(Transport transport, Event event) {
		return null;
	}

}
