package com.bt.platform.services.process.event;

import com.bt.platform.services.process.ProcessExecutionContext;

import java.util.Map;

/**
 * Event that get's send out to the Parent process by the Child process on it's
 * completion.
 * 
 */
public final class ChildProcessEndNotificationEvent extends NotificationEvent {

	/**
	 * The MERGE_ATTRIBUTES attribute  <code>_MergeAttributes</code>
	 */
	public static final String MERGE_ATTRIBUTES = "_MergeAttributes";

	/**
	 * The CHILD_PROCESS_CURR_COUNT attribute  <code>_ChildProcessCurrCount</code>
	 */
	public static final String CHILD_PROCESS_CURR_COUNT = "_ChildProcessCurrCount";

	public ChildProcessEndNotificationEvent(String eventName,
			String processInstanceId, String processName, Object source) {
		super(eventName, processInstanceId, processName, source);
		// Must be accepted in every sub-state so a child's completion reaches the parent whatever
		// sub-state it is in.
		isValidOnAllSubStates = true;
	}

	public ChildProcessEndNotificationEvent(String processInstanceId,
			String processName, Object source) {
		this(null, processInstanceId, processName, source);
	}

	/**
	 * Increments the count of completed child processes in the Process
	 * Execution context and merges the attributes given by the child process
	 * 
	 * @param ctx
	 *            Process execution context
	 * 
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void updateProcessExecutionContext(ProcessExecutionContext ctx) {
		// The count is kept as a decimal String, e.g. "2" becomes "3" after this call; a missing
		// value counts as 0.
		String mOfNChildCount = (String) ctx.getAttribute(CHILD_PROCESS_CURR_COUNT);
		String val = null;
		int i = 0;
		if (mOfNChildCount != null) {
			i = Integer.parseInt(mOfNChildCount);
		}
		i++;
		val = Integer.toString(i);
		ctx.addAttribute(CHILD_PROCESS_CURR_COUNT, val, true);

		// Attributes the child passed under MERGE_ATTRIBUTES are copied into the parent context
		// after the count is updated.
		Map<String, Object> mergeAttributes = (Map<String, Object>) getAttribute(MERGE_ATTRIBUTES);
		if (mergeAttributes != null) {
			ctx.addAttributes(mergeAttributes);
		}
	}

}
