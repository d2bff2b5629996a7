/*
 * After loading, takes the first loaded definition as the rule definition and runs its "_init"
 * rule, if it has one, on the default engine. The engine's previous repository or evaluator is put
 * back afterwards, so loading does not change what the engine runs with.
 */
package com.bt.platform.services.rules;

import com.bt.platform.services.config.ConfigurationRepositoryC;
import com.bt.platform.services.config.InvalidConfigurationException;
import com.bt.platform.services.rules.expression.ExpressionEvaluator;

import java.util.Iterator;

public abstract class RuleRepositoryC extends ConfigurationRepositoryC
		implements RuleRepository {
	private RuleDefinition ruleDef;

	public RuleRepositoryC(String location) {
		super(location);
	}

	/**
	 * Wraps an already built definition and registers it under its name.
	 */
	public RuleRepositoryC(RuleDefinition ruleDef) {
		super(ruleDef.getName());
		this.ruleDef = ruleDef;
		definitions.put(ruleDef.getName(), ruleDef);
		isEternal = true;
	}

	public RuleDefinition getRuleDefinition()
			throws InvalidConfigurationException {
		return ruleDef;
	}

	protected void postLoad() {
		RuleEngine engine = null;
		RuleRepository prevRepository = null;
		ExpressionEvaluator prevExpEvaluator = null;

		try {
			// Only the first definition is used; if none was loaded and none was given to the
			// constructor, loading fails.
			Iterator i = getConfigurationDefinitions().iterator();
			if (i.hasNext()) {
				ruleDef = (RuleDefinition) i.next();
			}

			if (ruleDef == null) {
				throw new InvalidConfigurationException("config.load.error",
						null, "Unable to load configuration:" + toString());
			}

			Rule initRule = ruleDef.getRule("_init");

			if (initRule != null) {
				// Reading the evaluator here installs the default one if the thread had none, so
				// there is always one to restore.
				prevExpEvaluator = RuleExecutionContext.getExpressionEvaluator();
				engine = RuleEngineProvider.getInstance()
						.getDefaultRuleEngine();
				prevRepository = engine.getRuleRepository();
				// "_init" runs with the definition's own evaluator.
				engine.init(ruleDef.getExpressionEvaluator());
				engine.run(initRule);
			}
		} catch (Exception e) {
			logger.error("Unable to load rule", e);
			// Every failure, including a missing definition, reaches callers as a
			// RuntimeException.
			throw new RuntimeException("Unable to load rule", e);
		} finally {
			if (engine != null) {
				try {
					// A previous repository still loading (one that includes this one) is not
					// restored: that would load it again; the engine sets it back when it has loaded.
					if (prevRepository != null && prevRepository.isLoaded() && prevRepository.getRuleDefinition() != null) {
						engine.init(prevRepository);
					} else if(prevExpEvaluator != null){
						engine.init(prevExpEvaluator);
					}
				} catch (Exception e) {
					// Restore failures are only logged, so they do not replace an exception
					// already thrown from the try block.
					logger.error("Unable to set expression evaluator after executing _init rule",
									e);
				}
			}
		}
	}

	public String toString() {
		if (getLocations().size() > 0) {
			return new StringBuilder("RuleRepository:").append(
					getLocations().get(0)).toString();
		}

		return new StringBuilder("RuleRepository:(No locations)").toString();
	}
}
