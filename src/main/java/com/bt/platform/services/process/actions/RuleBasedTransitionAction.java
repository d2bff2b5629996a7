package com.bt.platform.services.process.actions;

import com.bt.platform.services.config.InvalidConfigurationException;
import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.TransitionAction;
import com.bt.platform.services.process.config.ParameterDescriptor;
import com.bt.platform.services.process.config.ParameterDescriptors;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.impl.AbstractTransitionAction;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.services.rules.ClassPathRuleRepository;
import com.bt.platform.services.rules.RuleEngine;
import com.bt.platform.services.rules.RuleEngineException;
import com.bt.platform.services.rules.RuleEngineProvider;
import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.rules.RuleExecutionException;
import com.bt.platform.services.rules.RuleRepository;
import com.bt.platform.services.rules.utils.BeanShellScriptUtils;
import com.bt.platform.services.rules.utils.RuleRepositoryCache;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * This class is helpful in executing the actions with the conditional execution.
 * 
 * <p/>Subclasses need to implement the executeAction(Event event) method for execution,
 * and for conditional execution they can provide the following parameters.
 * 
 * <br/><br/><b>Optional Parameter Keys (or JavaBean Properties) : </b> <br/>
 * 
 * 	1. RuleRepository - The repository location. Can be JAR/Folder containing Rule deifinitions. <br/>
 * 	2. RuleName - Name of the Rule to be executed before execution. <br/>
 * 	3. PostExecuteRuleName - The name of the Post Execute rule. <br/>
 * 	4. PostExecuteRuleRepository - The repository location. Can be JAR/Folder containing Rule deifinitions. <br/>
 * 	5. ErrorRuleName - Name of the Rule to be executed if there was an exception in execution. <br/>
 * 	6. ErrorRuleRepository - The repository location. Can be JAR/Folder containing Rule deifinitions. <br/>
 * 
 */
public abstract class RuleBasedTransitionAction extends AbstractTransitionAction{

	/**
	 * The flag indicating that the parameters being set as part of a transition or state
	 * will not be re-evaluated more than once.
	 */
	public static final String EVALUATE_PARAMETER_ONCE = "EvaluateParameterOnce";
	
	public static final String RULE_REPOSITORY_KEY = "RuleRepository";
	public static final String CALLBACK_RULE_REPOSITORY_KEY = "CallbackRuleRepository";
	public static final String RULE_DEF_NAME = "RuleName";
	public static final String POST_EXECUTE_RULE_DEF_NAME = "PostExecuteRuleName";
	public static final String POST_EXECUTE_RULE_REPOSITORY_KEY = "PostExecuteRuleRepository";
	
	public static final String PARAM_RULE_INPUT_KEY = "RuleInputParams";
	public static final String PARAM_PROCESS_EXECUTION_EXCEPTION_KEY = "_ProcessException";
	

	public static final String ERROR_RULE_REPOSITORY_KEY = "ErrorRuleRepository";
	public static final String ERROR_RULE_DEF_NAME = "ErrorRuleName";
	
	public static final String EXECUTE_ACTION_KEY = "executeAction";
	
	public static final String REEVALUATE_PARAMETER_KEY = "ReevaluateParameters";
	

	/**
	 * The key of the parameter, or of the transient parameter in the result of the Error
	 * Rule. Its boolean value decides whether the ProcessExecutionException
	 * will stop further execution.
	 */
	public static final String PARAM_STOP_PROCESS_EXECUTION 	   = "StopExecutionOnError";
	public static final String PARAM_STOP_SUBSEQUENT_TRANSITION_EXECUTION = "StopSubsequentTransitionExecution";
	

	/**
	 * This method invokes the <code>executeAction(Event event)</code> provided
	 * the rule condition specified in <code>RuleName</code> parameter evaluates
	 * to true. It also invokes a NON-condition Rule,
	 * PostExecuteRuleRepository.PostExecuteRuleName which is meant for
	 * post-processing of data harnessed by the executeAction(Event event)
	 * method.
	 * 
	 */
	@Override
	public void execute(Event event) throws ProcessExecutionException {

		// The map is shared through the context and is cleared in the finally block, so rule
		// inputs never carry over to the next action; it may be null, and every use below allows
		// for that.
		Map<String, Object> ruleInputParams = (Map<String, Object>) getProcessExecutionContext().getAttribute(
				PARAM_RULE_INPUT_KEY);
		
		try {

			if (isRuleConditionValid(event, ruleInputParams)) {

				
				executeAction(event);
				invokePostExecuteRule(event, ruleInputParams);

			} else {

				if (logger.isDebugEnabled()) {
					logger.debug("Skipping execution of transition action " + getTransitionDefinition());
				}

			}
			
		} catch (Exception e) {
			
			// A ProcessExecutionException from the action is rethrown unchanged after the stop
			// flags are set; its cause, not the wrapper, is what rules see under
			// _ProcessException.
			if (e instanceof ProcessExecutionException) {

				getProcessExecutionContext().addAttribute(
						PARAM_PROCESS_EXECUTION_EXCEPTION_KEY, e.getCause());
				
				processException((ProcessExecutionException) e, ruleInputParams);

				throw (ProcessExecutionException) e;

			} else {

				getProcessExecutionContext().addAttribute(
						PARAM_PROCESS_EXECUTION_EXCEPTION_KEY, e);

				// Unchecked exceptions are recorded in the context but skip processException, so
				// neither the stop parameters nor the error rule apply to them.
				if (e instanceof RuntimeException) {
					throw (RuntimeException) e;
				}

				// Checked exceptions are wrapped so the error rule and stop flags can be applied;
				// the original becomes the cause.
				ProcessExecutionException pex = new ProcessExecutionException(e, e.getMessage());

				processException(pex, ruleInputParams);
				throw pex;

			}
		} finally {
			// Runs on success, skip and failure alike, emptying the shared map for whatever runs
			// next.
			if (ruleInputParams != null) {
				ruleInputParams.clear();
			}			
		}

	}

	
	
	/**
	 * Invokes the condtion rule to decidfe whether the execution should
	 * keep proceeding or not.
	 *
	 */	
	private boolean isRuleConditionValid(Event event, Map<String, Object> ruleInputParams)
			throws RuleExecutionException {

		String ruleRepositoryLocation = getParameterValueAsString(RULE_REPOSITORY_KEY);

		String ruleName = getParameterValueAsString(RULE_DEF_NAME);

		// Only the condition rule asks executeRule to honour ReevaluateParameters.
		Object result = executeRule(ruleRepositoryLocation, ruleName,
				ruleInputParams, EXECUTE_ACTION_KEY, true);

		// No repository, no result or a non-Boolean result all count as true, so the action runs
		// unless a rule returns false.
		if (result != null && ((result instanceof Boolean))) {
			return ((Boolean) result).booleanValue();
		}

		return true;

	}
	

	/**
	 * The Post Execute Method execute a NON-condition Rule,
	 * PostExecuteRuleRepository.PostExecuteRuleName which is meant for
	 * post-processing of data harnessed by the executeAction(Event event)
	 * method.
	 */
	private void invokePostExecuteRule(Event event,
			Map<String, Object> ruleInputParams) throws RuleExecutionException {

		String postExecuteRuleName = getParameterValueAsString(POST_EXECUTE_RULE_DEF_NAME);

		String postExecuteRuleRepoLocation = getParameterValueAsString(POST_EXECUTE_RULE_REPOSITORY_KEY);

		// No Return result is expected for this method
		executeRule(postExecuteRuleRepoLocation, postExecuteRuleName,
				ruleInputParams, null, false);

	}

	
	/**
	 * The Exception rule is executed and looks for the stop execution flag as
	 * part of the response param. If found and the response result has this
	 * transient variable then based on it the ProcessExecutionException method
	 * sets the StopProcessExecution flag.This basically is
	 * useful in environment where the exceptions need to be trapped and decision with
	 * regards to further process of the control of the execution needs to be
	 * taken at the runtime of the process
	 *
	 */
	private void processException(ProcessExecutionException pex, Map<String, Object> ruleInputParams) {
		
		// Stopping is the default; only an explicit parameter or a Boolean from the error rule can
		// clear it.
		pex.setStopProcessExecution(true);
		
		Object val = getParameterValue(PARAM_STOP_SUBSEQUENT_TRANSITION_EXECUTION);
		
		if(val != null && val instanceof Boolean)
		{
			pex.setStopSubsequentActionExecution((Boolean)val);
		}		
		
		// A configured StopExecutionOnError wins outright, and the error rule is then never run.
		val = getParameterValue(PARAM_STOP_PROCESS_EXECUTION);

		if(val != null && val instanceof Boolean)
		{
			pex.setStopProcessExecution((Boolean)val);
		}
		else
		{
			
			String errorRuleRepositoryLocation = getParameterValueAsString(ERROR_RULE_REPOSITORY_KEY);

			String errorRuleName = getParameterValueAsString(ERROR_RULE_DEF_NAME);
			
			if(ruleInputParams != null)
			{
				// Add Exception to the Input parameter
				ruleInputParams.put(PARAM_PROCESS_EXECUTION_EXCEPTION_KEY, pex.getCause());
			}
			else
			{
				// A fresh map is made so the error rule still receives the exception when no
				// shared inputs exist.
				ruleInputParams = new HashMap<String, Object>(2);
				// Add Exception to the Input parameter
				ruleInputParams.put(PARAM_PROCESS_EXECUTION_EXCEPTION_KEY, pex.getCause());
			}
			
			try
			{
			
				// Execute the ERROR EXCEPTION RULE which will STOP the process flow.
				Object result = executeRule(errorRuleRepositoryLocation,
						errorRuleName, ruleInputParams, PARAM_STOP_PROCESS_EXECUTION,
						false);
				
				if (result != null && ((result instanceof Boolean))) {
					pex.setStopProcessExecution(((Boolean)result).booleanValue());
				}
			}
			catch(Exception ex){
				// A failing error rule is only logged, so the original exception is still thrown
				// with the flags set so far.
				logger.error("Exception in executing error rule", ex);
			}
		
		}		
		
	}

	
	
	/**
	 * Executes the rule using the default Rule repo.
	 * @param ruleRepositoryLocation
	 * @param params Input parameters
	 * @param resultKey The key of the attribute expected to be the result of this rule
	 * @return The value of this rule.
	 * @throws RuleExecutionException
	 */
	protected Object executeRule(String ruleRepositoryLocation, String ruleName, 
			Map<String, Object> params, String resultKey, boolean reEvaluateParameters) throws RuleExecutionException {

		// A missing repository location means the rule is not configured, so there is nothing to
		// run and the result is null.
		if (ruleRepositoryLocation == null) {
			return null;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Executing rule(s) from repository:" + ruleRepositoryLocation + " rule :" + ruleName);
		}

		RuleRepository ruleRepository = getRuleRepository(ruleRepositoryLocation);

		RuleEngine ruleEngine = RuleEngineProvider.getInstance().getDefaultRuleEngine(
				ruleRepository);

		try {

				// Populate the input parameters
			if (params != null) {
				// Every map entry becomes a rule input, including _ProcessException when it has
				// been added for the error rule.
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					Object val = entry.getValue(); 
					ruleEngine.addInputParameter(entry.getKey(), val);
				}
			}

			// Add the result key [this is done to ensure that every rule
			// gets a input parameter value for result
			if (resultKey != null) {
				// The result key is seeded with null so the rule always finds it defined, and an
				// unset result reads back as null.
				ruleEngine.addInputParameter(resultKey, null);
			}

			// Run the rule
			if (ruleName != null) {
				// With no rule name the engine runs everything the repository holds.
				ruleEngine.run(ruleName);
			} else {
				ruleEngine.run();
			}
			
			if(reEvaluateParameters){
				
				// Check if the parameters needs to be re-evaluated
				Boolean shouldReevaluate = (Boolean) ruleEngine.getResult(REEVALUATE_PARAMETER_KEY);
				
				// means that there was recalculation expectation from the rule
				// re-evaluate the parameter
				if(shouldReevaluate!= null && shouldReevaluate.booleanValue())
				{
					// Parameters are evaluated again only when the rule returns a true
					// ReevaluateParameters; null or false leaves them as they are.
					evaluateParameters();
					
					// Reset the parameter so that it does not happen again and again
					ruleEngine.addInputParameter(REEVALUATE_PARAMETER_KEY, null);
				}
				
			}
			
			// If no result era expected return.
			if (resultKey == null) {
				return null;
			}

			return ruleEngine.getResult(resultKey);
			
		} catch (RuleEngineException e) {

			// Causes that are neither RuntimeException nor RuleExecutionException fail this cast
			// with a ClassCastException.
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}

			throw (RuleExecutionException) cause;
		}

	}
	
	
	
	/**
	 * Forces the cache to reload one repository, so later rule runs use the new definitions.
	 */
	public static void reloadRuleRepository(String ruleRepositoryLocation)
			throws InvalidConfigurationException {

		RuleRepositoryCache.getInstance().reload(ruleRepositoryLocation);

	}

	public static void reloadRuleRepositories() throws InvalidConfigurationException {

		RuleRepositoryCache.getInstance().reload();

	}
	
	
	/**
	 * Subclasses will override this method to provide the logic which will be encapsulated by
	 * this Action Object for conditional execution.
	 * @param event
	 */
    @ParameterDescriptors({
    	  // These descriptors declare the optional parameters that every subclass inherits for
    	  // conditional execution.
    	  @ParameterDescriptor(name = EVALUATE_PARAMETER_ONCE, type = "java.lang.Boolean"),
    	  @ParameterDescriptor(name = RULE_DEF_NAME, type = "java.lang.String"),
    	  @ParameterDescriptor(name = RULE_REPOSITORY_KEY, type = "java.lang.String"),
    	  @ParameterDescriptor(name = CALLBACK_RULE_REPOSITORY_KEY, type = "java.lang.String"),
    	  @ParameterDescriptor(name = POST_EXECUTE_RULE_DEF_NAME, type = "java.lang.String"),
    	  @ParameterDescriptor(name = POST_EXECUTE_RULE_REPOSITORY_KEY, type = "java.lang.String"),
    	  @ParameterDescriptor(name = ERROR_RULE_DEF_NAME, type = "java.lang.String"),
    	  @ParameterDescriptor(name = ERROR_RULE_REPOSITORY_KEY, type = "java.lang.String"),
    	  @ParameterDescriptor(name = PARAM_STOP_PROCESS_EXECUTION, type = "java.lang.Boolean"),
    	  @ParameterDescriptor(name = PARAM_STOP_SUBSEQUENT_TRANSITION_EXECUTION, type = "java.lang.Boolean"),
          @ParameterDescriptor(name = REEVALUATE_PARAMETER_KEY, type = "java.lang.Boolean")	  
	})
	public abstract void executeAction(Event event) throws ProcessExecutionException;



	/**
	 * Returns the rule repository for the given location, taken from the cache
	 * or, if not cached, created from the class path.
	 * @param ruleRepositoryLocation
	 * @return The rule repository.
	 */
	protected static RuleRepository getRuleRepository(String ruleRepositoryLocation) {

		RuleRepository ruleRepository = RuleRepositoryCache.getInstance().getRepository(
				ruleRepositoryLocation);
				
				
		// Checked once outside and once inside the lock, so the lock is taken only on a cache
		// miss.
		if(ruleRepository == null)
		{
			// Go in Synchronized block to ensure that the load is done only by one thread
			synchronized (RuleRepositoryCache.getInstance()) 
			{
				// Query to see that the rep is not already loaded by another thread
				ruleRepository = RuleRepositoryCache.getInstance().getRepository(
						ruleRepositoryLocation);
				
				if(ruleRepository == null)
				{	
					// The repository built here is returned but not put into the cache by this
					// method.
					ruleRepository = new ClassPathRuleRepository(ruleRepositoryLocation);
				}
			}
		}
		
		return ruleRepository;
	
	}
	
	
	/**
	 * Runs a callback rule for the action now executing; it does nothing unless the context,
	 * action, CallbackRuleRepository and the named rule parameter are all present.
	 */
	public static void invokeCallbackRule(String callbackRuleNameKey, String attributeName, Object value) 
	throws Exception {

		ProcessExecutionContext ctx = ProcessExecutionEngine.currentContext();

		if (ctx != null) {
			
			TransitionAction transitionaction = ctx.getCurrentTransitionAction();
			
			if(transitionaction != null)
			{
				
				String callBackRuleRepo = transitionaction.getParameterValueAsString(CALLBACK_RULE_REPOSITORY_KEY);
				
				String callbackRuleName = transitionaction.getParameterValueAsString(callbackRuleNameKey);
				
				if(callBackRuleRepo != null && callbackRuleName != null)
				{
					// The value is published as a rule attribute before the script is called so
					// the script can read it.
					RuleExecutionContext.addAttribute(attributeName, value);
					
					BeanShellScriptUtils.call(callBackRuleRepo, callbackRuleName);
				}

			}
			
		}

	}	
	
	
	/**
	 * Same as the single-attribute form, except the whole map is published before the call.
	 */
	public static void invokeCallbackRule(String callbackRuleNameKey, Map<String, Object> attributes) 
	throws Exception {

		ProcessExecutionContext ctx = ProcessExecutionEngine.currentContext();

		if (ctx != null) {
			
			TransitionAction transitionaction = ctx.getCurrentTransitionAction();
			
			if(transitionaction != null)
			{
				
				String callBackRuleRepo = transitionaction.getParameterValueAsString(CALLBACK_RULE_REPOSITORY_KEY);
				
				String callbackRuleName = transitionaction.getParameterValueAsString(callbackRuleNameKey);
				
				if(callBackRuleRepo != null && callbackRuleName != null)
				{
					RuleExecutionContext.addAttributes(attributes);
					
					BeanShellScriptUtils.call(callBackRuleRepo, callbackRuleName);
				}

			}
			
		}

	}	
	
}
