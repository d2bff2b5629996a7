/*
 * Sends a payload to a named JMS channel from a process transition. populateRequest fills the
 * JMSRequest with the channel, an optional correlation id and the payload, installs the shared
 * JMSSender and logs the request to a logger named after the channel. After the parent action
 * runs, executeAction can register the sent message's correlation id with MessageCorrelator for
 * the current process instance.
 */
package com.bt.platform.services.process.actions.transports;

import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.config.ParameterDescriptor;
import com.bt.platform.services.process.config.ParameterDescriptors;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.transport.Request;
import com.bt.platform.services.transport.Transport;
import com.bt.platform.services.transport.jms.JMSRequest;
import com.bt.platform.services.transport.jms.JMSSender;
import com.bt.platform.utils.logger.Logger;

import java.io.Serializable;

public class JMSMessageSenderTransitionAction extends
		MessageSenderTransitionAction {

	public static final String PARAM_CHANNEL_NAME_KEY = "Channel";
	public static final String PARAM_REQUEST_DATA = "Payload";
	private static final String PROCESS_INSTANCEID_PREFIX = "ProcessInstanceId-";
	private static final String PARAM_MESSAGE_CORRELATION_KEY = "MessageCorrelationKey";
	private static final String PARAM_SET_CORRELATION_ID = "SetCorrelationId";
	private static final String PARAM_AUTO_CORRELATION_MESSAGE = "AutoCorrelateMessage";
	/**
	 * A single sender instance is shared by every instance of this action.
	 */
	private static JMSSender jmsSender = new JMSSender();

	@ParameterDescriptors(value = {
			@ParameterDescriptor(name = PARAM_CHANNEL_NAME_KEY, type = "java.lang.String"),
			@ParameterDescriptor(name = PARAM_REQUEST_DATA, type = "java.lang.String"),
			@ParameterDescriptor(name = PARAM_MESSAGE_CORRELATION_KEY, type = "java.lang.String"),
			@ParameterDescriptor(name = PARAM_SET_CORRELATION_ID, type = "java.lang.String"),
			@ParameterDescriptor(name = PARAM_AUTO_CORRELATION_MESSAGE, type = "java.lang.Boolean") })
	public void executeAction(Event event) throws ProcessExecutionException {
		super.executeAction(event);

		// Correlation is off unless AutoCorrelateMessage is true. The request is read from the
		// MessageRequest context attribute, which must hold a JMSRequest by this point or the cast
		// fails.
		boolean correlateMessage = getParameterValue(
				PARAM_AUTO_CORRELATION_MESSAGE, false);
		if (correlateMessage) {
			JMSRequest request = (JMSRequest) getProcessExecutionContext()
					.getAttribute("MessageRequest");
			String correlationId = request.getMessageCorrelationId();
			// Falls back to the request id when no correlation id was set, for example when
			// SetCorrelationId was false.
			if (correlationId == null)
				correlationId = request.getRequestId();

			String processInstanceId = event.getProcessInstanceId();
			MessageCorrelator.setCorrelationId(correlationId, processInstanceId,
					event.getProcessName());
		}
	}

	protected Request createRequest() {
		JMSRequest request = null;
		request = new JMSRequest();
		return request;
	}

	protected Request populateRequest(Transport transport, Event event,
			Request messageRequest) {
		String channelName = getParameterValueAsString(PARAM_CHANNEL_NAME_KEY);
		JMSRequest request = (JMSRequest) messageRequest;

		String correlationId = null;
		String messageCorrelationKey = null;
		boolean setCorrelationId = getParameterValue(PARAM_SET_CORRELATION_ID,
				false);
		// With SetCorrelationId on, the id comes from the MessageCorrelationId parameter or
		// defaults to ProcessInstanceId- plus the instance id, so instance 42 gives
		// ProcessInstanceId-42. The key defaults to JMSCorrelationID.
		if (setCorrelationId) {
			correlationId = getParameterValueAsString("MessageCorrelationId");
			if (correlationId == null) {
				String processInstanceId = event.getProcessInstanceId();
				correlationId = (new StringBuilder(PROCESS_INSTANCEID_PREFIX))
						.append(processInstanceId).toString();
			}

			messageCorrelationKey = getParameterValueAsString(PARAM_MESSAGE_CORRELATION_KEY);
			if (messageCorrelationKey == null)
				messageCorrelationKey = "JMSCorrelationID";
		}

		if (setCorrelationId)
			request.setMessageCorrelationId(messageCorrelationKey,
					correlationId);

		transport.setSender(jmsSender);
		request.setChannelName(channelName);

		// Data already on the request takes precedence. The Payload parameter is used only when
		// that data is null, and it must be Serializable.
		Object message = request.getRequestData();
		if (message == null) {
			message = getParameterValue(PARAM_REQUEST_DATA);
			request.setRequestData((Serializable) message);
		}

		// Logging happens here, before the send, and only at info level.
		Logger channelLogger = Logger.getCustomLogger(
				JMSMessageSenderTransitionAction.class, channelName);
		if (channelLogger.isInfoEnabled()) {
			JMSRequest.JMSLogMessage logMessage = request.new JMSLogMessage(
					channelName, event.getProcessInstanceId());
			channelLogger.info(logMessage);
		}
		return request;
	}

}
