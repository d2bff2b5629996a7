/*
 * Runs configured transition actions in place of an intercepted proxied method call, and hands
 * back whatever return value those actions leave behind. invoke picks an action list by name from
 * one of two sources: an external reference repository when a repository location was given, or
 * otherwise the current process's own definition. Before running the actions it stores the call's
 * arguments, method proxy and target object in the thread's current ProcessExecutionContext, so
 * the actions can read them. It then reads the result from the same context.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.actions.ExecuteTransitionActionReference;
import com.bt.platform.services.process.config.TransitionActionDefinition;
import com.bt.platform.services.process.config.TransitionActionReferenceDefinitionC;
import com.bt.platform.services.process.config.TransitionActionSetDefinitionC;
import com.bt.platform.utils.reflect.MethodCallback;
import com.bt.platform.utils.reflect.MethodProxy;

import java.util.List;

public class TransitionActionRefMethodCallback implements MethodCallback{
	            /**
	             * Key that the transition actions must fill for invoke to return a value; if they
	             * leave it unset, invoke returns null.
	             */
	            private static final String RETURN_VAL_KEY = "_returnVal";
                private static final String PARAMS_KEY = "_params";
                private static final String METHOD_KEY = "_method";
                private static final String OBJECT_KEY = "_object";
	            private String taRefName;        
	            private String taRefRepoLoc;
	            public TransitionActionRefMethodCallback(String taRefRepoLoc,String taRefName){
	                        this.taRefRepoLoc = taRefRepoLoc;
	                        this.taRefName = taRefName;
	            }
	            /**
	             * Without a repository location, invoke always resolves the named action set from
	             * the current process definition.
	             */
	            public TransitionActionRefMethodCallback(String taRefName){
	                        this.taRefName = taRefName;                    
	            }
	            /**
	             * With both fields null, the intercepted method's own name selects the action set
	             * from the current process definition.
	             */
	            public TransitionActionRefMethodCallback(){
	            }

	            public Object invoke(Object obj,MethodProxy methodProxy, Object[] params)throws Throwable{
	                        String methodName = methodProxy.getMethodName();
	                            // An explicit reference name overrides the method name; for
	                            // example, a call to a proxied method "approve" with no taRefName
	                            // runs the action set named "approve".
	                            String refName = (taRefName!=null)?taRefName:methodName;
	                            List<TransitionActionDefinition> transitionActionDefs = null;
	                        ProcessExecutionContext ctx =  ProcessExecutionContextC.current();
	                        ProcessC currentProcess = (ProcessC) ctx.getCurrentProcess();                    
	                        // This branch is only taken for the two-argument constructor, which is
	                        // the only one that sets the repository location.
	                        if(taRefRepoLoc!=null){
	                                    TransitionActionReferenceDefinitionC refDef = ExecuteTransitionActionReference.getTransitionActionReferenceDef(taRefRepoLoc,refName);
	                                    transitionActionDefs = refDef.getTransitionActionDefinitions();
	                        }else{
	                                    TransitionActionSetDefinitionC taSetDef =  currentProcess.getProcessDefinition().getTransitionActionDefinitionSet(refName);
	                                    transitionActionDefs = taSetDef.getTransitionActionDefinitions();
	                        }
	                        // set the fields to value here as the value may change in the transitionActions
	                            ctx.addAttribute(PARAMS_KEY,params);
	                            // The method proxy and target object are stored beside the
	                            // arguments so actions can inspect or reinvoke the call.
	                            ctx.addAttribute(METHOD_KEY,methodProxy);
	                            ctx.addAttribute(OBJECT_KEY,obj);
	                            // Runs synchronously on this thread, so the return value is in the
	                            // context by the time this call returns.
	                            currentProcess.executeTransitionActions(transitionActionDefs,null);
	                        // here the actual method will not get executed.It is expected that 
	                        // the method transition actions will set the return value into the context so 
	                        // that it can be retrieved here.
	                            Object returnVal = ctx.getAttribute(RETURN_VAL_KEY);                    
	                            // Removing the value stops a later intercepted call whose actions
	                            // set nothing from returning this call's result.
	                            ctx.removeAttribute(RETURN_VAL_KEY);
	                        return returnVal;
	            }
	            
	            
	}
