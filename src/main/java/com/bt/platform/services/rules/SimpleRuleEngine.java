package com.bt.platform.services.rules;

import com.bt.platform.services.config.InvalidConfigurationException;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;
import com.bt.platform.utils.logger.Logger;

import java.util.List;

/**
 * Simple rule execution engine.
 * 
 */
class SimpleRuleEngine implements RuleEngine {

	/**
	 * The rule repository.
	 */
	private RuleRepository repository;
	
    /**
     * flag that indicates whether this rule engine instance has been properly initialized or not.
     */
    private boolean isInitialized = false;

    /**
     * The logger.
     */
    private static Logger logger = Logger.getLogger(SimpleRuleEngine.class);
    
    /**
     * Default rule set name.
     */
    private static final String DEFAULT_RULESET_NAME = "_DefaultRuleSet";
    
	/**
	 * Default Constructor.
	 */
	SimpleRuleEngine() {	
	    // nothing
	}
	/**
	 * Constructor.
	 * @param repository Rule repository
	 */
	SimpleRuleEngine(RuleRepository repository) {
		// Without init, executeRules throws IllegalStateException even when a repository was
		// passed here.
		this.repository  = repository;
	}
	/**
	 * {@inheritDoc}
	 */
	public RuleRepository getRuleRepository() {
		return this.repository;
	}
	/**
	 * Placeholder implementation, always <code>true</code>.
	 * {@inheritDoc}
	 */
	public boolean isRunning() {
		return true;
	}
	/**
	 * Placeholder implementation, always <code>false</code>.
	 * {@inheritDoc}
	 */
	public boolean isStopped() {
		return false;
	}
	/**
	 * {@inheritDoc}
	 */
	public void init() throws RuleEngineException {
		 doInit();
	}
	/**
	 * {@inheritDoc}
	 */
	public void init(ExpressionEvaluator evaluator) throws RuleEngineException {
        // The evaluator is stored on the execution context and the repository dropped, so doInit
        // skips loading and keeps this evaluator.
        RuleExecutionContext.setExpressionEvaluator(evaluator);
        this.repository = null;
        doInit();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void init(RuleRepository repository) throws RuleEngineException {
		this.repository  = repository;
		doInit();
	}
	/**
	 * {@inheritDoc}
	 */
	public void run() throws RuleEngineException {
	    try {
            // All rules run as one set under the default name; a null repository here ends in
            // NullPointerException.
            List<Rule> rules = repository.getRuleDefinition().getRules();
            executeRules(new RuleSetC(DEFAULT_RULESET_NAME, rules));
        } catch (InvalidConfigurationException e) {
            logger.error("Invalid configuration", e);
            throw new RuleEngineException(e);
        }
	}

	/**
	 * {@inheritDoc}
	 */
	public void run(String ruleName) throws RuleEngineException {
        try {
            Rule rule = repository.getRuleDefinition().getRule(ruleName);
            if (rule == null) {
                // An unknown name is a caller error, reported unchecked rather than as
                // RuleEngineException.
                throw new IllegalArgumentException("Rule:"+ruleName+
                        " not found in the rule repository:"+repository);
            }else {
                this.run(rule);    
            }
        } catch (InvalidConfigurationException e) {
            throw new RuleEngineException(e);
        }
	}

	/**
	 * {@inheritDoc}
	 */
	public void run(Rule rule) throws RuleEngineException {
		executeRules(rule);
	}
    /**
     * Executes a rule.
     * @param rule Rule
     */
    private void executeRules(Rule rule) throws RuleEngineException {
    	
    	// Set only by doInit and cleared by reset.
    	if(!isInitialized) {
    		throw new IllegalStateException("Rule Engine not initialized. Invoke init() method before executing rules");
    	}
    	
    	try {
			rule.execute();
		} catch (Exception e) {
			throw new RuleEngineException(e);
		}
    	
    }    
    /**
     * Initializes this engine.
     * @throws RuleEngineException
     */
	private void doInit() throws RuleEngineException {
		// With a repository, its definition's evaluator replaces whatever was on the execution
		// context.
		if(this.repository!=null) {
			RuleRepository repository = this.repository;
			try {
				repository.load();
				// Loading may run the _init of an included repository on this engine, which leaves
				// it without a repository; it is set back here.
				this.repository = repository;
				RuleExecutionContext.setExpressionEvaluator(this.repository.getRuleDefinition().getExpressionEvaluator());
			} catch (InvalidConfigurationException e) {
				logger.error("Unable to load rule repository",e);
				throw new RuleEngineException(e);
			}
		}
		// Reached with or without a repository, so init() alone is enough to run a rule passed
		// directly.
		isInitialized = true;
	}

	/**
	 * suspend Operation. Not supported for SimpleRuleEngine.
     * @throws UnsupportedOperationException
	 */
	public void suspend() {
		throw new UnsupportedOperationException("suspend operation not supported");
		
	}

	/**
	 * resume Operation. Not supported for SimpleRuleEngine.
	 */
	public void resume() {
		throw new UnsupportedOperationException("resume operation not supported");
	}
	/**
	 * stop Operation. Not supported for SimpleRuleEngine.
	 */
	public void stop() {
		throw new UnsupportedOperationException("stop operation not supported");
	}
	/**
	 * {@inheritDoc}
	 */
	public void addInputParameter(String key, Object value) {
		RuleExecutionContext.addAttribute(key, value);
	}
	/**
	 * Removes an input parameter from the rule execution context.
	 */
    public void removeInputParameter(String key){
        RuleExecutionContext.removeAttribute(key);
    }
	/**
	 * {@inheritDoc}
	 */
	public Object getResult(String resultKey) {
		return RuleExecutionContext.getAttribute(resultKey);
	}
	/**
	 * {@inheritDoc}
	 */
	public void reset() {
		// Back to the uninitialized state; init must be called again before any run.
		this.repository = null;
		this.isInitialized  = false;
		RuleExecutionContext.reset();
	}

}
