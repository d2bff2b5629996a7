/*
 * Holds the rules from one rule file, the named action sets, condition sets and rule sets, and the
 * names of the other repositories it can refer to. validate rebuilds the name index, rejects
 * duplicate names, pushes local scope down to the rules and then resolves references. A rule
 * reference resolves to a rule set, and a condition reference or action-list reference resolves to
 * a condition set or action set. The target is looked up here, or in an included repository's
 * definition when a repository name is given. When the evaluator compiles on start, conditions and
 * actions are compiled during this same pass.
 */
package com.bt.platform.services.rules;

import com.bt.platform.services.config.ConfigurationDefinitionC;
import com.bt.platform.services.config.InvalidConfigurationException;
import com.bt.platform.services.rules.utils.RuleRepositoryCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RuleDefinition extends ConfigurationDefinitionC implements Serializable {

	private static final long serialVersionUID = -9105369009481750642L;
	
	private List<Rule> rules = new ArrayList<Rule>( );

	/**
	 * addRule keeps this index in step with rules. setRules does not update it, so validate must
	 * run before getRule can see rules that were set that way.
	 */
	private Map<String,Rule> rulesMap = new HashMap<String,Rule>( );

	/**
	 * Named action lists that ActionListReference entries are resolved against; the field stays
	 * null until it is set.
	 */
	private Map<String,List<Action>> actionSets;

	/**
	 * Named conditions that ConditionReference entries are resolved against.
	 */
	private Map<String,Condition> conditionSets;

	/**
	 * Named rule lists that RuleReference entries are resolved against.
	 */
	private Map<String,List<Rule>> ruleSets;
	
	private boolean isLocalScope;

	/**
	 * Maps a repository name used in references to the location that getReferencedRuleRepository
	 * loads it from.
	 */
	private Map<String,String> includedRepositories;
	 
	public List<Rule> getRules() {
		return rules;
	}
	
	/**
	 * A later rule with the same name replaces the earlier one in the index while both stay in the
	 * list; validate is where duplicates get rejected.
	 */
	public void addRule(Rule rule) {
		this.rules.add(rule);
		this.rulesMap.put(rule.getName(), rule);
	}
	
	public void setRules(List<Rule> ruleList) {
		this.rules = ruleList;
	}
	
	public Rule getRule(String ruleName) {
		return this.rulesMap.get(ruleName);
	}
	

	public Map<String,Condition> getConditionSets( ) {
		return conditionSets;
	}

	public void setConditionSets(Map<String,Condition> conditionSets) {
		this.conditionSets = conditionSets;
	}

	public Map<String,List<Action>> getActionSets( ) {
		return actionSets;
	}

	public void setActionSets(Map<String,List<Action>> actionSets) {
		this.actionSets = actionSets;
	}

	public Map<String,List<Rule>> getRuleSets( ) {
		return ruleSets;
	}

	public void setRuleSets(Map<String,List<Rule>> ruleSets) {
		this.ruleSets = ruleSets;
	}

	public void setIncludedRepositories(
			Map<String,String> repositories ) {
		this.includedRepositories = repositories;
	}
	
	public Map<String,String> getIncludedRepositories( ) {
		return this.includedRepositories;
	}


	public boolean isLocalScope() {
		return this.isLocalScope;
	}

	public void setLocalScope(boolean isLocalScope) {
		this.isLocalScope = isLocalScope;
	}

	
	/**
	 * The index is cleared and rebuilt from rules, so it is correct even after setRules. Map.put
	 * returns the rule that was already stored under the name, so a second rule named r1 raises
	 * rule.duplicate.err. Each rule is scoped before any reference is resolved.
	 */
	public void validate() throws InvalidConfigurationException {
		this.rulesMap.clear();
		Rule existingRule;
		for (Rule rule : this.rules) {
			if(this.isLocalScope) {
				((RuleC)rule).setLocalScope(true);
			}
			existingRule = this.rulesMap.put(rule.getName(), rule);
			if(existingRule != null) {
				throw new InvalidConfigurationException("rule.duplicate.err",null,"Multiple rules defined with same name:"+rule.getName()+" in rule file:"+ this.locationUrl);
			}
			 if(rule instanceof RuleSetC) {
				 ((RuleSetC)rule).propagateScope();
			 }
		}
		// References are resolved only after every rule has been indexed and scoped.
		resolveReferences();
	}
	
	/**
	 * The rules inside the named rule sets are processed before the top-level list.
	 */
	private void resolveReferences() throws InvalidConfigurationException {
		// Resolve Rule Reference
		if(this.ruleSets != null) {
			Collection<List<Rule>> ruleLists = this.ruleSets.values();
			Iterator<List<Rule>> iter = ruleLists.iterator();
			while (iter.hasNext()) {
				List<Rule> rules = iter.next();
				resolveRuleReferences(rules);
			}
		}
		resolveRuleReferences(this.rules);
	}
	/**
	 * Rule sets take the recursive path, while plain rules and rule references go to
	 * resolveRuleReference.
	 */
	private void resolveRuleReferences(List<Rule> rules)
			throws InvalidConfigurationException {
		for(Rule rule : rules) {
			if(rule instanceof RuleSet) {
				resolveRuleSetReference((RuleSet) rule);
			} else {
				resolveRuleReference(rule);
			}
		}
	}

	/**
	 * Resolves the set's own reference, condition and actions first, then recurses into its rules
	 * and else-rules.
	 */
	private void resolveRuleSetReference( RuleSet ruleSet )
			throws InvalidConfigurationException {
			resolveRuleReference(ruleSet);
			resolveRuleSetReference(ruleSet.getRules());
			resolveRuleSetReference(ruleSet.getElseRules());
	}

	/**
	 * Skips null lists and references that already report themselves resolved; rule sets nested
	 * inside one another recurse to any depth.
	 */
	private void resolveRuleSetReference( List<Rule> rules )
			throws InvalidConfigurationException {
		if(rules != null) {
			for (int i = 0; i < rules.size(); i++) {
				Rule rule = rules.get( i );
				if(rule instanceof RuleReference && ((RuleReferenceC)rule).isReferenceResolved()) {
					continue;
				}
				if(rule instanceof RuleSet) {
					resolveRuleSetReference((RuleSet) rule);
				} else {
					resolveRuleReference(rule);
				}
			}	
		}
	}

	/**
	 * A RuleReference takes its target list from this definition's rule sets when it has no
	 * repository name, and from the named included repository's definition otherwise. A missing or
	 * empty list raises rulesets.invalid. Any other kind of rule has its condition, actions and
	 * else-actions resolved against the condition sets and action sets in the same way.
	 */
	private void resolveRuleReference( Rule rule )
			throws InvalidConfigurationException {
		if(rule instanceof RuleReference) {
			String ruleRefName = ((RuleReference)rule).getReferenceName();
			String ruleRefRepoName = ((RuleReference)rule).getReferenceRepositoryName();
			List<Rule> rules = null;
			if(ruleRefRepoName == null) {
				rules = this.ruleSets.get(ruleRefName);
			} else {
				RuleDefinition refRuleDefinition = getReferencedRuleDefinition(ruleRefRepoName);
				Map<String,List<Rule>> refRuleSets = refRuleDefinition.getRuleSets();
				rules = refRuleSets.get( ruleRefName );
			}
			if(rules == null || rules.size() == 0) {
				throw new InvalidConfigurationException("rulesets.invalid",null,"Invalid rule sets No Rules found : "+ruleRefName);
			}
			((RuleReference)rule).setReferencedRules(rules);
		} else {
			Condition condition = rule.getCondition();
			if ( condition != null ) {
				// Only condition references that have no target yet are looked up; a name with no
				// match raises conditionsets.invalid.
				if ( condition instanceof ConditionReference
						 && ( (ConditionReference) condition ).getReferencedCondition() == null ) {
					 String conditionRefName = ( (ConditionReference) condition ).getName();
					 String conditionRepoRefName = ( (ConditionReference) condition ).getReferenceRepositoryName();
					 Condition referencedCondition = null;
						if(conditionRepoRefName == null) {
							referencedCondition = this.conditionSets.get( conditionRefName );
						} else {
							RuleDefinition refRuleDefinition = getReferencedRuleDefinition(conditionRepoRefName);
							Map<String,Condition> refConditionSets = refRuleDefinition.getConditionSets();
							referencedCondition =  refConditionSets.get(conditionRefName);
						}
					 if ( referencedCondition == null ) {
						 throw new InvalidConfigurationException("conditionsets.invalid",null,"Invalid condition sets No Condition found : "+conditionRefName);
					 }
					 ( (ConditionReference) condition ).setReferencedCondition( referencedCondition );
				 }
				 // Compilation happens here for both referenced and plain conditions, but only
				 // when the evaluator asks for compile on start.
				 if(this.expressionEvaluator.isCompileOnStart()) {
					 condition.compileExpression( this.expressionEvaluator );
				 }
			}
			
			List<Action> actions = rule.getActions();
			if ( actions != null ) {
				 for ( int i = 0; i < actions.size(); i++ ) {
					 Action action = actions.get( i );
					 // An action-list reference that has no target yet gets its list from the
					 // local or included action sets; a name with no match raises
					 // actionsets.invalid.
					 if ( action instanceof ActionListReference
							 && ( (ActionListReference) action ).getReferencedActions() == null ) {
						 String actionRefName = ( (ActionListReference) action ).getName();
						 String actionRepoRefName = ( (ActionListReference) action ).getReferenceRepositoryName();
						 List<Action> referencedActions = null;
							if(actionRepoRefName == null) {
								referencedActions = this.actionSets.get( actionRefName );
							} else {
								RuleDefinition refRuleDefinition = getReferencedRuleDefinition(actionRepoRefName);
								Map<String,List<Action>> actionSets = refRuleDefinition.getActionSets();
								referencedActions =  actionSets.get(actionRefName);
							}
						 if ( referencedActions == null ) {
							 throw new InvalidConfigurationException("actionsets.invalid",null,"Invalid Action sets No Action List found : "+actionRefName);
						 }
						 ( (ActionListReference) action ).setReferencedAction( referencedActions );
					 }
					 if(this.expressionEvaluator.isCompileOnStart()) {
						 action.compileExpression( this.expressionEvaluator );
					 }
				 }
			}
			// Else-actions go through the same lookup and compilation, but the failure message
			// names an ElseAction.
			List<Action> elseActions = rule.getElseActions();
			if ( elseActions != null ) {
				 for ( int i = 0; i < elseActions.size(); i++ ) {
					 Action action = elseActions.get( i );
					 if ( action instanceof ActionListReference
							 && ( (ActionListReference) action ).getReferencedActions() == null ) {
						 String actionRefName = ( (ActionListReference) action ).getName();
						 String actionRepoRefName =  ( (ActionListReference) action ).getReferenceRepositoryName() ;
						 List<Action> referencedActions = null;
							if(actionRepoRefName == null) {
								referencedActions = this.actionSets.get( actionRefName );
							} else {
								RuleDefinition refRuleDefinition = getReferencedRuleDefinition(actionRepoRefName);
								Map<String,List<Action>> actionSets = refRuleDefinition.getActionSets();
								referencedActions =  actionSets.get(actionRefName);
							}
						 if ( referencedActions == null ) {
							 throw new InvalidConfigurationException("actionsets.invalid",null,"Invalid ElseAction sets No Action List found : "+actionRefName);
						 }
						 ( (ActionListReference) action ).setReferencedAction( referencedActions );
					 }
					 if(this.expressionEvaluator.isCompileOnStart()) {
						 action.compileExpression( this.expressionEvaluator );
					 }
				 }
			}
		}
	}


	/**
	 * Cache that is built once from ruleSets on the first call, or replaced by setRuleRefs; a
	 * later setRuleSets does not rebuild it.
	 */
	private List<RuleSetHolder> ruleRefList = null;
	
	/**
	 * Each ruleSets entry becomes one RuleSetHolder holding its name and rule list. When there are
	 * no rule sets, an empty list is cached.
	 */
	public List<RuleSetHolder> getRuleRefs( ) {
		if ( ruleRefList != null ) {
			return ruleRefList;
		}
		ruleRefList = new ArrayList<RuleSetHolder>( );
		
		if ( ruleSets == null ) return ruleRefList;
		// build one holder per rule set entry
		Iterator<String> it = ruleSets.keySet().iterator();
		int i = 0;
		while ( it.hasNext() ) {
			String key = it.next();
			RuleSetHolder tr = new RuleSetHolder();
			tr.setReferenceName( key );
			tr.setReferencedRules( ruleSets.get(key) );
			ruleRefList.add( i, tr );
			i++;
		}
		return ruleRefList;
	}


	/**
	 * A null list is ignored entirely. Otherwise the list is cached, and ruleSets is cleared and
	 * refilled from it; when two holders share a name, the later holder's rules win.
	 */
	public void setRuleRefs(List<RuleSetHolder> list) {
		if ( list == null ) return;
		this.ruleRefList = list;
		if ( this.ruleSets == null ) {
			this.ruleSets = new HashMap<String,List<Rule>>( );
		}

		this.ruleSets.clear();

		for ( int i = 0; i < list.size(); i++ ) {
			RuleSetHolder tr = list.get(i);
			this.ruleSets.put( tr.getReferenceName(),
					tr.getReferencedRules() );
		}
	}
	
	/**
	 * Cache of the action sets as references, handled the same way as the rule-set holders.
	 */
	private List<ActionListReferenceC> actionListRef = null;

	public List<ActionListReferenceC> getActionRefs() {
		if ( actionListRef != null ) {
			return actionListRef;
		}
		actionListRef = new ArrayList<ActionListReferenceC>();

		if(actionSets == null) return actionListRef;
		// build one reference per action set entry
		Iterator<String> it = actionSets.keySet().iterator();
		int i = 0;
		while (it.hasNext()) {
			String key = it.next();
			ActionListReferenceC tr = new ActionListReferenceC();
			tr.setName(key);
			tr.setReferencedAction( actionSets.get(key) );
			actionListRef.add(i, tr);
			i++;
		}
		return actionListRef;
	}
	
	/**
	 * Unlike setRuleRefs, a null list still clears the cache before returning, so the next
	 * getActionRefs rebuilds it from actionSets, which is left unchanged.
	 */
	public void setActionRefs(List<ActionListReferenceC> list) {
		this.actionListRef = list;
		if(list == null) return;
		if(this.actionSets == null) {
			this.actionSets = new HashMap<String,List<Action>>();
		}
		this.actionSets.clear();
		for (int i=0; i<list.size(); i++) {
			ActionListReferenceC tr = list.get(i);
			this.actionSets.put(tr.getName(), tr.getReferencedActions());
		}
	}


	/**
	 * Looks up the location for refRepoName and asks RuleRepositoryCache for that repository. On a
	 * miss it checks again while holding the cache's lock, then builds a ClassPathRuleRepository
	 * from the location. If no repositories are included at all, it raises refreponame.invalid.
	 */
	public RuleRepository getReferencedRuleRepository(String refRepoName) throws InvalidConfigurationException {
		if(this.includedRepositories != null ) {
			String ruleRepoLocation = this.includedRepositories.get(refRepoName);
			RuleRepository ruleRepo = RuleRepositoryCache.getInstance().getRepository( ruleRepoLocation );
			if(ruleRepo == null) {
				synchronized ( RuleRepositoryCache.getInstance() ) {
					ruleRepo = RuleRepositoryCache.getInstance().getRepository( ruleRepoLocation );
					if(ruleRepo == null ) {
						ruleRepo = new ClassPathRuleRepository(ruleRepoLocation);
					}
				}	
			}
			return ruleRepo;
		}
		throw new InvalidConfigurationException("refreponame.invalid",null,"Invalid Referenced Repository name : "+refRepoName);
	}

	
	/**
	 * Every lookup of rule, condition or action sets in another file goes through this method.
	 */
	public RuleDefinition getReferencedRuleDefinition(String refRepoName) throws InvalidConfigurationException {
		return getReferencedRuleRepository(refRepoName).getRuleDefinition();
	}
		

}
