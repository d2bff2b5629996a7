/*
 * Buffers a JMS or MQ send through a second JMS channel. populateRequest lets the parent build and
 * configure the request, then wraps it as the message of a new JMSRequest addressed to
 * BufferedChannelName and sets a JMSSender on the transport. The wrapper records the process name,
 * the instance id, the sender class meant for the inner request and, unless suppressed, the
 * callback event names. Unlike the HTTP variant, it does not store the inner request under
 * MessageRequest.
 */
package com.bt.platform.services.process.actions.transports;

import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.transport.Request;
import com.bt.platform.services.transport.Transport;
import com.bt.platform.services.transport.jms.JMSRequest;
import com.bt.platform.services.transport.jms.JMSSender;
import com.bt.platform.services.transport.jms.mq.MQRequest;

public class BufferedJMSMessageSenderTransitionAction extends
		JMSMessageSenderTransitionAction {
	private static final String PARAM_BUFFERED_CHANNEL_KEY = "BufferedChannelName";
	private static final String PARAM_SUCCESS_EVENT_NAME = "SuccessCallbackEventName";
	private static final String PARAM_FAILURE_EVENT_NAME = "FailCallbackEventName";
	private static final String PARAM_SUPPRESS_CALLBACK_EVENTS = "SuppressCallbackEvents";
	private static final String BUFFERED_MESSAGE_REQUEST_KEY = "BufferedMessageRequest";
	private static final String DEFAULT_SENDER_CLASS_NAME = "com.bt.platform.services.transport.jms.JMSSender";

	public BufferedJMSMessageSenderTransitionAction() {
	}

	public void init() {
		super.init();
		// The buffered request is created once per execution context; each populateRequest call
		// replaces it with a fresh one.
		getProcessExecutionContext().addAttribute(
				BUFFERED_MESSAGE_REQUEST_KEY, new JMSRequest());
	}

	protected Request populateRequest(Transport transport, Event event,
			Request messageRequest) {
		Request request = super.populateRequest(transport, event,
				messageRequest);
		String channelName = getParameterValueAsString(PARAM_BUFFERED_CHANNEL_KEY);
		String transportClassName = DEFAULT_SENDER_CLASS_NAME;
		// The recorded sender class follows the inner request's type: an MQRequest names MQSender,
		// and anything else keeps the JMSSender default. The transport itself still gets a
		// JMSSender below.
		if (request instanceof MQRequest)
			transportClassName = "com.bt.platform.services.transport.jms.mq.MQSender";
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
				transportClassName);
		boolean suppressCallbackEvents = false;
		Object val = getParameterValue(PARAM_SUPPRESS_CALLBACK_EVENTS);
		// A present value must be a Boolean. A missing value means false, so the callback event
		// names are attached whenever they are configured.
		if (val != null)
			suppressCallbackEvents = ((Boolean) val).booleanValue();
		bufferedRequest.setProperty(PARAM_SUPPRESS_CALLBACK_EVENTS,
				suppressCallbackEvents);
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
		// This replaces the shared static sender the parent set, so this send goes to the buffered
		// channel through a new JMSSender created on each call.
		transport.setSender(new JMSSender());
		return bufferedRequest;
	}

}
