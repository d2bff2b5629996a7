/*
 * Stand-in for the maker's domain library (not served by any registry): the workflow state of an auditable
 * entity, a single status string (persisted as the component property "workflowState.status").
 */
package com.bt.platform.domain.workflow;

import java.io.Serializable;

public class WorkflowStateC implements Serializable {
	private String status;

	/** For the persistence layer, which builds the component before setting its status. */
	public WorkflowStateC() {
	}

	public WorkflowStateC(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String toString() {
		return String.valueOf(status);
	}
}
