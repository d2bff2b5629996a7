/*
 * Holds one milestone's deadline settings: a timeout in milliseconds (negative means none), a
 * calendar, jeopardy levels, a rule with comma-split parameters, free-form attributes and an
 * ordered set of named sub-milestones. Jeopardy lookups by level go through a map built from the
 * list on the first getJeopardyDefinition call, so they reflect the list as it stood at that
 * moment. Sub-milestones keep insertion order, which getFirstSubMilestoneDefinition and
 * getNextSubState use to step through sub-states in sequence. executeTimeOutRule puts this object
 * into the rule execution context before calling the named script.
 */
package com.bt.platform.services.process.config;

import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.rules.utils.BeanShellScriptUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DynamicMilestoneDefinitionC implements Serializable, Cloneable {
	private String milestoneName;
	/**
	 * Starts at -1, meaning no timeout; isDefined treats a negative timeout with no rule name as
	 * undefined.
	 */
	private long timeout=-1L;
	/**
	 * Boxed so that "never set" can be told apart; the getter maps null to -1.
	 */
	private Long timeoutExcludingCalendar;
	private List<JeopardyDefinitionC> jeopardyDefs;
	/**
	 * Level-keyed cache filled once from jeopardyDefs; it stays null until the first lookup.
	 */
	private Map<String, JeopardyDefinitionC> jeopardyDefMap;
	private String calendar;
	private String jeopardyCalendar;
	private String remoteProcessInstanceId;
	private Map<String, Object> attributes;
	
	private String ruleName;
	private String[] ruleParameters;
	
	/**
	 * Boxed, so isRestartClock returns null until setRestartClock has been called.
	 */
	private Boolean isRestartClock;
	
	/**
	 * Set to true only by a parent's addSubMilestoneDefinition.
	 */
	private boolean isSubMilestoneDef;
	/**
	 * A LinkedHashMap, so iteration follows the order in which sub-states were added.
	 */
	private Map<String, DynamicMilestoneDefinitionC> subMilestoneDefinitions;
	
	public DynamicMilestoneDefinitionC(String milestoneName) {
		this.milestoneName=milestoneName;
	}
	
	public DynamicMilestoneDefinitionC(String milestoneName, long timeout, String calendar) {
		this.milestoneName=milestoneName;
		this.timeout = timeout;
		this.calendar=calendar;
	}
	
	public String getMilestoneName() {
		return milestoneName;
	}
	
	public long getTimeout() {
		return timeout;
	}
	
	public void setTimeout(long timeout) {
		this.timeout=timeout;
	}
	
	public long getTimeoutExcludingCalendar() {
		return (timeoutExcludingCalendar != null ? timeoutExcludingCalendar.longValue() : -1L);
	}
	
	public void setTimeoutExcludingCalendar(long timeout) {
		this.timeoutExcludingCalendar=timeout;
	}	

	public String getCalendar() {
		return calendar;
	}

	public void setCalendar(String calendar) {
		this.calendar = calendar;
	}

	public String getJeopardyCalendar() {
		return jeopardyCalendar;
	}
	
	public void setJeopardyCalendar(String jeopardyCalendar) {
		this.jeopardyCalendar=jeopardyCalendar;
	}

	public List<JeopardyDefinitionC> getJeopardyDefinitions() {
		return jeopardyDefs;
	}
	
	/**
	 * The first call fills the map from the list, and later duplicates of a level overwrite
	 * earlier ones. For example, the levels RED, AMBER, RED make the second RED the result for
	 * "RED".
	 */
	public JeopardyDefinitionC getJeopardyDefinition(String level) {
		if(jeopardyDefMap==null) {
			jeopardyDefMap = new HashMap<String, JeopardyDefinitionC>();
			if(jeopardyDefs != null) {
				for(int i=0; i < jeopardyDefs.size(); i++) {
					JeopardyDefinitionC def = jeopardyDefs.get(i);
					jeopardyDefMap.put(def.getJeopardyLevel(), def);
				}
			}
		}
		return jeopardyDefMap.get(level);
	}

	public void setJeopardyDefinitions(List<JeopardyDefinitionC> jeopardyDefs) {
		this.jeopardyDefs = jeopardyDefs;
	}
	
	public void addJeopardyDefinition(JeopardyDefinitionC jeopardyDef) {
		if(jeopardyDefs==null) {
			jeopardyDefs = new ArrayList<JeopardyDefinitionC>(8);
		}
		jeopardyDefs.add(jeopardyDef);
	}
	
	public String getRemoteProcessInstanceId() {
		return remoteProcessInstanceId;
	}
	
	public void setRemoteProcessInstanceId(String remoteProcessInstanceId) {
		this.remoteProcessInstanceId = remoteProcessInstanceId;
	}
	
	public void addAttribute(String name, Object value) {
		if(attributes==null) {
			attributes = new HashMap<String, Object>(8);
		}
		attributes.put(name, value);
	}
	
	public Object getAttribute(String name) {
		return (attributes != null ? attributes.get(name) : null);
	}
	
	public Map<String, Object> getAttributes(){
		return attributes;
	}
	
	public String getRuleName() {
		return ruleName;
	}
	
	public void setRuleName(String ruleName) {
		this.ruleName=ruleName;
	}
	
	public String[] getRuleParameters() {
		return ruleParameters;
	}
	
	/**
	 * Splits on commas without trimming, so "a, b" gives "a" and " b"; a null argument leaves the
	 * previous parameters unchanged.
	 */
	public void setRuleParameters(String ruleParameters) {
		if(ruleParameters != null) {
			this.ruleParameters = ruleParameters.split(",");
		}
	}
	
	/**
	 * An index past the end of the split array throws ArrayIndexOutOfBoundsException rather than
	 * returning null.
	 */
	public String getRuleParameter(int index) {
		return ruleParameters!=null ? ruleParameters[index] : null;
	}
	
	public Boolean isRestartClock(){
		return this.isRestartClock;
	}
	
	public void setRestartClock(boolean isRestartClock){
		this.isRestartClock = isRestartClock;
	}
	
	/**
	 * Does nothing when no rule name is set. The definition is stored under "_CurrentMilestoneDef"
	 * before the call so the script can reach it, and any failure is rethrown unchecked with the
	 * rule name in the message.
	 */
	public void executeTimeOutRule() {
		if(ruleName != null) {
			String ruleRepositoryLocation = ProcessExecutionMBean.getInstance().getSLMRuleRepository();
			RuleExecutionContext.addAttribute("_CurrentMilestoneDef", this);
			try {
				BeanShellScriptUtils.call(ruleRepositoryLocation, ruleName);
			} catch (Exception e) {
				throw new RuntimeException("Unable to execute rule:"+ruleName, e);
			}
		}
	}

	public boolean isSubMilestoneDefinition() {
		return isSubMilestoneDef;
	}
	
	/**
	 * Flags the child as a sub-milestone. Re-adding an existing sub-state name replaces its
	 * definition but keeps its original position in the order.
	 */
	public void addSubMilestoneDefinition(String subStateName, DynamicMilestoneDefinitionC dynaDef) {
		if(subMilestoneDefinitions==null) {
			subMilestoneDefinitions = new LinkedHashMap<String, DynamicMilestoneDefinitionC>();
		}
		dynaDef.isSubMilestoneDef = true;
		subMilestoneDefinitions.put(subStateName, dynaDef);
	}

	
	public DynamicMilestoneDefinitionC getSubMilestoneDefinition(String subStateName) {
		return subMilestoneDefinitions!=null ? subMilestoneDefinitions.get(subStateName) : null;
	}
	
	/**
	 * A milestone counts as defined when it has a non-negative timeout or a rule name; timeout -1
	 * with rule "x" is defined, while timeout -1 with no rule is not.
	 */
	public boolean isDefined() {
		if(timeout<0 && ruleName==null) {
			return false;
		}
		return true;
	}
	
	public boolean isSubMilestonePresent() {
		return (subMilestoneDefinitions !=null && subMilestoneDefinitions.size() >0);
	}
	
	public DynamicMilestoneDefinitionC getFirstSubMilestoneDefinition() {
		return isSubMilestonePresent() ? subMilestoneDefinitions.entrySet().iterator().next().getValue() : null;
	}
	
	/**
	 * Scans in insertion order and returns the key after the current one. With sub-states A, B, C,
	 * passing B gives C, while passing C or an unknown name gives null.
	 */
	public String getNextSubState(String currentSubState) {
		String nextSubState=null;
		
		if(subMilestoneDefinitions !=null && subMilestoneDefinitions.containsKey(currentSubState)) {
			boolean currentKeyFound = false;
			for (Map.Entry<String, DynamicMilestoneDefinitionC> entry : subMilestoneDefinitions.entrySet()) {
				if (currentKeyFound) {
					nextSubState = entry.getKey();
					break;
				}
				String key = entry.getKey();
				if(key.equals(currentSubState)) {
					currentKeyFound=true;
				}
			}
		}
		
		return nextSubState;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("DynamicMilestoneDefinition:");
		sb.append(milestoneName).append(" Timeout:").append(timeout);
		sb.append(" Calendar:").append(calendar);
		sb.append(" Rule:").append(ruleName);
		sb.append(" SubMilestone:").append(isSubMilestoneDef).append(" ");
		if(jeopardyDefs != null) {
			for(int i=0; i < jeopardyDefs.size(); i++) {
				sb.append(jeopardyDefs.get(i)).append(" ");
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Each jeopardy definition is cloned, so the copy can change them independently. Attributes,
	 * rule parameters and sub-milestones are shared by reference, the jeopardy map is rebuilt
	 * lazily, and jeopardyCalendar, timeoutExcludingCalendar and isRestartClock are not copied.
	 */
	public Object clone() {
		DynamicMilestoneDefinitionC clone = new DynamicMilestoneDefinitionC(milestoneName, timeout, calendar);
		if(jeopardyDefs != null) {
			for(int i=0; i < jeopardyDefs.size(); i++) {
				clone.addJeopardyDefinition((JeopardyDefinitionC)(jeopardyDefs.get(i).clone()));
			}
		}
		
		clone.attributes = this.attributes;
		clone.remoteProcessInstanceId = this.remoteProcessInstanceId;
		clone.ruleName = this.ruleName;
		clone.ruleParameters = this.ruleParameters;
		clone.subMilestoneDefinitions = this.subMilestoneDefinitions;
		clone.isSubMilestoneDef = this.isSubMilestoneDef;
		return clone;
	}
}
