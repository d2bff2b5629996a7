/*
 * Stand-in for the maker's domain library (not served by any registry): base class of entities that keep audit
 * data (creation and last-modified times and users) and a workflow state.
 */
package com.bt.platform.domain.model;

import com.bt.platform.domain.workflow.WorkflowStateC;

import java.util.Calendar;

public class AuditableEntityC extends EntityC implements Auditable {
	protected Calendar creationTimestamp;
	protected Calendar lastModifiedTimestamp;
	private User createdByUser;
	private User lastModifiedByUser;
	private WorkflowStateC workflowState;

	public AuditableEntityC() {
	}

	public AuditableEntityC(long objectId) {
		super(objectId);
	}

	public Calendar getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Calendar creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public Calendar getLastModifiedTimestamp() {
		return lastModifiedTimestamp;
	}

	public void setLastModifiedTimestamp(Calendar lastModifiedTimestamp) {
		this.lastModifiedTimestamp = lastModifiedTimestamp;
	}

	public User getCreatedByUser() {
		return createdByUser;
	}

	public void setCreatedByUser(User user) {
		this.createdByUser = user;
	}

	public User getLastModifiedByUser() {
		return lastModifiedByUser;
	}

	public void setLastModifiedByUser(User user) {
		this.lastModifiedByUser = user;
	}

	public WorkflowStateC getWorkflowState() {
		return workflowState;
	}

	public void setWorkflowState(WorkflowStateC workflowState) {
		this.workflowState = workflowState;
	}
}
