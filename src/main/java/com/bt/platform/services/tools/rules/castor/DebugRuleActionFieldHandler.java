/*
 * Castor field handlers that add unmarshalled rule actions to their owner. When the rule debugger
 * is enabled, an AssignmentActionC is replaced by a CGLIB subclass proxy that carries the same
 * variable name and expression. Calls on that proxy go through DebugRuleInterceptor. An owner that
 * is a MapItem gets the action appended to the list held as its value, created on first use. A
 * Rule owner goes to addAction, which the nested subclasses override to pick the action list or
 * the else list.
 */
package com.bt.platform.services.tools.rules.castor;

import com.bt.platform.services.rules.Action;
import com.bt.platform.services.rules.AssignmentActionC;
import com.bt.platform.services.rules.Rule;
import com.bt.platform.services.tools.rules.DebugRuleInterceptor;
import com.bt.platform.services.tools.rules.RuleExecutionDebugger;

import java.util.ArrayList;
import java.util.List;

import net.sf.cglib.proxy.Enhancer;

import org.exolab.castor.mapping.AbstractFieldHandler;
import org.exolab.castor.mapping.MapItem;

public class DebugRuleActionFieldHandler extends AbstractFieldHandler {

	public Object getValue(Object owner) {
		return ((Rule) owner).getActions();
	}

	public Object newInstance(Object arg0) {
		return null;
	}

	public Object newInstance(Object arg0, Object[] arg1) {
		return null;
	}

	public void resetValue(Object parent) {
	}

	public void setValue(Object owner, Object value) {
		Action action = (Action) value;
		// With debugging off, every action is added exactly as unmarshalled.
		if (RuleExecutionDebugger.getInstance().isEnabled()) {
			Action defaultAction = action;
			// Only assignment actions are swapped for a proxy, and the two copied properties are
			// all the proxy receives. Other action types are added unchanged.
			if (defaultAction instanceof AssignmentActionC) {
				action = createAction(null);
				((AssignmentActionC) action).setAssignmentVariableName(((AssignmentActionC) defaultAction).getAssignmentVariableName());
				((AssignmentActionC) action).setExpression(((AssignmentActionC) defaultAction).getExpression());
			}
		}

		// The first action for a MapItem creates its list and stores it back, so later actions
		// append to that same list.
		if (owner instanceof MapItem) {
			List<Action> actions = (List<Action>) ((MapItem) owner).getValue();
			if (actions == null) {
				actions = new ArrayList<Action>();
				((MapItem) owner).setValue(actions);
			}
			actions.add(action);
		} else {
			// The base method does nothing, so the action list that receives it is chosen by the
			// subclass.
			addAction((Rule) owner, action);
		}
	}

	protected void addAction(Rule rule, Action action) {
	}

	private Action createAction(Action action) {
		// A null interface array makes Enhancer subclass AssignmentActionC through its no-argument
		// constructor, and every method call is routed to the shared interceptor.
		return (Action) Enhancer.create(AssignmentActionC.class, null, DebugRuleInterceptor.getInstance());
	}

	static public class DebugActionFieldHandler extends DebugRuleActionFieldHandler {

		/**
		 * Sends actions to the rule's main action list.
		 */
		protected void addAction(Rule rule, Action action) {
			rule.addAction(action);
		}
	}

	static public class DebugElseActionFieldHandler extends DebugRuleActionFieldHandler {
		/**
		 * Sends actions to the rule's else list and reads that same list back.
		 */
		protected void addAction(Rule rule, Action action) {
			rule.addElseAction(action);
		}

		public Object getValue(Object owner) {
			return ((Rule) owner).getElseActions();
		}
	}

	static public class DebugActionSetFieldHandler extends DebugRuleActionFieldHandler {
		/**
		 * Reads the list that setValue keeps in the MapItem.
		 */
		public Object getValue(Object owner) {
			return ((MapItem) owner).getValue();
		}
	}
}
