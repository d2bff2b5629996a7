/*
 * Installs per-process dynamic milestone definitions for an SLA key into MilestoneC, loading the
 * SLA runtime from persistence once per key and caching it. setDefinitions reads the current
 * process name from the execution context and takes the runtime from the cache, or from
 * loadSLADefinition on a miss. It then registers a clone of each non-null milestone definition
 * under its milestone name. A key with no database row caches an empty runtime, so later calls for
 * that key skip the query.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.persistence.PersistenceService;
import com.bt.platform.services.persistence.Query;
import com.bt.platform.services.persistence.QueryC;
import com.bt.platform.services.persistence.hibernate.HibernateDelegator;
import com.bt.platform.services.process.config.DynamicMilestoneDefinitionC;
import com.bt.platform.utils.cache.Cache;
import com.bt.platform.utils.cache.CacheManager;
import com.bt.platform.utils.logger.Logger;

import java.util.List;
import java.util.Map;

public class DynamicMilestoneDefinitionFactory {
public static final String PROCESS_SLA_NAME = "_ProcessSLAName"; 

    private static Logger logger = Logger.getLogger(DynamicMilestoneDefinitionFactory.class.getName());
	
    /**
     * Shared by all callers; entries map an SLA key to a ProcessSLADefinitionRuntimeC.
     */
    private static Cache dynamicMilestoneDefCache = CacheManager.getInstance().getCache("DynamicMilestoneDefCache"); // cache keyed by SLA key
	
	private static PersistenceService persistenceService = new HibernateDelegator(true);
		
	private DynamicMilestoneDefinitionFactory(){
		
	}
	
	
	public static void setDefinitions(String slaKey){
		
		com.bt.platform.services.process.Process currentProcess = ProcessExecutionContextC.current().getCurrentProcess();
		String processName = currentProcess.getProcessDefinition().getProcessName();
		
		ProcessSLADefinitionRuntimeC runtime = (ProcessSLADefinitionRuntimeC)dynamicMilestoneDefCache.get(slaKey);
		if(runtime == null){
			runtime = loadSLADefinition(slaKey);
		}
		
		Map<String,DynamicMilestoneDefinitionC> dynamicMilestoneDefs = runtime.getMilestoneDefinitions(processName);
		if(dynamicMilestoneDefs != null){
		
			for(Map.Entry<String,DynamicMilestoneDefinitionC> entry : dynamicMilestoneDefs.entrySet()){
				String milestoneName = entry.getKey();
				DynamicMilestoneDefinitionC dynaMilestoneDef = entry.getValue();
				if(dynaMilestoneDef != null ){
					// A clone is registered rather than the cached object itself, so the cached
					// definition is not the one handed to MilestoneC.
					DynamicMilestoneDefinitionC tempDynaMilestoneDef = (DynamicMilestoneDefinitionC)dynaMilestoneDef.clone();
					MilestoneC.setDynamicMilestoneDefinition(milestoneName, tempDynaMilestoneDef);
				}
			}
		}
	}
	
	
	private static ProcessSLADefinitionRuntimeC loadSLADefinition(String slaKey){

		try {
			// HQL query on the key property; when several rows match, only the first returned is
			// used.
			Query query = new QueryC("from com.bt.platform.services.process.impl.ProcessSLADefinitionRuntimeC processSLARuntime where key = :key","key",slaKey);
			List results = persistenceService.fetch(query);
			ProcessSLADefinitionRuntimeC slaRuntime = null;
			if(results != null && results.size() > 0){
				slaRuntime = (ProcessSLADefinitionRuntimeC)results.get(0);
			}else {
				logger.error("No DynamicMilestoneDefinition found in database for SLA key:"+slaKey);
				// an empty runtime is cached and returned instead of null
				slaRuntime = new ProcessSLADefinitionRuntimeC();
			} 
		
			synchronized (dynamicMilestoneDefCache) {
				dynamicMilestoneDefCache.put(slaKey,slaRuntime);
			}
			return slaRuntime;
		}catch(Exception ex){
			// Any failure is rethrown unchecked with its cause attached. A failure before the put
			// leaves the key uncached, so the next call queries again.
			throw new RuntimeException("Unable to fetch ProcessSLA definitions",ex);
		}
	}
    }
