/*
 * Shares one instance that, inside a running process, turns dependency conditions for a StateKey
 * into dependency registrations and into update events for dependent process instances. Both
 * public methods read "_DependencyKey" from the current execution context and stop when it is null
 * or when the condition lookup gives null. createDependencies opens a DependencyContext named
 * after the state and adds each condition's substate with a count of 1. fireDependencyUpdateEvent
 * fires one event for each dependent instance id that a condition's mapper returns.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.StateKey;
import com.bt.platform.services.process.event.DependencyUpdateEvent;
import com.bt.platform.utils.logger.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Class which manages dependency execution  
 *
 */
public class DependencyManager {

	private static Logger logger = Logger.getLogger(DependencyManager.class);
	
	private static final String DEPENDENCY_KEY = "_DependencyKey";
	/**
	 * Created eagerly when the class loads, so getInstance needs no locking and every caller
	 * shares this object.
	 */
	private static DependencyManager instance = new DependencyManager();

	/**
	 *  Map containing DependencyConditions for different process states, keyed by StateKey
	 */
	private Map<StateKey,List<DependencyCondition>> dependencyConditions = new HashMap<StateKey, List<DependencyCondition>> ();
	
	private DependencyManager(){

	}

	/**
	 * Method to get the instance of DependencyManager
	 */
	public static DependencyManager getInstance(){
		return instance;
	}

	/**
	 * method to create Dependencies defined in dependency definition for the substate defined by the StateKey
	 */
	
	public void createDependencies(StateKey stateKey){
		// Must run inside process execution, since the key comes from the thread's current
		// execution context.
		String dependencyKey = (String)ProcessExecutionContextC.current().getAttribute(DEPENDENCY_KEY);
		if(dependencyKey != null){
			List<DependencyCondition> depConditions;
			depConditions = getDependencyConditions(dependencyKey,stateKey);
			if(depConditions != null){
				DependencyContext newCtx = DependencyContext.newContext(stateKey.getStateName());
		    	for (int i = 0; i < depConditions.size(); i++) {
		    		DependencyCondition depCondition = depConditions.get(i);
		    		newCtx.addDependency(depCondition.getSubstateName(),1);
				}
			}
		}
	}

	/**
	 *  method to fire dependency update event defined in dependency definition for the substate defined by the StateKey 
	 */
	
	public void fireDependencyUpdateEvent(StateKey stateKey){
		String dependencyKey = (String)ProcessExecutionContextC.current().getAttribute(DEPENDENCY_KEY);
		if(dependencyKey != null){
			List<DependencyCondition> depConditions;
			depConditions = getDependentConditions(dependencyKey,stateKey);
			if(depConditions != null){
		    	for (int i = 0; i < depConditions.size(); i++) {
		    		DependencyCondition depCondition = depConditions.get(i);
		    		DependencyCondition.ProcessInstanceMapper mapper = depCondition.getProcessInstanceMapper();
		    		String[] procInstIds = mapper.getDependentProcessInstanceIds();
		    		// A null id array skips this condition; an empty one fires nothing.
		    		if(procInstIds != null){
		    			for(int j=0; j < procInstIds.length; j++){
		        			fireEvent(procInstIds[j],depCondition);
		    			}
		    		}
				}
			}
		}
		
	}

	private List<DependencyCondition> getDependencyConditions(String dependencyKey, StateKey stateKey){
		return null;
	}
	
	private List<DependencyCondition> getDependentConditions(String dependencyKey, StateKey stateKey){
		return null;
	}
	
	private void fireEvent(String processInstanceId, DependencyCondition depCondition){
		String substateName = depCondition.getSubstateName(); 
		// The event name is the substate name plus "_event", so substate "Approval" gives
		// "Approval_event". The process name comes from the condition's dependent StateKey, not
		// from the current process.
		String eventName = substateName+"_event";
		String processName = depCondition.getDependentStateKey().getProcessName();
		DependencyUpdateEvent event = new DependencyUpdateEvent(eventName,processInstanceId, processName, "", substateName);
		event.setAsync(true);
		event.setAsyncDispatch(true);
		
		try {
			// A failure is logged with the substate name and swallowed, so one failed dispatch
			// does not stop the loop over the remaining instance ids.
			ProcessExecutionEngine.getInstance().run(event);
		} catch (Exception e) {
			logger.error("Unable to dispatch dependency update event:"+substateName,e);
		}
	}
}
