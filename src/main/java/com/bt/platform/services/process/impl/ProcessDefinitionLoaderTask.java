/*
 * Reads a property descriptor and turns its entries into process definition repositories and event
 * definitions, which execute then registers with the ProcessManager and the EventFactory
 * singletons. The inner descriptor class picks entries by key prefix: keys starting with "process"
 * name classpath locations of process definitions, and keys starting with "event" name classpath
 * resources that Castor unmarshals into EventDefinitions. Process definitions are loaded before
 * any event definitions are added.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.Task;
import com.bt.platform.services.exceptions.ServiceException;
import com.bt.platform.services.process.config.ClassPathProcessDefinitionRepository;
import com.bt.platform.services.process.config.EventDefinitions;
import com.bt.platform.services.process.config.ProcessDefinitionRepository;
import com.bt.platform.services.process.event.EventFactory;
import com.bt.platform.services.utils.xml.castor.CastorUtils;
import com.bt.platform.services.utils.mbean.config.AbstractPropertyDescriptorMBean;
import com.bt.platform.utils.logger.Logger;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ProcessDefinitionLoaderTask implements Task{
	
	private Logger logger=Logger.getLogger(ProcessDefinitionLoaderTask.class);
	/**
	 * Ignores its arguments and always returns null; a ServiceException may come out of either
	 * registration loop.
	 */
	public Object execute(Object[] args) throws ServiceException {
		
		// The first name is the primary property file and the second its default file, both handed
		// to the descriptor's superclass.
		ProcessRepositoriesMBean mBean=new ProcessRepositoriesMBean("config.process.ProcessRepositories","platform.config.process.ProcessRepositories");
		if(logger.isInfoEnabled()){
			logger.info("Loading process definitions from processrepositories");
		}
		List<ProcessDefinitionRepository> processRepos=mBean.getProcessDefinitionRepositories();
		for(ProcessDefinitionRepository repo:processRepos){
			ProcessManager.getInstance().loadProcessDefinition(repo);
		}
		List<EventDefinitions> eventDefList=mBean.getEventDefinitions();
		for(EventDefinitions eventDefs:eventDefList){
			EventFactory.getInstance().addEventDefinitions(eventDefs);
		}
		return null;
	}
	
	class ProcessRepositoriesMBean extends AbstractPropertyDescriptorMBean{

		protected ProcessRepositoriesMBean(String propertyFileName) {
			super(propertyFileName);
			
		}
		
		protected ProcessRepositoriesMBean(String propertyFileName,String defPropertyFileName){
			super(propertyFileName,defPropertyFileName);
		}
		
		/**
		 * Each key beginning with "process" yields its own ClassPathProcessDefinitionRepository
		 * holding exactly one location, so keys "processA" and "processB" give two repositories;
		 * list order follows the iteration order of the key set.
		 */
		List<ProcessDefinitionRepository> getProcessDefinitionRepositories(){
			Set<String> keys=this.getPropertyKeys();
			List<ProcessDefinitionRepository> processRepos=new ArrayList<ProcessDefinitionRepository>();
			for(String key:keys){
				if(key.startsWith("process")){
					// With a null default, a key that has no value passes null to addLocation.
					String processRepoLoc=getProperty(key,null);
					ProcessDefinitionRepository repo=new ClassPathProcessDefinitionRepository(); 
					repo.addLocation(processRepoLoc);
					processRepos.add(repo);
					
				}
			}
			return processRepos;
		}
		
		/**
		 * Returns the same values getProcessDefinitionRepositories wraps in repositories, as plain
		 * location strings.
		 */
		public List<String> getProcessDefinitionLocations(){
			Set<String> keys=this.getPropertyKeys();
			List<String> processLocs=new ArrayList<String>();
			for(String key:keys){
				if(key.startsWith("process")){
					String processDefLoc=getProperty(key,null);
					processLocs.add(processDefLoc);
				}
			}
			return processLocs;
		}
		
		/**
		 * Any key beginning with "event" is resolved through the thread's context class loader; a
		 * missing resource is logged and skipped rather than failing, so the list may be shorter
		 * than the number of event keys.
		 */
		List<EventDefinitions> getEventDefinitions(){
			Set<String> keys=this.getPropertyKeys();
			List<EventDefinitions> eventDefList=new ArrayList<EventDefinitions>();
			for(String key:keys){
				if(key.startsWith("event")){
					String eventDefLoc=getProperty(key,null);
					InputStream is=Thread.currentThread().getContextClassLoader().getResourceAsStream(eventDefLoc); 
					if(is!=null){
						Reader reader=new InputStreamReader(is);
						// The unmarshalled object is cast to EventDefinitions, so the resource's
						// root element must map to that type.
						EventDefinitions eventDefinitions=(EventDefinitions)CastorUtils.unmarshal(reader);
						eventDefList.add(eventDefinitions);
					}else{
						logger.warn("Unable to load event definition from location :"+eventDefLoc);
					}
					
					
				}
			}
			return eventDefList;
		}
		
		/**
		 * Returns the raw "event" locations without loading them, so entries that
		 * getEventDefinitions would skip are still listed.
		 */
		public List<String> getEventDefinitionLocations(){
			Set<String> keys=this.getPropertyKeys();
			List<String> eventLocs=new ArrayList<String>();
			for(String key:keys){
				if(key.startsWith("event")){
					String eventDefLoc=getProperty(key,null);
					eventLocs.add(eventDefLoc);
				}
			}
			return eventLocs;
		}
		
		
	}

}
