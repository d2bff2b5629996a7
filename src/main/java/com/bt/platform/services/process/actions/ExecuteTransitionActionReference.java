/*
 * Runs a named set of transition actions, kept in a configuration repository, as a composite
 * action. For the duration of a call, its parameters are published in the process context under a
 * key built from the definition name. This lets findParameterValue,
 * getTransitionActionReferenceDefinition and getReferencedResourceId read them. Dynamic references
 * take the repository from the TransitionActionSetRepository parameter. Loaded repositories and
 * built reference definitions are cached in static maps shared by every instance. During a call,
 * the action set's own expression evaluator replaces the parent's and is restored afterwards.
 */
package com.bt.platform.services.process.actions;

import com.bt.platform.services.config.ConfigurationRepositoryC;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.config.ProcessDefinitionC;
import com.bt.platform.services.process.config.TransitionActionDefinition;
import com.bt.platform.services.process.config.TransitionActionReferenceDefinitionC;
import com.bt.platform.services.process.config.TransitionActionSetDefinitionC;
import com.bt.platform.services.process.config.TransitionActionSetDefinitions;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.impl.ExecuteCompositeTransitionAction;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExecuteTransitionActionReference extends ExecuteCompositeTransitionAction {

    /**
     * Set only by setTransitionActionDefinition; for a definition named Approve it is
     * _params_Approve.
     */
    private String paramsKey;
    /**
     * Maps a repository location to its loaded action set definitions.
     */
    private static Map<String,TransitionActionSetDefinitions> transitionActionSetDefs=Collections.synchronizedMap(new HashMap<String,TransitionActionSetDefinitions>());
    /**
     * Maps the repository location followed by the reference name to a built reference definition.
     */
    private static Map<String,TransitionActionReferenceDefinitionC> transitionActionRefDefs=Collections.synchronizedMap(new HashMap<String,TransitionActionReferenceDefinitionC>());

    protected void executeAction(Event event, List<TransitionActionDefinition> transitionActionDefs, Map<String, Object> params) throws ProcessExecutionException {
        // Parameters are published only when given, and the finally block removes them again.
        if(params!=null){
            getProcessExecutionContext().addAttribute(paramsKey,params);
        }
        TransitionActionReferenceDefinitionC refDef=(TransitionActionReferenceDefinitionC)getTransitionDefinition();
        // A dynamic reference replaces the passed definitions with those of the named set in the
        // repository chosen by the parameters, so it needs params to be present.
        if(refDef.isDynamic()){
            String repoLocation=(String)params.get("TransitionActionSetRepository");
            refDef=getTransitionActionReferenceDef(repoLocation,refDef.getTransitionActionReferenceName());
            transitionActionDefs=refDef.getTransitionActionDefinitions();
        }
        ExpressionEvaluator parentEvaluator=getTransitionActionExpressionEvaluator();
        TransitionActionSetDefinitions taSetDefs=refDef.getTransitionActionSetDefinition().getTransitionActionSetDefinition();
        ExpressionEvaluator evaluator=null;
        if(taSetDefs!=null){
            evaluator=taSetDefs.getExpressionEvaluator();
        }
        // If the set has no definitions holder, the evaluator is set to null for this call.
        setTransitionActionExpressionEvaluator(evaluator);
        try {
            super.executeAction(event, transitionActionDefs, params);
        } finally{
            if(params!=null){
                getProcessExecutionContext().removeAttribute(paramsKey);
            }
            // Restoring in finally means that, even on failure, the parameters do not linger and
            // later actions see the parent's evaluator.
            setTransitionActionExpressionEvaluator(parentEvaluator);
        }
    }

  /**
   * Resolves the reference the same way executeAction does, but reads the parameters from the
   * process context. A dynamic reference therefore resolves only while executeAction has them
   * published.
   */
  public TransitionActionReferenceDefinitionC getTransitionActionReferenceDefinition(){
       TransitionActionReferenceDefinitionC refDef=(TransitionActionReferenceDefinitionC)getTransitionDefinition();
       if(refDef.isDynamic()){
           Map<String,Object> params=(Map<String,Object>)getProcessExecutionContext().getAttribute(paramsKey);
           String repoLocation=(String)params.get("TransitionActionSetRepository");
           return getTransitionActionReferenceDef(repoLocation,refDef.getTransitionActionReferenceName());
       }else{
           return refDef;
       }
   }

    @Override
    public void setTransitionActionDefinition(TransitionActionDefinition transitionActionDef) {
        super.setTransitionActionDefinition(transitionActionDef);
        // Deriving the key from the definition name gives each referenced action its own parameter
        // slot in the shared process context.
        paramsKey = "_params_" + transitionActionDef.getName();
    }

    /**
     * A parameter declared by the reference is read from this action's own value when it is
     * evaluated once, otherwise from the published call parameters. A null result falls back to
     * the parent lookup.
     */
    public Object findParameterValue(Object parameterName) {
        String paramName=(String)parameterName;
        if(((TransitionActionReferenceDefinitionC)transitionActionDef).containsTransitionActionParameterName(paramName)){
            Object val=null;
            if(transitionActionDef.isEvaluateParameterOnce()){
                val=getParameterValue(paramName);
            }else{
                Map<String,Object> params=(Map<String,Object>)getProcessExecutionContext().getAttribute(paramsKey);
                val=params.get(paramName);
            }
            if(val!=null){
                return val;
            }
        }
        return super.findParameterValue(parameterName);
    }

    public int getReferencedResourceId(){
       TransitionActionReferenceDefinitionC refDef;
       refDef=(TransitionActionReferenceDefinitionC)getTransitionDefinition();
       if(refDef.isDynamic()){
           Map params=(Map)getProcessExecutionContext().getAttribute(paramsKey);
           String repoLocation=(String)params.get("TransitionActionSetRepository");
           // A dynamic reference reports the resource id of the repository location named in the
           // call parameters.
           return ConfigurationRepositoryC.getResourceId(repoLocation);
       }else{
           return refDef.getReferencedResourceId();
       }       
    }

    /**
     * Goes straight to the set cache without building a reference definition; an unknown name
     * throws.
     */
    public static List<TransitionActionDefinition> getTransitionActionDefinitions(String repoLocation, String refName) {
       TransitionActionSetDefinitionC taSetDef=getTransitionActionSetDefinitions(repoLocation,refName);
       return taSetDef.getTransitionActionDefinitions();
   }

    public static TransitionActionReferenceDefinitionC getTransitionActionReferenceDef(String repoLocation, String refName){
       return getTransitionActionReferenceDef(repoLocation,refName,null);
    }

    /**
     * Uses double-checked lookup: a lock-free get, then a second get under the map's lock, so only
     * one definition is built per key. The taSetDef argument matters only when the entry is first
     * built; later calls get the cached entry.
     */
    public static TransitionActionReferenceDefinitionC getTransitionActionReferenceDef(String repoLocation, String refName, TransitionActionSetDefinitionC taSetDef){
       String key=repoLocation+refName;
       TransitionActionReferenceDefinitionC refDef=transitionActionRefDefs.get(key);
       if(refDef==null){
           synchronized(transitionActionRefDefs){
               refDef=transitionActionRefDefs.get(key);
               if(refDef==null){
                   refDef=new TransitionActionReferenceDefinitionC();
                   refDef.setTransitionActionReferenceName(refName);
                   if(taSetDef==null) {
                       taSetDef = getTransitionActionSetDefinitions(repoLocation, refName);
                   }
                   refDef.setTransitionActionSetDefinition(taSetDef);
                   transitionActionRefDefs.put(key, refDef);
               }              
           }
       }
       return refDef; 
    }

   private static TransitionActionSetDefinitionC getTransitionActionSetDefinitions(String repoLocation, String refName) {
      TransitionActionSetDefinitions taSetDefs=transitionActionSetDefs.get(repoLocation);
       if(taSetDefs==null){
           // The repository is loaded while the cache lock is held, so concurrent loads of any
           // location wait for it.
           synchronized(transitionActionSetDefs){
               taSetDefs=transitionActionSetDefs.get(repoLocation);
               if(taSetDefs==null){
                   ConfigurationRepositoryC repo=new ConfigurationRepositoryC(repoLocation);
                   try{
                       repo.load();
                       taSetDefs=(TransitionActionSetDefinitions)repo.getConfigurationDefinition(repoLocation);
                        for(Map.Entry<String,TransitionActionSetDefinitionC> entry:taSetDefs.getTransitionActionDefinitionSets().entrySet()){
                            entry.getValue().setLocationUrl(repoLocation);
                            List<TransitionActionDefinition> taDefs=entry.getValue().getTransitionActionDefinitions();
                            // Resolving references uses the current thread's process definition,
                            // so loading needs an active execution context on this thread.
                            ProcessDefinitionC processDef=(ProcessDefinitionC)ProcessExecutionEngine.currentContext().getCurrentProcess().getProcessDefinition();
                            processDef.resolveTransitionActionReferences(taDefs,null);
                        }
                        // The repository is cached only after every set has been resolved. A
                        // failure is wrapped in a RuntimeException and leaves nothing cached, so
                        // the next call tries again.
                        transitionActionSetDefs.put(repoLocation,taSetDefs);
                   }catch(Exception e){
                       throw new RuntimeException("Unable to load transition action set:"+repoLocation,e);
                   }
               }
           }
       }
       TransitionActionSetDefinitionC taSetDef=taSetDefs.getTransitionActionDefinitionSets().get(refName);
       if(taSetDef==null){
           // An unknown reference name fails here even when its repository loaded successfully.
           throw new RuntimeException("Transition action ref name:"+refName+" not found in repository:"+repoLocation);
       }
       return taSetDef;
    }
}
