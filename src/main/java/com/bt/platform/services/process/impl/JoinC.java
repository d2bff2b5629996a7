package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.Join;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.config.JoinNodeDefinitionC;
import com.bt.platform.services.process.config.NodeDefinition;
import com.bt.platform.services.process.config.TransitionDefinition;
import com.bt.platform.services.process.config.TransitionDefinitionC;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.event.KillEvent;
import com.bt.platform.services.process.event.MilestoneMissedEvent;

/**
 * Join node collects all the incoming transitions to one node (i.e a join)
 * and then picks a transition out of it, when and as needed.
 */
public class JoinC extends StateC implements Join {
	/**
	 * Construct a Join node with nodeDefinition and process details
	 * 
	 * @param nodeDef
	 *            nodedefinition
	 * @param process
	 *            process
	 */
	public JoinC(NodeDefinition nodeDef, com.bt.platform.services.process.Process process) {
		super(nodeDef, process);
	}

	/**
	 * @see com.bt.platform.services.process.Process#execute()
	 */
	@Override
	public void execute() throws ProcessExecutionException {
		super.execute();
	}

	public static final String FORK_CHILD_COUNT = "_ForkChildCount";

	/**
	 * Identifies the appropriate <CODE>Transition</CODE> and returns.
	 * 
	 * @return Transition TransitionDefinition
	 */
	@Override
	public TransitionDefinition getNextTransition() {
		TransitionDefinition taDef = super.getNextTransition();
		if(taDef == null) {
			return null;
		}
		// Kill and missed-milestone events pass straight through without counting children, so
		// they never wait for the join to complete.
		Event event = getProcessExecutionContext().getCurrentEvent();
		if (event instanceof KillEvent
				|| event instanceof MilestoneMissedEvent) {
			return taDef;
		}
		// A negative m-of-n means "wait for every forked child", so the count is read from the
		// context attribute the fork stored.
		int childCount = ((JoinNodeDefinitionC) nodeDef).getMOfN();
		if (childCount < 0) {
			String childCountStr = (String) getProcessExecutionContext()
					.getAttribute(FORK_CHILD_COUNT);
			// Throws NumberFormatException if the fork did not set the attribute, since parseInt
			// rejects null.
			childCount = Integer.parseInt(childCountStr);
		}

		String mOfNChildCount = (String) getProcessExecutionContext()
				.getAttribute("_ChildProcessCurrCount");
		int mOfN = (mOfNChildCount == null) ? 0 : Integer
				.parseInt(mOfNChildCount);

		// Only an exact match releases the join; the counters are cleared first so a later fork
		// through this node starts from zero.
		if (mOfN == childCount) {
			getProcessExecutionContext().removeAttribute("_ChildProcessCurrCount");
			getProcessExecutionContext().removeAttribute(FORK_CHILD_COUNT);
			return ((JoinNodeDefinitionC) nodeDef).getTransitionDefinition();
		} 
		// Until the join completes, the inherited transition is reused but given the child
		// transition's actions, and the shared TransitionDefinitionC is mutated in place.
		TransitionDefinition childDef = ((JoinNodeDefinitionC) nodeDef)
				.getChildTransitionDefinition();
		if (childDef != null) {
			((TransitionDefinitionC) taDef)
					.setTransitionActionDefinitions(childDef
							.getTransitionActionDefinitions());
		}
		return taDef;
	}
}
