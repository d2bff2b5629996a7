/*
 * Holds the process execution state of one thread: the current event, process, node, transition
 * and transition action, a break flag, and a stack of enclosing composite transition actions.
 * Attributes are not stored here; each setter also publishes its value into RuleExecutionContext
 * under an underscore-prefixed name such as "_event" or "_process", so rule expressions can read
 * it. current() lazily creates and binds the instance, reset() unbinds it and resets the rule
 * context, and setCurrent(ctx, ruleCtx) builds a child thread's context from a parent's.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.ProcessNode;
import com.bt.platform.services.process.State;
import com.bt.platform.services.process.TransitionAction;
import com.bt.platform.services.process.config.TransitionDefinition;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Thread-bound context for process execution. Attributes are kept in the
 * current RuleExecutionContext.
 */
class ProcessExecutionContextC implements ProcessExecutionContext{
	
	private Event currentEvent;
	private com.bt.platform.services.process.Process currentProcess;
	private ProcessNode currentProcessNode;
	private TransitionAction currentTransitionAction;
	/**
	 * Starts true; breakExecution only ever sets it to false, so once broken an instance stays
	 * broken until the thread's context is reset.
	 */
	private boolean shouldContinue=true;
	private TransitionDefinition currentTransitionDefinition;
	/**
	 * Used as a stack whose top is the last list element; created lazily on the first push.
	 */
	private List<ExecuteCompositeTransitionAction> parentTransitionDefStack;
	private Map<String,Object> transitionActionParameters;
	private ExpressionEvaluator transitionActionExpressionEvaluator;
	
	
    /**
     * One context per thread; static so that every caller in the thread reaches the same instance
     * through current().
     */
    private static ThreadLocal<ProcessExecutionContext> ctx=new ThreadLocal<ProcessExecutionContext>();
    
	public Event getCurrentEvent() {
		return currentEvent;
	}
		
	public TransitionDefinition getCurrentTransition() {
		return currentTransitionDefinition;
	}
	
	public void setTransitionActionParameters(
			Map<String, Object> currentTransitionActionParams) {
		this.transitionActionParameters = currentTransitionActionParams;
	}
	
	public Map<String, Object> getTransitionActionParameters() {
		return transitionActionParameters;
	}
	
	public void addAttribute(String name, Object value) {
		RuleExecutionContext.addAttribute(name, value);
		
	}
	
	/**
	 * Model entries are only recorded when the current process's life cycle is long running; this
	 * needs a current process to be set, or the chain of calls fails.
	 */
	public void addAttribute(String name, Object value,boolean isModelEntry) {
		RuleExecutionContext.addAttribute(name, value);
		if( isModelEntry && this.getCurrentProcess().getProcessDefinition().getLifeCycleDefinition().isLongRunning()){
			this.getModelEntries().put(name,value);
		}
		
	}
	public void addAttributes(Map<String,Object> attributes){
		RuleExecutionContext.addAttributes(attributes);
	}

	
	public void removeAttribute(String name){
		RuleExecutionContext.removeAttribute(name);
	}
	
	/**
	 * The model entry is kept with a null value rather than removed, so the name stays present in
	 * the model entries map after removal.
	 */
	public void removeAttribute(String name,boolean isModelEntry) {
		RuleExecutionContext.removeAttribute(name);	
		if( isModelEntry && this.getCurrentProcess().getProcessDefinition().getLifeCycleDefinition().isLongRunning()){
			this.getModelEntries().put(name,null);
		}
		
	}

	
	public Object getAttribute(String name) {
		return RuleExecutionContext.getAttribute(name);		
	}

	public Set<String> getAttributeNames() {
		return RuleExecutionContext.getAttributeNames();
	}
	
	public String getCurrentProcessName(){
		return currentProcess.getProcessDefinition().getProcessName();
	}

	public String getCurrentProcessInstanceId(){
		return currentProcess.getProcessInstanceId();
	}
	
	public ExpressionEvaluator getExpressionEvaluator() {
		return RuleExecutionContext.getExpressionEvaluator();
	}
	
	public ProcessNode getCurrentProcessNode(){
		return currentProcessNode;
	}

		public TransitionAction getCurrentTransitionAction() {		
		return currentTransitionAction;
	}
	
	public com.bt.platform.services.process.Process getCurrentProcess() {
		
		return currentProcess;
	}

	
	public void breakExecution() {
		this.shouldContinue=false;

	}

	
	public boolean shouldContinueExecution() {
		return shouldContinue;
	}

	/**
	 * A null event leaves the previous event in place. Attributes carried by the event under
	 * "_ProcessContextAttributes" are copied into the rule context and then removed from the
	 * event, so a later call with the same event does not copy them again.
	 */
	void setCurrentEvent(Event event){
		if(event!=null){
			this.currentEvent=event;
			RuleExecutionContext.addAttribute("_event", currentEvent);
			Map initialAttributes=(Map)currentEvent.getAttribute("_ProcessContextAttributes");
			if(initialAttributes!=null){
				RuleExecutionContext.addAttributes(initialAttributes);
			}
			currentEvent.removeAttribute("_ProcessContextAttributes");
		}
	}
	/**
	 * The process must be non-null, since its instance id and definition are read at once; its
	 * definition's expression evaluator becomes the rule context's evaluator.
	 */
	void setCurrentProcess(com.bt.platform.services.process.Process process){
		this.currentProcess=process;
		RuleExecutionContext.addAttribute("_process", currentProcess);
		RuleExecutionContext.addAttribute("_processInstanceId", currentProcess.getProcessInstanceId());
		RuleExecutionContext.addAttribute("_processDef", currentProcess.getProcessDefinition());
		RuleExecutionContext.setExpressionEvaluator(currentProcess.getProcessDefinition().getExpressionEvaluator());
	}
	void setCurrentTransition(TransitionDefinition transitionDef){
		this.currentTransitionDefinition=transitionDef;
		RuleExecutionContext.addAttribute("_transition", transitionDef);
	}
	
	void setCurrentProcessNode(ProcessNode node){
		this.currentProcessNode=node;
		RuleExecutionContext.addAttribute("_processNode", node);
	}
	
	/**
	 * The state is only published as "_processState"; no field keeps it.
	 */
	void setCurrentState(State state){
		RuleExecutionContext.addAttribute("_processState", state);
	}
	void setCurrentTransitionAction(TransitionAction action){
		this.currentTransitionAction=action;
	}
	
	void pushParentTransitionAction(ExecuteCompositeTransitionAction parentAction){
		if(parentTransitionDefStack==null){
			parentTransitionDefStack=new ArrayList<ExecuteCompositeTransitionAction>();			
		}
		parentTransitionDefStack.add(parentAction);
	}
	
	/**
	 * Needs a prior push: with no pushes the list is null, and once pushes are matched by pops it
	 * is empty, so the lookup throws.
	 */
	ExecuteCompositeTransitionAction peekParentTransitionAction(){				
		return parentTransitionDefStack.get(parentTransitionDefStack.size()-1);

	}
	
	ExecuteCompositeTransitionAction popParentTransitionAction(){
		return parentTransitionDefStack.remove(parentTransitionDefStack.size()-1);
	}
	
	/**
	 * Searches from the innermost composite action outwards and returns the first non-null value,
	 * so an inner action's parameter hides an outer one with the same key; null when there is no
	 * stack or no action has the key.
	 */
	Object findParentTransitionActionParameterValue(Object key){
		if(parentTransitionDefStack==null){
			return null;
		}
		
		Object val=null;
		for(int i=parentTransitionDefStack.size()-1;i>=0;i--){
			val=parentTransitionDefStack.get(i).findParameterValue(key);
			if(val!=null){
				break;
			}
		}
		return val; 
	}
	
	void setProcessException(Throwable t){
		RuleExecutionContext.addAttribute("_ProcessException", t);
	}


	public Map<String, Object> getAttributes() {
		return RuleExecutionContext.getAttributes();
	}

	void setAttributes(Map<String, Object> attributes){
		RuleExecutionContext.setAttributes(attributes);
	}
	
	ExpressionEvaluator getTransitionActionExpressionEvaluator(){
		return this.transitionActionExpressionEvaluator;
	}

	void setTransitionActionExpressionEvaluator(ExpressionEvaluator evaluator){
		this.transitionActionExpressionEvaluator=evaluator;
	}

	
	/**
	 * Created on first use with a small initial capacity and stored as "_ModelEntries", so later
	 * calls return the same map.
	 */
	private Map<String,Object> getModelEntries(){
		Map<String,Object> modelEntries=(Map<String,Object>)this.getAttribute("_ModelEntries");
		if(modelEntries==null){
			modelEntries=new HashMap<String,Object>(2);
			this.addAttribute("_ModelEntries",modelEntries);
		}
		return modelEntries;
	}
	
    /**
     * After this the next current() call builds a fresh context with the break flag cleared and an
     * empty parent stack.
     */
    public static void reset(){
    	ProcessExecutionContextC executionCtx=(ProcessExecutionContextC)current();    	
        ctx.remove();
        RuleExecutionContext.reset();
    }

    /**
     * Creates and binds a new context on first use in a thread and publishes it as "_processCtx";
     * later calls in that thread return the bound instance.
     */
    static ProcessExecutionContext current(){
        ProcessExecutionContext processCtx=ctx.get();
        if(processCtx==null){
            processCtx=new ProcessExecutionContextC();
            ctx.set(processCtx);
            RuleExecutionContext.addAttribute("_processCtx", processCtx);
        }
        return processCtx;
    }

    
    /**
     * Unlike current(), this never creates a context and returns null when none is bound.
     */
    static ProcessExecutionContext getCurrent(){
    	return ctx.get();
    }
    
    /**
     * For internal use only.
     */
    static void setCurrent(ProcessExecutionContext processCtx){
        // Binds the given context as is, without creating one or publishing "_processCtx".
        ctx.set(processCtx);        	

    }
    
    
    /**
     * Sets up the current thread's context from the given parent process context and rule context.
     */
    static void setCurrent(ProcessExecutionContext processCtx,RuleExecutionContext ruleCtx){
        // current() reuses any context already bound to this thread. The parent's process must be
        // non-null, because setCurrentState reads its current state and setCurrentProcess reads
        // its id and definition; a null parent event keeps this thread's event unchanged.
        ProcessExecutionContext newCtx=current();
        ((ProcessExecutionContextC)newCtx).setCurrentEvent(processCtx.getCurrentEvent());
        ((ProcessExecutionContextC)newCtx).setCurrentProcess(processCtx.getCurrentProcess());
        ((ProcessExecutionContextC)newCtx).setCurrentProcessNode(processCtx.getCurrentProcessNode());
        ((ProcessExecutionContextC)newCtx).setCurrentState(processCtx.getCurrentProcess().getCurrentState());
        ((ProcessExecutionContextC)newCtx).setCurrentTransition(processCtx.getCurrentTransition());
        
        //expose the parent rule context attributes
        
        RuleExecutionContext.addAttribute("_ParentAttributes",RuleExecutionContext.getAttributes(ruleCtx));
        // "_ParentAttributes" exposes the parent's attribute map directly, while
        // "_SafeParentAttributes" wraps that same map in a synchronized view, so writes through
        // either one reach the parent.
        RuleExecutionContext.addAttribute("_SafeParentAttributes",Collections.synchronizedMap(RuleExecutionContext.getAttributes(ruleCtx)));
        // Read from the parent rule context, so a parent can hand down extra attributes under
        // "_ChildTaskAttributes" before the child starts.
        Map<String,Object> childInheritedAttrs=(Map<String,Object>) RuleExecutionContext.getAttribute(ruleCtx, "_ChildTaskAttributes");
        if (childInheritedAttrs!=null){
        	//keep the inherited map and copy each of its entries into this context
        	RuleExecutionContext.addAttribute("_ChildTaskAttributes",childInheritedAttrs);        	
        	for(Map.Entry<String,Object> entry:childInheritedAttrs.entrySet()){
        		RuleExecutionContext.addAttribute(entry.getKey(), entry.getValue());
        	}
        }
        
        
    }
}
