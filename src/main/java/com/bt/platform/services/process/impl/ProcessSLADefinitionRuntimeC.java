/*
 * Lazily builds, once, a lookup from process name to milestone name to dynamic milestone
 * definition, using the milestone definitions linked through slaDefMap. Both lookup methods
 * trigger the build under double-checked locking on this object, then read the finished map.
 * Milestones without a parent name become definitions directly. Those with a parent are grouped
 * per parent, ordered by objectId, and attached as sub-milestone definitions. Because the map is
 * built only once, later changes to slaDefMap are not seen by lookups.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.domain.model.AuditableEntityC;
import com.bt.platform.services.process.config.DynamicMilestoneDefinitionC;
import com.bt.platform.services.process.config.JeopardyDefinitionC;
import com.bt.platform.utils.logger.Logger;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * ProcessSLADefintion identifies SLA associated with Process
 * SLAs are bundled and there can be many
 * 
 */
public class ProcessSLADefinitionRuntimeC extends AuditableEntityC {
	private static Logger logger = Logger.getLogger(ProcessSLADefinitionRuntimeC.class.getName());
    private String key;
    private Set<ProcessSLADefinitionMapRuntimeC> slaDefMap;
    /**
     * Null until the first lookup; it is then assigned in one step at the end of
     * createMilestoneDefinitions.
     */
    private Map<String, Map<String, DynamicMilestoneDefinitionC>> dynamicMilestones;
    
    /**
     * @return the key
     */
	public String getKey() {
		return key;
	}
	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}
	/**
	 * @return the slaDefMap
	 */
	public Set<ProcessSLADefinitionMapRuntimeC> getSlaDefMap() {
		return slaDefMap;
	}
	/**
	 * @param slaDefMap the slaDefMap to set
	 */
	public void setSlaDefMap(Set<ProcessSLADefinitionMapRuntimeC> slaDefMap) {
		this.slaDefMap = slaDefMap;
	}
    
	/**
	 * 
	 * @param processName
	 * @param milestoneName
	 * @return the milestone definition, or null if none is defined
	 */
	public DynamicMilestoneDefinitionC getMilestoneDefinition(final String processName, final String milestoneName) {
		// The outer check skips locking once the map exists, and the inner check stops a second
		// waiting thread from rebuilding it.
		if (dynamicMilestones == null) {
			synchronized (this) {
				if (dynamicMilestones == null) {
					createMilestoneDefinitions();
				}
			}
		}
		
		// Returns null both when the process has no definitions and when the milestone name is
		// unknown for it.
		Map<String, DynamicMilestoneDefinitionC> milestoneDefs = dynamicMilestones.get(processName);
		if (milestoneDefs != null) {
			return milestoneDefs.get(milestoneName);
		}
		return null;
	}
	
	/**
	 * 
	 * @param processName
	 * @return the milestone definitions by milestone name, or null if none are defined
	 */
	public Map<String, DynamicMilestoneDefinitionC> getMilestoneDefinitions(final String processName) {
		if (dynamicMilestones == null) {
			synchronized (this) {
				if (dynamicMilestones == null) {
					createMilestoneDefinitions();
				}
			}
		}
		// Null when no definitions exist for the process name.
		return dynamicMilestones.get(processName);
	}
	
	private void createMilestoneDefinitions() {
		Map<String, Map<String, DynamicMilestoneDefinitionC>> temp = new HashMap<String, Map<String, DynamicMilestoneDefinitionC>>();
		Map<String, Map<String, Set<MilestoneDefinitionRuntimeC>>> subMilestoneDefs = 
			new HashMap<String, Map<String, Set<MilestoneDefinitionRuntimeC>>>();
		
		// With no slaDefMap the result is an empty map, so later lookups return null without
		// triggering another build.
		if (slaDefMap != null) {
            for (Iterator<ProcessSLADefinitionMapRuntimeC> it = slaDefMap.iterator(); it.hasNext();) {
            	ProcessSLADefinitionMapRuntimeC map = it.next();
            	MilestoneDefinitionRuntimeC milestoneDef = map.getMilestoneDef();
            	String processName = milestoneDef.getProcessName();
            	String milestoneName = milestoneDef.getName();
            	String parentName = milestoneDef.getParentName();
            	
            	// Every process seen gets an inner map, even when all of its entries are
            	// sub-milestones, which the second pass relies on.
            	Map<String, DynamicMilestoneDefinitionC> dynaMilestoneDefs = temp.get(processName);
            	if (dynaMilestoneDefs == null) {
            		dynaMilestoneDefs = new HashMap<String, DynamicMilestoneDefinitionC>();
            		temp.put(processName, dynaMilestoneDefs);
            	}
            	if (parentName != null) {
            		// sub milestone, grouped under its parent
            		Map<String, Set<MilestoneDefinitionRuntimeC>> subMilestoneDefByProcessName = subMilestoneDefs.get(processName);
            		if (subMilestoneDefByProcessName==null) {
            			subMilestoneDefByProcessName = new HashMap<String, Set<MilestoneDefinitionRuntimeC>>();
            			subMilestoneDefs.put(processName, subMilestoneDefByProcessName);
            		} 
            		Set subMilestones = subMilestoneDefByProcessName.get(parentName);
            		if (subMilestones == null) {
            			// The comparator orders sub-milestones by ascending objectId; for example,
            			// ids 42, 17 and 30 are later attached in the order 17, 30, 42. Entries
            			// with equal objectId compare as duplicates, so only the first is kept.
            			subMilestones = new TreeSet<MilestoneDefinitionRuntimeC>(new Comparator<MilestoneDefinitionRuntimeC>() {

							@Override
							public int compare(MilestoneDefinitionRuntimeC o1,
									MilestoneDefinitionRuntimeC o2) {
                                if (o1.getObjectId() > o2.getObjectId()) {
                                    return 1;
                                } else if (o1.getObjectId() < o2.getObjectId()) {
                                    return -1;
                                } else {
                                    return 0;
                                }
							}
						});
            			subMilestoneDefByProcessName.put(parentName, subMilestones);
            		}
        
            		subMilestones.add(milestoneDef);
            	} else {
            		// main milestone
            		DynamicMilestoneDefinitionC dynaMilestoneDef = createDynamicMilestoneDefinition(milestoneDef);
            		if (logger.isDebugEnabled()) {
            			logger.debug("Loaded dynamic milestone definition:"+dynaMilestoneDef);
            		}
            		dynaMilestoneDefs.put(milestoneName, dynaMilestoneDef);
            	}
            }
            
            // The second pass runs after every entry has been read, so a parent is found even if
            // it appears after its children in slaDefMap's iteration order.
            for (Iterator<String> it=subMilestoneDefs.keySet().iterator(); it.hasNext();) {
            	String processName = it.next();
            	Map<String, Set<MilestoneDefinitionRuntimeC>> subMilestoneDefByProcessName = subMilestoneDefs.get(processName);
            	 for (Iterator<String> it2 = subMilestoneDefByProcessName.keySet().iterator(); it2.hasNext();) {
            		 String parentName = it2.next();
            		 Set<MilestoneDefinitionRuntimeC>  subMilestoneDefSet = subMilestoneDefByProcessName.get(parentName);
            		 Map<String, DynamicMilestoneDefinitionC> dynaMilestoneDefsByProcessName = temp.get(processName);
            		 DynamicMilestoneDefinitionC dynaMilestoneDef = dynaMilestoneDefsByProcessName.get(parentName);
            		 // A parent that has no top-level entry of its own gets a placeholder
            		 // definition holding only its name, so its children still have somewhere to
            		 // attach.
            		 if (dynaMilestoneDef == null) {
            			 dynaMilestoneDef = new DynamicMilestoneDefinitionC(parentName);
            			 dynaMilestoneDefsByProcessName.put(parentName, dynaMilestoneDef);
            		 }
            		 // subMilestones are populated in sequence
            		 for (Iterator<MilestoneDefinitionRuntimeC> it3 = subMilestoneDefSet.iterator(); it3.hasNext();) {
            			 MilestoneDefinitionRuntimeC subMilestoneRuntimeDef = it3.next();
            			 DynamicMilestoneDefinitionC subMilestoneDynaDef = createDynamicMilestoneDefinition(subMilestoneRuntimeDef);
            			 // Sub-milestones are keyed by their own name under the parent definition.
            			 dynaMilestoneDef.addSubMilestoneDefinition(subMilestoneDynaDef.getMilestoneName(), subMilestoneDynaDef);
            			 if (logger.isDebugEnabled()) {
            				 logger.debug("Added subMilestone definition:"+subMilestoneDynaDef + " to "+dynaMilestoneDef.getMilestoneName());
            			 }
            		 }
            	 }
            }
		}
		dynamicMilestones = temp;
	}
	
	/**
	 * Copies the name, timeout, calendar, rule name and rule parameters, then converts each
	 * jeopardy map entry's definition and adds it.
	 */
	private DynamicMilestoneDefinitionC createDynamicMilestoneDefinition(final MilestoneDefinitionRuntimeC milestoneDefRuntime) {
   		String milestoneName = milestoneDefRuntime.getName();
   		DynamicMilestoneDefinitionC dynaMilestoneDef = new DynamicMilestoneDefinitionC(milestoneName,
   				milestoneDefRuntime.getTimeout(), 
       			milestoneDefRuntime.getCalendar());
       	dynaMilestoneDef.setRuleName(milestoneDefRuntime.getRuleName());
       	dynaMilestoneDef.setRuleParameters(milestoneDefRuntime.getRuleParameters());
       	// A null jeopardy map simply means the definition carries no jeopardy definitions.
       	if (milestoneDefRuntime.getMap() != null) {
       		for (Iterator<MilestoneJeopardyMapRuntimeC> it2=milestoneDefRuntime.getMap().iterator(); it2.hasNext();) {
       			MilestoneJeopardyMapRuntimeC jeopardyRuntime = it2.next();
       			JeopardyDefinitionC jeopardyDef = jeopardyRuntime.getJeopardyDef().createJeopardyDefinition();
       			dynaMilestoneDef.addJeopardyDefinition(jeopardyDef);
       					
       		}
       	}
       	return dynaMilestoneDef;
	}
}
