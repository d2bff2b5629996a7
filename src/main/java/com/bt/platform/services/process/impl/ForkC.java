/*
 * Fork node that starts child processes by sending each one a ChildProcessStartEvent. execute
 * evaluates the condition on each configured child definition, adds any dynamic definitions found
 * in the context under "_ChildTransitionDefinitions" and records the total as "_ForkChildCount".
 * It then forks the conditional children, followed by the dynamic ones. Each child gets attributes
 * merged from the context and from its definition, and the parent moves on along the definition's
 * parent transition. On exit a fork notification is sent when the process has a listener defined.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.Fork;
import com.bt.platform.services.process.ProcessChangeEventData;
import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.config.ChildProcessTransitionDefinition;
import com.bt.platform.services.process.config.ForkNodeDefinitionC;
import com.bt.platform.services.process.config.NodeDefinition;
import com.bt.platform.services.process.config.TransitionDefinition;
import com.bt.platform.services.process.event.ChildProcessStartEvent;
import com.bt.platform.services.rules.Condition;
import com.bt.platform.services.rules.RuleExecutionContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ForkC extends AbstractProcessNode implements Fork {

	public ForkC(NodeDefinition nodeDef, com.bt.platform.services.process.Process process) {
		super(nodeDef,process);
	}

	public Set<String> getChildProcesses() {
		return null;
	}

	@Override
	public void execute() throws ProcessExecutionException {
		ProcessExecutionContext ctx = getProcessExecutionContext();
		// These inherited attributes are shared by every child started in this call; forkChild
		// copies them before it adds a child's own.
		Map<String,Object> inheritedAttributes = (Map)getProcessExecutionContext().getAttribute("_InheritedAttributes");
		List<ChildProcessTransitionDefinition> childProcTransitionDefs = ((ForkNodeDefinitionC)nodeDef).getChildProcessTransitionDefinitions();
		
		
		int childCount = 0;
		
		// The process definition's expression evaluator is installed before any condition below is
		// evaluated.
		RuleExecutionContext.setExpressionEvaluator(nodeDef.getProcessDefinition().getExpressionEvaluator());
		
		List<ChildProcessTransitionDefinition> newChildProcTransDefs = null;
		if (childProcTransitionDefs != null) {
			newChildProcTransDefs = new ArrayList<ChildProcessTransitionDefinition>(4);
			for (int i=0; i < childProcTransitionDefs.size(); i++) {
				//check for condition
				Condition condition = childProcTransitionDefs.get(i).getCondition();
				// A definition without a condition is always started; one whose condition is false
				// is left out of both the count and the forks.
				if( condition == null || condition.evaluate() ){
					newChildProcTransDefs.add(childProcTransitionDefs.get(i));
					childCount++;
				}
			}
		}
		
		List<ChildProcessTransitionDefinition> dynaChildProcTransitionDefs;
		dynaChildProcTransitionDefs = (List)getProcessExecutionContext().getAttribute("_ChildTransitionDefinitions");
		if(dynaChildProcTransitionDefs != null){
			// Dynamic definitions are not condition-checked, and all of them are counted and
			// started. For example, 3 configured definitions with one false condition plus 2
			// dynamic ones give a count of 4.
			childCount += dynaChildProcTransitionDefs.size();
		}
		
		String childCountAttr= Integer.toString(childCount);
		// The count is stored as a string and written before the first child is forked.
		ctx.addAttribute("_ForkChildCount",childCountAttr,true);
		if(newChildProcTransDefs != null){
			for(int i=0;i<newChildProcTransDefs.size();i++){
				forkChild(newChildProcTransDefs.get(i),inheritedAttributes);
			}
		}
		
		if(dynaChildProcTransitionDefs != null){
			for(int i=0;i < dynaChildProcTransitionDefs.size();i++){
				forkChild(dynaChildProcTransitionDefs.get(i),inheritedAttributes);
			}
		}
	}

	public TransitionDefinition getNextTransition() {
		return ((ForkNodeDefinitionC)nodeDef).getParentTransitionDefinition();
	}
	
	
	private void forkChild(ChildProcessTransitionDefinition childProcTransitionDef, Map<String,Object> inheritedAttributes) throws ProcessExecutionException{
		String childProcessName = childProcTransitionDef.getChildProcessName(); 
		
		// A null id is passed on when the definition has neither a fixed id nor an id expression.
		String childProcessInstanceId = getChildProcessInstanceId(childProcTransitionDef);
		String childStartEventName = childProcTransitionDef.getChildProcessEventName(); 
		
		ChildProcessStartEvent event = new ChildProcessStartEvent(childStartEventName,childProcessInstanceId,childProcessName,getProcess().getProcessDefinition().getProcessName());
		event.setParentProcessName(getProcess().getProcessDefinition().getProcessName());
		event.setParentProcessInstanceId(getProcess().getProcessInstanceId());
		event.setChannel("DefaultInternalChannel");
		// The parent's instance id is sent as the request and also set as the parent instance id;
		// the event is async, not resubmittable and not persistent.
		event.setRequest(getProcess().getProcessInstanceId());
		event.setAsync(true);
		event.setAllowResubmission(false);
		event.setPersistent(false);
		
		String childAttributesName = childProcTransitionDef.getChildInheritedAttributesName();
		// Merge order is the inherited attributes, then the context map named by the definition,
		// then the definition's own attributes, so on a key clash the later source wins.
		if(childAttributesName != null){
			Map<String,Object> childInheritedAttributes = (Map<String,Object>)getProcessExecutionContext().getAttribute(childAttributesName);
			if(childInheritedAttributes != null){
				if( inheritedAttributes != null){
					// Merged into a copy, so attributes added for one child reach neither the
					// children forked after it nor the parent's context.
					inheritedAttributes = new HashMap<String,Object>(inheritedAttributes);
					inheritedAttributes.putAll(childInheritedAttributes);
				}else {
					inheritedAttributes = childInheritedAttributes;
				}
			}
		}
		
		Map<String, Object> childAttrs = childProcTransitionDef.getChildInheritedAttributes();
		if( childAttrs != null) {		
			if( inheritedAttributes != null){
				inheritedAttributes = new HashMap<String,Object>(inheritedAttributes);
				inheritedAttributes.putAll(childAttrs);
			}else {
				// Without earlier attributes, the definition's map is used as it is, not copied.
				inheritedAttributes = childAttrs;
			}
		}
		
		if(inheritedAttributes != null){
			event.addAttribute("_ProcessContextAttributes",inheritedAttributes);
		}
		//dispatch to child process
		try {
			ProcessExecutionEngine.getInstance().run(event);
		} catch(Exception ex){
			// Dispatch errors are logged and swallowed, so the remaining children are still forked
			// and execute does not fail.
			logger.error(ex.getMessage(),ex);
		}
	}
	
	@Override
	public void exit() throws ProcessExecutionException {
		// The notification is sent only after the inherited exit work has run.
		super.exit();
		fireForkNotificationEvent("com.bt.platform.services.process.event.ForkNotificationEvent");
	}
	
	private String getChildProcessInstanceId(ChildProcessTransitionDefinition childProcessTransDef){
		String childProcessInstanceId = childProcessTransDef.getChildProcessInstanceId();
		
		// A fixed id takes priority over the id expression.
		if(childProcessInstanceId != null){
			return childProcessInstanceId;
		}
		
		String childProcessInstanceIdExpr = childProcessTransDef.getChildProcessInstanceIdExpr();
		if(childProcessInstanceIdExpr != null){
			try {
				return childProcessTransDef.evaluateChildProcessInstanceId(nodeDef.getProcessDefinition().getExpressionEvaluator());
			}catch(Exception e){
				logger.error("Exception in evaluating child processinstanceid expression",e);
				// Expression failures are logged and rethrown unchecked, which stops execute
				// before the remaining children are forked.
				throw new RuntimeException("Exception in evaluating child processinstanceid expression",e);
			}
		}
		return null;	
	}
	
	private void fireForkNotificationEvent(String eventName){
		
		boolean isDefined = ((ProcessC)getProcess()).isListenerDefined;
		// Nothing is built or sent unless the process has a listener defined.
		if(isDefined){
			ForkEventData eventData = new ForkEventData();
			eventData.processChangeEventName = eventName;
			eventData.forkNodeName = getName();
			ProcessManager.getInstance().fireProcessChangeEvent(eventData);
		}
	}
	
	/**
	 * Change data for the fork notification; its node type is always "Fork".
	 */
	public static class ForkEventData implements ProcessChangeEventData  {
		private String processChangeEventName;
		private String forkNodeName;
		
		public String getNodeName() {
			return forkNodeName;
		}
		public String getNodeType() {
			return "Fork";
		}
		public String getProcessChangeEventName() {
			return processChangeEventName;
		}

	}
}
