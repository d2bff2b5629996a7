/*
 * Tracks how much of one classpath rule repository has been exercised. The constructor reads the
 * repository's rule definition and registers one RuleCoverageDetail for each rule not on the
 * exclusion list, keyed by rule name in definition order. Callers then raise counts by rule name,
 * read the overall percentage, and reset or print the per-rule metrics.
 */
package com.bt.platform.services.tools.coverage;

import com.bt.platform.services.rules.ClassPathRuleRepository;
import com.bt.platform.services.rules.Rule;
import com.bt.platform.services.rules.RuleDefinition;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RuleRepositoryCoverage{
	private String repositoryLocation;
	
	private Map<String,RuleCoverageDetail> ruleCoverages = new LinkedHashMap<String,RuleCoverageDetail>(); 
	
	private int count;
	
	private List<String> excludedRules;
	
	/**
	 * The repository must report at least one location, because only the first is kept and an
	 * empty list throws before the try. Any failure while reading or registering rules is printed,
	 * and the coverage keeps whichever rules were added up to that point.
	 */
	RuleRepositoryCoverage(ClassPathRuleRepository ruleRepo,List<String> excludedRules){
		repositoryLocation = ruleRepo.getLocations().get(0);
		this.excludedRules = excludedRules;
		
		try{
		RuleDefinition ruleDef = ruleRepo.getRuleDefinition();
		
		createCoverageMetaData(ruleDef);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public String getRepositoryLocation() {
		return repositoryLocation;
	}

	/**
	 * The name must be one registered here. An excluded or unknown name gets null from the map,
	 * and synchronizing on null throws NullPointerException.
	 */
	public void incrementCurrentCoverageCount(String ruleName){
		RuleCoverageDetail detail = ruleCoverages.get(ruleName);
		synchronized(detail){
			detail.getCoverageMetric().incrementCoverageCount();
		}
	}
	
	public Collection<RuleCoverageDetail> getRuleCoverageDetails(){
		return ruleCoverages.values();
	}
	
	public int getRuleCount(){
		return ruleCoverages.size();
	}
	
	public float getCoveragePercent(){
		int overallCurrentCount = 0;
		int overallTotalCount = 0;
		for(RuleCoverageDetail detail : ruleCoverages.values()){
			overallCurrentCount += detail.getCoverageMetric().getCurrentCoverageCount();
			overallTotalCount += detail.getCoverageMetric().getTotalCoverageCount();
		}
		// Counts are summed over all rules before dividing. For example, 3 of 4 covered plus 1 of
		// 6 gives 4*100/10 = 40.0. With no rules both totals are 0, and the float division gives
		// NaN.
		return overallCurrentCount * 100.0F / overallTotalCount;
	}
	
	void reset(){
		for(RuleCoverageDetail detail : ruleCoverages.values()){
			detail.reset();
		}
	}
	
	void printCoverageMetrics(){
		for(RuleCoverageDetail detail : ruleCoverages.values()){
			detail.printCoverageMetrics();
		}
	}
	
	void printCoverageMetrics(Writer writer) throws IOException{
		for(RuleCoverageDetail detail : ruleCoverages.values()){
			detail.printCoverageMetrics(writer);
		}
	}
	
	private void createCoverageMetaData(RuleDefinition ruleDef){
		List<Rule> rules =  ruleDef.getRules();
		for(int i=0;i<rules.size();i++){
			Rule rule = rules.get(i);
			String ruleName = rule.getName();
			// Unnamed rules skip this check, so they are never excluded.
			if(excludedRules != null && ruleName != null && excludedRules.contains(ruleName)){
				System.out.println("Excluding rule from coverage calculation : "+ruleName);
			}else{
				createCoverageMetaData(rule);
			}
		}
	}
	
	private void createCoverageMetaData(Rule rule){
		String ruleName = rule.getName();
		// Unnamed rules get the generated names Rule_0, Rule_1 and so on. The name is written back
		// to the rule, so later lookups by rule name match the map key.
		if(ruleName == null){
			ruleName = "Rule_"+count;
			count++;
			rule.setName(ruleName);
		}
		RuleCoverageDetail detail = new RuleCoverageDetail(rule);
		// A repeated name replaces the earlier detail, so getRuleCount counts distinct names.
		ruleCoverages.put(ruleName,detail);
	}
}
