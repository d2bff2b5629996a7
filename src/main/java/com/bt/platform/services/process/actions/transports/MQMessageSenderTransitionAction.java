/*
 * Sends a payload to an MQ queue from a process transition. populateRequest copies host, port,
 * server channel, queue manager, queue and reply-to settings from parameters onto an MQRequest. It
 * then fills in the payload and an optional correlation id, installs the shared MQSender and logs
 * the request. executeAction runs the parent action and then, when AutoCorrelateMessage is set,
 * registers the message's correlation id, or its request id, with MessageCorrelator for the
 * current process instance.
 */
package com.bt.platform.services.process.actions.transports;

import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.config.ParameterDescriptor;
import com.bt.platform.services.process.config.ParameterDescriptors;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.transport.Request;
import com.bt.platform.services.transport.Transport;
import com.bt.platform.services.transport.jms.mq.MQRequest;
import com.bt.platform.services.transport.jms.mq.MQSender;
import com.bt.platform.utils.logger.Logger;

import java.io.Serializable;

public class MQMessageSenderTransitionAction extends
		MessageSenderTransitionAction {

	private static final String PARAM_HOST_NAME_KEY = "Host";
	private static final String PARAM_PORT_KEY = "Port";
	private static final String PARAM_CHANNEL_KEY = "ServerChannel";
	private static final String PARAM_QUEUE_MANAGER_KEY = "QueueManager";
	private static final String PARAM_REPLY_TO_QUEUE_MANAGER_KEY = "ReplyToQueueManager";
	private static final String PARAM_REQUEST_MESSAGE_KEY = "Payload";
	private static final String PARAM_QUEUE_NAME_KEY = "Queue";
	private static final String PARAM_REPLY_TO_QUEUE_NAME_KEY = "ReplyToQueue";
	private static final String PARAM_SET_CORRELATION_ID = "SetCorrelationId";
	private static final String PARAM_AUTO_CORRELATION_MESSAGE = "AutoCorrelateMessage";
	private static final String PROCESS_INSTANCEID_PREFIX = "ProcessInstanceId-";
	/**
	 * A single MQSender is shared by every instance of this action.
	 */
	private static MQSender mqSender = new MQSender();

	public MQMessageSenderTransitionAction() {
	}

	@ParameterDescriptors(value = {
			@ParameterDescriptor(name = PARAM_HOST_NAME_KEY, type = "java.lang.String"),
			@ParameterDescriptor(name = PARAM_PORT_KEY, type = "java.lang.String"),
			@ParameterDescriptor(name = PARAM_CHANNEL_KEY, type = "java.lang.String"),
			@ParameterDescriptor(name = PARAM_QUEUE_MANAGER_KEY, type = "java.lang.String"),
			@ParameterDescriptor(name = PARAM_REPLY_TO_QUEUE_MANAGER_KEY, type = "java.lang.String"),
			@ParameterDescriptor(name = PARAM_REQUEST_MESSAGE_KEY, type = "java.lang.String"),
			@ParameterDescriptor(name = PARAM_QUEUE_NAME_KEY, type = "java.lang.String"),
			@ParameterDescriptor(name = PARAM_REPLY_TO_QUEUE_NAME_KEY, type = "java.lang.String"),
			@ParameterDescriptor(name = PARAM_SET_CORRELATION_ID, type = "java.lang.String"),
			@ParameterDescriptor(name = PARAM_AUTO_CORRELATION_MESSAGE, type = "java.lang.Boolean") })
	public void executeAction(Event event) throws ProcessExecutionException {
		super.executeAction(event);

		boolean correlateMessage = getParameterValue(
				PARAM_AUTO_CORRELATION_MESSAGE, false);
		// Reads the request back from the MessageRequest context attribute, which must hold an
		// MQRequest by then or the cast throws.
		if (correlateMessage) {
			MQRequest request = (MQRequest) getProcessExecutionContext()
					.getAttribute("MessageRequest");
			String correlationId = request.getMessageCorrelationId();
			// When there is no correlation id, for example because SetCorrelationId was off, the
			// request id is used instead.
			if (correlationId == null)
				correlationId = request.getRequestId();

			String processInstanceId = event.getProcessInstanceId();
			MessageCorrelator.setCorrelationId(correlationId, processInstanceId,
					event.getProcessName());
		}
	}

	/**
	 * Subclasses that override this must return an MQRequest, because populateRequest casts to it.
	 */
	protected Request createRequest() {
		return new MQRequest();
	}

	protected Request populateRequest(Transport transport, Event event,
			Request request) {
		// Each setter receives the parameter exactly as read, including null; no defaults are
		// applied here.
		MQRequest mqRequest = (MQRequest) request;
		String hostname = getParameterValueAsString(PARAM_HOST_NAME_KEY);
		String port = getParameterValueAsString(PARAM_PORT_KEY);
		String channel = getParameterValueAsString(PARAM_CHANNEL_KEY);
		String queueManager = getParameterValueAsString(PARAM_QUEUE_MANAGER_KEY);
		String queueName = getParameterValueAsString(PARAM_QUEUE_NAME_KEY);
		String replyToQueueMgr = getParameterValueAsString(PARAM_REPLY_TO_QUEUE_MANAGER_KEY);
		String replyToQueue = getParameterValueAsString(PARAM_REPLY_TO_QUEUE_NAME_KEY);
		mqRequest.setServerChannel(channel);
		mqRequest.setHost(hostname);
		mqRequest.setPort(port);
		mqRequest.setQueueManager(queueManager);
		mqRequest.setQueue(queueName);
		mqRequest.setReplyToQueueManager(replyToQueueMgr);
		mqRequest.setReplyToQueue(replyToQueue);

		// The Payload parameter is used only if the request carries no data yet.
		Object message = request.getRequestData();
		if (message == null) {
			message = getParameterValueAsString(PARAM_REQUEST_MESSAGE_KEY);
			mqRequest.setRequestData((Serializable) message);
		}

		Object correlationId = null;
		boolean setCorrelationId = getParameterValue(PARAM_SET_CORRELATION_ID,
				false);
		if (setCorrelationId) {
			// Raw getParameterValue is used so the id may be either bytes or a string. With none
			// configured it becomes ProcessInstanceId- plus the instance id, for example
			// ProcessInstanceId-42.
			correlationId = getParameterValue("MessageCorrelationId");
			if (correlationId == null) {
				String processInstanceId = event.getProcessInstanceId();
				correlationId = (new StringBuilder(PROCESS_INSTANCEID_PREFIX))
						.append(processInstanceId).toString();
			}

			// Any type other than byte[] goes to the String cast and fails with
			// ClassCastException.
			if (correlationId instanceof byte[])
				mqRequest.setMessageCorrelationId((byte[]) correlationId);
			else
				mqRequest.setMessageCorrelationId((String) correlationId);
		}
		
		transport.setSender(mqSender);
		// The logger is named from the request's channel name, not from the ServerChannel
		// parameter set above, and logging runs only at info level.
		String channelName = mqRequest.getChannelName();
		Logger channelLogger = Logger.getCustomLogger(
				MQMessageSenderTransitionAction.class, channelName);
		if (channelLogger.isInfoEnabled()) {
			MQRequest.MQLogMessage logMessage = mqRequest.new MQLogMessage(
					channelName, event.getProcessInstanceId());
			channelLogger.info(logMessage);
		}
		
		return mqRequest;
	}

}
