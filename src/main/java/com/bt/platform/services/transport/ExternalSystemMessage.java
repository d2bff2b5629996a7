/*
 * Holds one request bound for an external system, as a Serializable payload, together with the
 * process name, process instance id and channel it belongs to, the success and fail event names, a
 * flag to suppress events and a sender class name kept as text. It extends AuditableEntityC and is
 * the element type that FailedMessageQueue adds, looks up, updates, clears and removes.
 */
package com.bt.platform.services.transport;

import com.bt.platform.domain.model.AuditableEntityC;

import java.io.Serializable;

public class ExternalSystemMessage extends AuditableEntityC
{
	private String processName;
	private String processInstanceId;
	private String channelName;
	
	private String successEventName;
	private String failEventName;
	/**
	 * Defaults to false, so events are not suppressed unless a caller sets it.
	 */
	private boolean suppressEvents;

	/**
	 * Kept only as a class name string; nothing in this class loads or checks it.
	 */
	private String transportSenderClassName;
	
	private Serializable request;
	
	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}



	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public Serializable getRequest() {
		return request;
	}

	public void setRequest(Serializable request) {
		this.request = request;
	}

	public String getSuccessEventName() {
		return successEventName;
	}

	public void setSuccessEventName(String successEventName) {
		this.successEventName = successEventName;
	}

	public String getFailEventName() {
		return failEventName;
	}

	public void setFailEventName(String failEventName) {
		this.failEventName = failEventName;
	}

	public boolean isSuppressEvents() {
		return suppressEvents;
	}

	public void setSuppressEvents(boolean suppressEvents) {
		this.suppressEvents = suppressEvents;
	}

	public String getTransportSenderClassName() {
		return transportSenderClassName;
	}

	public void setTransportSenderClassName(String transportSenderClassName) {
		this.transportSenderClassName = transportSenderClassName;
	}
	
	

}
