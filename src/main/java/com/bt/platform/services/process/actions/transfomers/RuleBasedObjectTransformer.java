/*
 * Produces output objects by running rules from a classpath rule repository and then reading each
 * output variable back from RuleExecutionContext. The repository location and an optional rule
 * name come from the parameters. The repository is built once per location and reused by later
 * calls on the same instance. Results are placed in the iteration order of the output class map's
 * keys, so the type of map the caller passes fixes their order.
 */
package com.bt.platform.services.process.actions.transfomers;

import com.bt.platform.services.rules.ClassPathRuleRepository;
import com.bt.platform.services.rules.RuleEngine;
import com.bt.platform.services.rules.RuleEngineException;
import com.bt.platform.services.rules.RuleEngineProvider;
import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.rules.RuleRepository;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Rule based transformer 
 * 
 */
public class RuleBasedObjectTransformer implements ObjectTransformer {

	public static final String RULE_REPOSITORY_KEY = "ObjectTransformationRuleRepository";
	
	public static final String RULE_DEF_NAME = "ObjectTransformationRuleName";
	
	private Map<String,RuleRepository> ruleRepositories=new HashMap<String,RuleRepository>();
	
	/* (non-Javadoc)
	 * @see com.bt.platform.services.process.actions.transfomers.ObjectTransformer#transform(java.lang.Object[], java.util.Map, java.util.Map)
	 */
	@Override
	public Object[] transform(Object[] inputObjects, Map<String, Class> outputObjectClasses,
                              Map<String, Object> parameters) throws TransformationException {
		// Output objects
		Set<String> classNameVars=outputObjectClasses.keySet();
		Object[] results=new Object[classNameVars.size()];			
		
		// run the rule 
		String ruleRepositoryLocation=(String) parameters.get(RULE_REPOSITORY_KEY);
		// Repositories are cached per location for the life of this instance; access to the
		// HashMap is synchronised on the map itself.
		RuleRepository ruleRepository;
		synchronized(ruleRepositories){
			ruleRepository = ruleRepositories.get(ruleRepositoryLocation);
			if(ruleRepository==null){
				ruleRepository = new ClassPathRuleRepository(ruleRepositoryLocation);		
				ruleRepositories.put(ruleRepositoryLocation, ruleRepository);		
			}
		}
		RuleEngine ruleEngine=RuleEngineProvider.getInstance().getDefaultRuleEngine(ruleRepository);

		String ruleName=(String) parameters.get(RULE_DEF_NAME);
		
		try {
			ruleEngine.init();
			if(ruleName!=null){
				ruleEngine.run(ruleName);
			}else{			
				ruleEngine.run();
			}
			// After the run, each output variable name is looked up as a RuleExecutionContext
			// attribute. The class in the map is not used to build or check the value, so
			// results[i] is whatever the rules stored under the i-th key.
			int index=0;
			for(String classNameVar : classNameVars){
				results[index++]= RuleExecutionContext.getAttribute(classNameVar);
			}
		} catch (RuleEngineException e) {
			throw new TransformationException(e,"Unable to execute rules");
		}
		return results;
	}
	
}
