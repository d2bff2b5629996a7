/*
 * Persistent auditable record that pairs a process instance id with a node id, keeping its
 * creation and refresh times in the inherited audit timestamps.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.domain.model.AuditableEntityC;
import com.bt.platform.services.process.EventQueueRuntime;

import java.util.Calendar;

public class EventQueueRuntimeC extends AuditableEntityC implements EventQueueRuntime {

	private String nodeId;
	private String processInstanceId;

	public EventQueueRuntimeC(long objectId, String processInstanceId, String nodeId, Calendar creationTimestamp, Calendar refreshTimestamp) {
		this.objectId = objectId;
		this.processInstanceId = processInstanceId;
		this.nodeId = nodeId;
		this.creationTimestamp = creationTimestamp;
		// The refresh time is stored as the inherited last-modified timestamp; there is no
		// separate refresh field.
		this.lastModifiedTimestamp = refreshTimestamp;
	}

	public EventQueueRuntimeC() {

	}

	public String getNodeId() {
		return nodeId;
	}

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

}
