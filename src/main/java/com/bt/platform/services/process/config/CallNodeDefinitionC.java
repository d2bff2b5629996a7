/*
 * Holds the configuration of a call node: the target process name and instance id, the event name,
 * and the names of the request, response, initial context and event attribute sets, all kept as
 * plain strings behind accessors. createNode turns the definition into a runtime CallC bound to a
 * given process, and getType reports the fixed node type string. Transitions are kept in a list,
 * and only its first entry counts as the next transition.
 */
package com.bt.platform.services.process.config;

import com.bt.platform.services.process.ProcessNode;
import com.bt.platform.services.process.impl.CallC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CallNodeDefinitionC extends NodeDefinitionC {
	
	private String processName;
	
	private String processInstanceId;
	
	private String eventName;
	
	private String responseAttributeName;
	
	private String requestAttributeName;
	
	private String initialCtxAttributesName;
	
	private String eventAttributesName;
	
	// only the first transition is used as the next transition
	private List<TransitionDefinition> transitionDefintions = new ArrayList<>(1);
	
	public static final String CALL_NODE = "Call";
	public static final String NOTIFY_CALLER_EVENT_NAME = "_NotifyCallerEvent";
	
	
	public String getType()
	{
		return CALL_NODE;
	}
	
	public String getProcessName()
	{
		return processName;
	}
	
	public void setProcessName(String processName)
	{
		this.processName = processName;
	}
	
	public String getProcessInstanceId()
	{
		return processInstanceId;
	}
	
	public void setProcessInstanceId(String processInstanceId)
	{
		this.processInstanceId = processInstanceId;
	}
	
	public String getEventName()
	{
		return eventName;
	}
	
	public void setEventName(String eventName)
	{
		this.eventName = eventName;
	}
	
	public String getResponseAttributeName()
	{
		return responseAttributeName;
	}
	
	public void setResponseAttributeName(String attrName)
	{
		this.responseAttributeName = attrName;
	}
	
	public String getRequestAttributeName()
	{
		return requestAttributeName;
	}
	
	public void setRequestAttributeName(String attrName)
	{
		this.requestAttributeName = attrName;
	}
	
	public String getInitialCtxAttributesName()
	{
		return initialCtxAttributesName;
	}
	
	public void setInitialCtxAttribiuteName(String attrName)
	{
		this.initialCtxAttributesName = attrName;
	}
	
	public String getEventAttributesName()
	{
		return eventAttributesName;
	}
	
	public void setEventAttributesName(String attrName)
	{
		this.eventAttributesName = attrName;
	}
	
	public TransitionDefinition getNextTransitionDefinition()
	{
		// Returns null until setNextTransitionDefinition has been called at least once.
		if(transitionDefintions.size() > 0)
		{
			return transitionDefintions.get(0);
		}
		return null;
	}
	
	/**
	 * Appends rather than replaces: after two calls the list holds both entries, but
	 * getNextTransitionDefinition still returns the first one set.
	 */
	public void setNextTransitionDefinition(TransitionDefinition transitionDef)
	{
		transitionDefintions.add(transitionDef);
	}
	
	/**
	 * Each call builds a new CallC that is handed this definition, so one definition can back
	 * nodes in many processes.
	 */
	public ProcessNode createNode(com.bt.platform.services.process.Process process)
	{
		return new CallC(this, process);
	}
	
	 /**
	  * Returns the backing list itself, so callers see and can change the same entries that
	  * getNextTransitionDefinition reads.
	  */
	 public Collection<TransitionDefinition> getTransitionDefinitions()
	 {
		 return transitionDefintions;
	 }

}
