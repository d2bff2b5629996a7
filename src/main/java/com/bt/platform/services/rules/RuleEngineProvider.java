/*
 * Singleton that hands out the RuleEngine stored in RuleExecutionContext under the _RuleEngine
 * key. The first time one is asked for, it creates a SimpleRuleEngine and stores it there. The
 * repository overload also initializes that engine with the repository and turns an init failure
 * into an unchecked RuntimeException.
 */
package com.bt.platform.services.rules;

public final class RuleEngineProvider {
    private static RuleEngineProvider instance = new RuleEngineProvider();
    
    public static final String RULE_ENGINE_KEY = "_RuleEngine";
    
    private RuleEngineProvider() {
    }
    
    public static RuleEngineProvider getInstance() {
        return instance;
    }
    
    public RuleEngine getDefaultRuleEngine(RuleRepository ruleRepository) {
    	RuleEngine engine = getDefaultRuleEngine();
        try {
			engine.init(ruleRepository);
		} catch (RuleEngineException e) {
			throw new RuntimeException("Unable to load rule repository");
		}
        return engine;
    }
    
    public RuleEngine getDefaultRuleEngine() {
        RuleEngine engine = (RuleEngine) RuleExecutionContext.getAttribute( RULE_ENGINE_KEY );
        if(engine == null) {
            engine = new SimpleRuleEngine();
            RuleExecutionContext.addAttribute( RULE_ENGINE_KEY, engine );
        }
        return engine;
    }
}
