/*
 * Pairs a rule name with the RuleRepository that supplies it. The repository is either passed in
 * or built from a class-path location by setRuleRepositoryPath.
 */
package com.bt.platform.services.rules;

public class RuleConfiguration {

	private String ruleName;
	private RuleRepository ruleRepository;

	public RuleConfiguration(RuleRepository ruleRepository, String ruleName) {
		this.ruleName = ruleName;
		this.ruleRepository = ruleRepository;
	}
	
	public RuleConfiguration() {
	}

	public String getRuleName( ) {
		return ruleName;
	}

	public void setRuleName( String ruleName ) {
		this.ruleName = ruleName;
	}

	/**
	 * Needs a repository set first. It gives only the first location, or null when the repository
	 * lists none.
	 */
	public String getRuleRepositoryPath() {
		if ( ruleRepository.getLocations().size() > 0 ) {
			return ruleRepository.getLocations().get( 0 );
		}
		return null;
	}

	public RuleRepository getRuleRepository( ) {
		return ruleRepository;
	}

	public void setRuleRepositoryPath( String ruleRepositoryLoc ) {
		this.ruleRepository = new ClassPathRuleRepository(ruleRepositoryLoc);
	}

}
