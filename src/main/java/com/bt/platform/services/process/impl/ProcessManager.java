/*
 * Keeps one shared registry of workflow process definitions and live process instances, and
 * coordinates their life cycle. Repositories are loaded into a name-to-repository index, which
 * also sets up listener tables and optional runtime summaries, and auto-start definitions are then
 * launched. For each event, createProcess takes an instance from a per-definition object pool and
 * registers it by instance id. For long-running definitions, hydrateProcess restores the instance
 * from a cached or stored ProcessRuntimeC, and dehydrateProcess writes transitions and model
 * changes back in a transaction. exit and destroyProcess then drop the instance from the live
 * maps, while invalid events are queued in memory or persisted for later resubmission.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.config.InvalidConfigurationException;
import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.exceptions.ServiceException;
import com.bt.platform.services.persistence.PersistenceService;
import com.bt.platform.services.persistence.PersistenceServiceRegistry;
import com.bt.platform.services.persistence.Query;
import com.bt.platform.services.persistence.QueryC;
import com.bt.platform.services.process.EventRuntime;
import com.bt.platform.services.process.IllegalStateTransitionException;
import com.bt.platform.services.process.Milestone;
import com.bt.platform.services.process.MilestoneRuntime;
import com.bt.platform.services.process.ModelEntry;
import com.bt.platform.services.process.ProcessChangeEventData;
import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.ProcessId;
import com.bt.platform.services.process.ProcessInstantiationException;
import com.bt.platform.services.process.ProcessNotAliveException;
import com.bt.platform.services.process.ProcessRuntime;
import com.bt.platform.services.process.ProcessRuntimeSummaryMBean;
import com.bt.platform.services.process.State;
import com.bt.platform.services.process.StateModel;
import com.bt.platform.services.process.StateTransitionRuntime;
import com.bt.platform.services.process.config.ClassPathProcessDefinitionRepository;
import com.bt.platform.services.process.config.NodeDefinition;
import com.bt.platform.services.process.config.ProcessDefinition;
import com.bt.platform.services.process.config.ProcessDefinitionC;
import com.bt.platform.services.process.config.ProcessDefinitionRepository;
import com.bt.platform.services.process.config.ProcessLifeCycleDefinition;
import com.bt.platform.services.process.config.ProcessLifeCycleDefinitionC;
import com.bt.platform.services.process.config.ProcessListenerDefinition;
import com.bt.platform.services.process.config.StartStateNodeDefinitionC;
import com.bt.platform.services.process.config.StateNodeDefinitionC;
import com.bt.platform.services.process.event.ChildProcessStartEvent;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.event.NotificationEvent;
import com.bt.platform.services.process.event.ProcessStateChangeNotificationEvent;
import com.bt.platform.services.process.event.RestartEvent;
import com.bt.platform.services.process.impl.cluster.ClusterInterface;
import com.bt.platform.services.process.impl.cluster.ClusterInterfaceFactory;
import com.bt.platform.services.rules.Condition;
import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.transactions.TransactionManager;
import com.bt.platform.services.utils.id.IDGenerator;
import com.bt.platform.services.utils.id.IDGeneratorFactory;
import com.bt.platform.utils.cache.Cache;
import com.bt.platform.utils.cache.CacheManager;
import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.pool.ObjectPool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A single shared instance. Every per-instance table is a ConcurrentHashMap of ConcurrentHashMaps,
 * and each inner map is created under the lock of its outer map. The definition and listener
 * tables are plain HashMaps, written by the load, reload and clear methods.
 */
public final class ProcessManager
{
	/**
	 * Created eagerly when the class initialises; the private constructor keeps it the only
	 * instance.
	 */
	private static ProcessManager 												instance = new ProcessManager();
	
    /**
     * Region name passed as the second argument to CacheManager.getCache when the per-process
     * runtime cache is built.
     */
    private static final String DEFAULT_PROCESS_RUNTIME_CACHE = "DefaultProcessRuntimeCache";

 	/**
 	 * Keyed by the name of the listened-to process. Each list holds listener definitions from
 	 * other definitions that named that process, and resolveProcessListeners fills it.
 	 */
 	private Map<String, List<ProcessListenerDefinition>> 						processListenerDefs = new HashMap<String, List<ProcessListenerDefinition>>();
 	/**
 	 * Keyed by the name of the definition that owns the listeners. These listeners give no
 	 * listened process name, and fireProcessChangeEvent sends every change event to all of them.
 	 */
 	private Map<String, List<ProcessListenerDefinition>> 						globalProcessListenerDefs = new HashMap<String, List<ProcessListenerDefinition>>();
	/**
	 * Returned by reference from getProcessDefinitionRepositories and walked by reloadRepository.
	 */
	private List<ProcessDefinitionRepository> 									repositories = new ArrayList<ProcessDefinitionRepository>();
	/**
	 * When two repositories hold the same process name, the one loaded last wins, because
	 * loadDefinition overwrites the entry.
	 */
	private Map<String, ProcessDefinitionRepository> 							repositoriesByProcessName = new HashMap<String, ProcessDefinitionRepository>();
	/**
	 * Set to true by resolveProcessListeners as soon as any definition has a listener list.
	 * enableListener can override it, and isProcessListenerDefined and fireProcessChangeEvent
	 * check it first.
	 */
	private boolean isListenerEnabled;
	/**
	 * Process name, then instance id, then the in-memory process. Entries are added by
	 * createProcess and removed by destroyProcess and exit.
	 */
	private Map<String, Map<String, com.bt.platform.services.process.Process>> 	processes = new ConcurrentHashMap<String, Map<String, com.bt.platform.services.process.Process>>();
	/**
	 * Process name, then instance id, then the runtime last attached by getProcessRuntime.
	 * dehydrateProcess reads it back and expects it to be present.
	 */
	private Map<String, Map<String, ProcessRuntime>>							processRuntimes = new ConcurrentHashMap<String, Map<String, ProcessRuntime>>();
	/**
	 * One Cache per process name. It keeps ProcessRuntimeC objects between invocations, and
	 * notifyNextEvent can flag its entries for a stale check.
	 */
	private Map<String, Cache>													processRuntimesCache = new ConcurrentHashMap<String, Cache>();
	/**
	 * Process name, then instance id, then a FIFO queue of events kept back for resubmission.
	 * getInvalidEvent peeks at it and removeInvalidEvent takes from it.
	 */
	private Map<String, Map<String, LinkedList<Event>>>  						invalidEvents = new ConcurrentHashMap<String, Map<String, LinkedList<Event>>>();
	/**
	 * Static and package-visible: one pool per process name. The pool is replaced when the
	 * definition object it was built for is no longer the current one.
	 */
	static Map<String, ProcessObjectPool<ProcessC>>								processPools = new ConcurrentHashMap<String, ProcessObjectPool<ProcessC>>();
	/**
	 * Holds an entry only for definitions whose life cycle asks for a runtime summary, and only
	 * when the summary bean could be built.
	 */
	private Map<String, ProcessRuntimeSummaryMBeanC>							processRuntimeSummaries = new ConcurrentHashMap<String, ProcessRuntimeSummaryMBeanC>();

	/**
	 * Shared by every database method here. Each one closes it after its work, in a finally block
	 * or on failure.
	 */
	private static PersistenceService 											persistenceService = PersistenceServiceRegistry.getInstance().getService(null);
	private static Logger 														logger = Logger.getLogger(ProcessManager.class);
	/**
	 * Supplies the numeric suffix of generated process instance ids.
	 */
	private static IDGenerator													idGenerator = IDGeneratorFactory.getInstance().getClusterWideUniqueIDGenerator();
	
	private ProcessManager()
	{
	}
    
    public static ProcessManager getInstance()
    {
  		return instance;
   }
    
    /**
     * Returns the internal list itself, so changes made by a caller affect later reloads and clear
     * calls.
     */
    public List<ProcessDefinitionRepository> getProcessDefinitionRepositories()
	{
		return repositories;
	}

    /**
     * Works in two passes. First every repository is loaded, so the name index covers all of them;
     * then references are resolved and auto-start processes run. A repository that fails to load
     * is logged and skipped, and any other exception stops the whole load as a RuntimeException.
     */
    public void loadProcessDefinitions(List<ProcessDefinitionRepository> repositories)
	{
		try
		{
    		for (ProcessDefinitionRepository repository : repositories)
    		{
    			try
    			{
    				loadDefinition(repository);
    			}
    			catch (InvalidConfigurationException e)
    			{
    				logger.fatal("Exception in loading process definition repository", e);
    			}
    		}
    		for (ProcessDefinitionRepository repository : repositories)
    		{
    			Collection<String> processNames = repository.getProcessNames();
        		for(String processName : processNames)
        		{
        			try
        			{
    		    		// The definition is cast to ProcessDefinitionC to resolve transition
    		    		// action references with a null argument before any auto-start can execute
    		    		// it.
    		    		ProcessDefinition processDef = repository.getProcessDefinition(processName);
    		    		((ProcessDefinitionC)processDef).resolveTransitionActionReferences(null);
    		    		// Only auto-start definitions are launched, through the execution engine,
    		    		// once their references are in place.
    		    		if (processDef.isAutoStart())
    		    		{
    		    			ProcessExecutionEngine.getInstance().executeAutoStart(processDef);
    		    		}
    	    		}
    	    		catch (InvalidConfigurationException e)
    	    		{
    	    			logger.fatal("Exception in resolving transition action references for process:" + processName, e);
    	    		}
        		}
    		}
		}
		catch (Exception e)
		{
			// This also catches runtime exceptions thrown by executeAutoStart, so a failing
			// auto-start aborts the rest of the load.
			logger.fatal("Exception in loading process definition repository", e);
			throw new RuntimeException(e);
		}	
	}

	/**
	 * Single-repository form that loads, resolves and auto-starts in one pass. Unlike the list
	 * form, a failure to load the repository is rethrown as a RuntimeException. A failure to
	 * resolve one process is only logged.
	 */
	public void loadProcessDefinition(ProcessDefinitionRepository repository)
	{
		try
		{
			loadDefinition(repository);
    		Collection<String> processNames = repository.getProcessNames();
    		for(String processName : processNames)
    		{
    			try
    			{
		    		ProcessDefinition processDef = repository.getProcessDefinition(processName);
		    		((ProcessDefinitionC)processDef).resolveTransitionActionReferences(null);
		    		if (processDef.isAutoStart())
		    		{
		    			ProcessExecutionEngine.getInstance().executeAutoStart(processDef);
		    		}
	    		}
	    		catch (InvalidConfigurationException e)
	    		{
	    			logger.fatal("Exception in resolving transition action references for process:" + processName, e);
	    		}
    		}
		}
		catch (InvalidConfigurationException e)
		{
			logger.fatal("Exception in loading process definition repository", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Loads the repository, adds it to the list and indexes all of its process names before going
	 * through each definition. For each definition it builds an optional runtime summary and
	 * registers its listeners.
	 */
	private void loadDefinition(ProcessDefinitionRepository repository) throws InvalidConfigurationException
	{
		repository.load();
		this.repositories.add(repository);
		Collection<String> processNames = repository.getProcessNames();
		for(String processName : processNames)
		{
			// Every name is indexed before any listener is resolved, so getProcessDefinition works
			// for all names of this repository during the second loop.
			this.repositoriesByProcessName.put(processName, repository);
		}
		for(String processName : processNames)
		{
    		ProcessDefinition processDef = repository.getProcessDefinition(processName);
    		if (processDef.getLifeCycleDefinition().isComputeRuntimeSummary())
    		{
    			try
    			{
					// Any exception from building the summary bean is treated as JMX being
					// unavailable. It is logged as a warning, and that process simply has no
					// summary.
					ProcessRuntimeSummaryMBeanC summary = new ProcessRuntimeSummaryMBeanC(processName);
					processRuntimeSummaries.put(processName, summary);
    			}
    			catch (Exception e)
    			{
    				logger.warn("JMX server not available, process runtime summary will not be computed");
    			}
    		}
    		resolveProcessListeners(processDef);
		}
	}

    private void extendsProcessDefinition(ProcessDefinition processDef)
    {
    }
    
	/**
	 * After eviction, getProcessDefinition throws IllegalArgumentException for this name. Pools,
	 * live instances and listener tables are left as they are.
	 */
	public void evictProcessDefinition(String processName)
	{
		this.repositoriesByProcessName.remove(processName);
		CacheManager.getInstance().getCache("DefaultProcessDefinitionCache").remove(processName);
	}

    /**
     * Resets only the definition side: live processes, runtimes, caches, pools and summaries are
     * kept.
     */
    public void clearRepositories()
    {
		repositories.clear();
		repositoriesByProcessName.clear();
		processListenerDefs.clear();
		globalProcessListenerDefs.clear();
    }
    
    /**
     * Empties every table, including the static pool map. The listener-enabled flag keeps its
     * current value.
     */
    public void clear()
    {
		repositories.clear();
		repositoriesByProcessName.clear();
		processes.clear();
		processRuntimes.clear();
		processRuntimesCache.clear();
		invalidEvents.clear();
		processPools.clear();
		processRuntimeSummaries.clear();
		processListenerDefs.clear();
		globalProcessListenerDefs.clear();
    }
    
    /**
     * Never returns null. A name that is not indexed, or that its repository cannot resolve,
     * causes an IllegalArgumentException.
     */
    public ProcessDefinition getProcessDefinition(String processName)
    {
 		ProcessDefinitionRepository repo = repositoriesByProcessName.get(processName);
   		if (repo == null)
    		throw new IllegalArgumentException("ProcessRepository not found:" + processName);

      	ProcessDefinition processDef = repo.getProcessDefinition(processName);
       	if (processDef == null)
      		throw new IllegalArgumentException("Process not found:" + processName);
       		
    	return processDef;
    }
    
    /**
     * Names come from the class-path repository's static list, not from the loaded-repository
     * index.
     */
    public Collection<String> getProcessNames()
    {
    	return ClassPathProcessDefinitionRepository.getAllProcessNames();
    }
    
	
    /**
     * Returns null for a null argument, an unknown process name or an unknown instance id.
     */
    public com.bt.platform.services.process.Process getProcess(String processName, String processInstanceId)
    {
    	if (processName == null || processInstanceId == null)
    		return null;
    	
    	Map<String, com.bt.platform.services.process.Process> processesByName = processes.get(processName);
    	if (processesByName != null)
    		return processesByName.get(processInstanceId);
    		
    	return null;
    }

    /**
     * Returns a live view of the concurrent map, so later creations and removals show through it.
     * The result is null if no instance of that name was ever created.
     */
    public Collection<com.bt.platform.services.process.Process> getProcesses(String processName)
    {
    	if (processName == null)
    		return null;
    	
    	Map<String, com.bt.platform.services.process.Process> processesByName = processes.get(processName);
    	if (processesByName != null)
    		return processesByName.values();
    		
    	return null;
    }

    /**
     * Live key-set view of the instance ids for this name, or null if none was ever registered.
     */
    public Set<String> getProcessInstances(String processName)
    {
    	if (processName == null)
    		return null;
    	
    	Map<String, com.bt.platform.services.process.Process> processesByName = processes.get(processName);
    	if (processesByName != null)
    		return processesByName.keySet();
    		
    	return null;
    }

    /**
     * Gets or creates the instance for the event. On a miss the event's own instance id, which may
     * be null, is passed on. createProcess returns null for a clustered definition whose event
     * cannot start a process.
     */
    com.bt.platform.services.process.Process getProcess(Event event) throws ProcessInstantiationException, IllegalStateTransitionException
    {
   		String processInstanceId = event.getProcessInstanceId();
    	String processName = event.getProcessName();
    	
    	com.bt.platform.services.process.Process process = getProcess(processName, processInstanceId);
		if (process == null)
		{
			process = createProcess(processName, processInstanceId, event);
		}
    	return process;
    }

    /**
     * Decides whether to create an instance. A long-running definition always gets a fresh
     * in-memory instance, whose saved state hydrateProcess can restore. Otherwise the event must
     * be a creating event. When no instance is created, a clustered definition returns null and a
     * non-clustered one throws IllegalStateTransitionException.
     */
    @SuppressWarnings("unchecked")
	com.bt.platform.services.process.Process createProcess(String processName, String processInstanceId, Event event)
    		throws ProcessInstantiationException, IllegalStateTransitionException
    {
    	ProcessC process = null;
    	ProcessDefinition processDef = getProcessDefinition(processName);
    	if (processDef != null)
    	{
        	boolean createNewProcess = false;
    		
    		if (processDef.getLifeCycleDefinition().isLongRunning())
    		{
    			createNewProcess = true;
    		}
    		else
    		{
    			createNewProcess = shouldCreateProcess(processDef, event);
    		}
    		
    		if (createNewProcess)
    		{
	    		ProcessObjectPool<ProcessC> processObjPool = processPools.get(processName);
	    		// The pool is compared by object identity, so a definition object replaced by
	    		// reload no longer matches and gets its own pool.
	    		if (processObjPool == null || processObjPool.processDefinition != processDef)
	    		{
	    			// Double-checked creation: the pool is created and stored under the lock of
	    			// processPools. Later lookups take the fast path without
	    			// locking. A reloaded definition gets a new pool.
	    			synchronized (processPools)
	    			{
	    				processObjPool = processPools.get(processName);
	    				if (processObjPool == null || processObjPool.processDefinition != processDef)
	    				{
	    					int poolSize = processDef.getLifeCycleDefinition().getFreePoolSize();
	   						boolean blocking = processDef.getLifeCycleDefinition().isBlockingPool();
	    					processObjPool = new ProcessObjectPool<ProcessC>(processDef, poolSize, blocking);
	    					processPools.put(processName, processObjPool);
	    				}
					}
	    		}
	    		
	    		// A null from the pool is turned into ProcessInstantiationException; init then
	    		// resets the borrowed instance before it is configured.
	    		process = processObjPool.acquire();
				if (process == null)
				{
					throw new ProcessInstantiationException("sys.process.createfailed", "Unable to create process instance: " + processName);
				}
				process.init();
				
				// The listener check is worked out once per instance and stored on it.
				process.isListenerDefined = ProcessManager.getInstance().isProcessListenerDefined(processDef);
	    		
	    		// A caller-supplied id is kept as given. Otherwise the id becomes the process
	    		// name, a dash and the next cluster-wide id; for example, process "Order" and id
	    		// 1001 give "Order-1001".
	    		if (processInstanceId != null)
		    	{
		    		process.setProcessInstanceId(processInstanceId);
		    	}
		    	else
		    	{
		    		String generatedProcessInstanceId = generateProcessInstanceId(process.getProcessDefinition().getProcessName());
		    		process.setProcessInstanceId(generatedProcessInstanceId);
		    	}
		    	
		    	//Set Parent process info
		    	if (event instanceof ChildProcessStartEvent)
		    	{
		    		String parentProcessName = ((ChildProcessStartEvent)event).getParentProcessName();
		    		String parentProcessInstanceId = ((ChildProcessStartEvent)event).getParentProcessInstanceId();
		    		process.setParentProcess(parentProcessName, parentProcessInstanceId);
		    	}

				// Registering under the instance id lets getProcess find it. An existing entry
				// with the same id is replaced.
				Map<String, com.bt.platform.services.process.Process> processesByName = processes.get(processName);
				if (processesByName == null)
				{
			    	synchronized(processes)
			    	{
			    		processesByName = processes.get(processName);
			    		if (processesByName == null)
			    		{
			    			processesByName = new ConcurrentHashMap<String, com.bt.platform.services.process.Process>();
							processes.put(processName, processesByName);
			    		}
			    	}
				}
				processesByName.put(process.getProcessInstanceId(), process);
		    	
		    	// Only clustered, short-lived instances are advertised to the cluster. If
		    	// advertising fails, the shared life-cycle definition is switched to
		    	// non-clustered, so later instances of this definition are not advertised or
		    	// retracted.
		    	if (processDef.getLifeCycleDefinition().isClustered() && !processDef.getLifeCycleDefinition().isLongRunning())
		    	{
		    		ClusterInterface clusterClient = ClusterInterfaceFactory.getInstance().getDefaultClusterInterface();
					try
					{
						clusterClient.advertise(process);
					}
					catch (Exception e)
					{
						logger.warn("Unable to bind process. Process will not be available to other nodes of the cluster.Disabling cluster support", e);
						((ProcessLifeCycleDefinitionC)process.getProcessDefinition().getLifeCycleDefinition()).setClustered(false);
					}
		    	}
    		}
    		else
    		{
    			// A non-creating event on a non-clustered definition is rejected. On a clustered
    			// definition the method returns null without an exception.
    			if (!processDef.getLifeCycleDefinition().isClustered())
    			{
		      		throw new IllegalStateTransitionException("sys.process.illegalevent", null, "Illegal Event passed :" + event);
    			}
    		}
    	}
    	else
    	{
    		throw new ProcessInstantiationException("sys.process.invalidprocessname", "Invalid process name: " + processName);
    	}
    	
	  	return process;
    }
    
	/**
	 * Looks up the pool by process name, which relies on createProcess having built a pool for
	 * that name.
	 */
	void releaseProcess(com.bt.platform.services.process.Process process)
	{
		String processName = process.getProcessDefinition().getProcessName();
		ProcessObjectPool<ProcessC> processObjPool = processPools.get(processName);
		// an instance of a definition reloaded since it started does not go back to the new pool
		if (processObjPool.processDefinition == process.getProcessDefinition())
		{
			// ProcessObjectPool.release resets and keeps the instance only when pooling is enabled
			// for that pool.
			processObjPool.release((ProcessC)process);
		}
	}
    
    /**
     * Checks memory first. If the instance is not loaded here, it queries the store by instance id
     * alone; the process name plays no part in the query. A ServiceException becomes a
     * RuntimeException, and the persistence session is closed either way.
     */
    public boolean isProcessRunning(String processName, String processInstanceId)
    {
    	Map<String, com.bt.platform.services.process.Process> processesByName = processes.get(processName);
    	com.bt.platform.services.process.Process process = processInstanceId != null && processesByName != null ? processesByName.get(processInstanceId) : null;
    	
		boolean isProcessRunning = false;
		if (process != null)
		{
			isProcessRunning = process.isRunning();
		}
		else
		{
			try
			{
				ProcessRuntime runtime = fetchProcess(processInstanceId, false);
				if (runtime != null)
				{
					isProcessRunning = runtime.isAlive();
				} 
			}
			catch (ServiceException e)
			{
				logger.error("Unable to fetch process with processInstanceId:" + processInstanceId, e);
				throw new RuntimeException("Unable to fetch process with processInstanceId:" + processInstanceId, e);
			}
			finally
			{
				try
				{
					persistenceService.close();
				}
				catch (Exception e)
				{
					logger.error("Exception in closing persistence service", e);
				}
			}
		}
		return isProcessRunning;
    }
    
    /**
     * Restores a process from its runtime: the suspend flag, the parent, milestone timing and the
     * current state from the last transition. With isTransacted, the transaction starts after the
     * runtime is loaded and stays open on success. dehydrateProcess with the same flag then
     * commits it. On any failure it rolls back, closes the session quietly and rethrows the two
     * checked types, wrapping the rest.
     */
    void hydrateProcess(com.bt.platform.services.process.Process process, boolean isTransacted) throws FinderException, ProcessInstantiationException
    {
		try
		{
	    	ProcessRuntime runtime = getProcessRuntime(process, isTransacted);
	    	if (isTransacted)
		    {
	    		TransactionManager.getInstance().startTransaction("Required");
		    }
			// A null runtime comes from a non-creating event that found no stored record. In that
			// case nothing is restored, and the process keeps the state that init gave it.
			if (runtime != null && runtime.isAlive())
			{
				if (runtime.isSuspended())
				{
					((ProcessC)process).suspendProcess();
				}
				ProcessRuntime parent = runtime.getParentProcess();
				if (parent != null)
				{
					((ProcessC)process).setParentProcess(parent.getProcessName(), parent.getProcessInstanceId());
				}
				//Hydrate the process milestone
				MilestoneC processMilestone = (MilestoneC)process.getMilestone();
				// Durations and start date are copied so that milestone timing carries on across
				// invocations instead of restarting.
				if (processMilestone != null && runtime.getMilestone() != null)
				{
					processMilestone.setMilestoneDuration(runtime.getMilestone().getBusinessDuration());
					processMilestone.setSuspendDuration(runtime.getMilestone().getSuspendDuration());
					processMilestone.setStartTime(runtime.getMilestone().getStartDate());
				}
				StateTransitionRuntime lastStateTransition = runtime.getLastStateTransition();
				// A RestartEvent skips state restoration and leaves the current state null, as
				// does a runtime without any transition.
				if (lastStateTransition != null && !(process.getCurrentEvent() instanceof RestartEvent))
				{
					StateModel stateModel = runtime.getStateModel();
					//Reload the state milestone runtimes
					if (processMilestone != null)
					{
						processMilestone.loadMonitoredMilestones(process);
					}
					
					String toState = lastStateTransition.getToState();
					String fromState = lastStateTransition.getFromState();
					// The from-state is made current first; the to-state node set at the end of
					// this block replaces it.
					if (fromState != null)
					{
						State fromStateNode = (State)process.getProcessNode(fromState);
						((ProcessC)process).setCurrentState(fromStateNode);
					}
					// A transition stored without a target state is read as staying in its
					// from-state.
					if (toState == null)
					{
						toState = fromState;
					}
					State state = (State)process.getProcessNode(toState);
					((StateC)state).setSubState(lastStateTransition.getSubState());
					MilestoneC stateMilestone = (MilestoneC)state.getMilestone();
					if (stateMilestone != null)
					{
						StateTransitionRuntime lastStRuntime = runtime.getLastStateTransition();
						//Set the appropriate start date on the state milestone
						MilestoneRuntime lastStMilestoneRt = lastStRuntime.getMilestone();
						if (lastStMilestoneRt != null)
						{
							Calendar nextStartDate = null;
							// The stored milestone belongs to the state that was left. For A to B,
							// state A has ended, so B's milestone starts at A's end date. For A to
							// A, the state is still in progress, so its own start date is kept.
							// This check calls equals on the from-state, so it expects that state
							// to be set.
							if (lastStRuntime.getToState() != null && !lastStRuntime.getFromState().equals(lastStRuntime.getToState()))
							{
								//state has already finished
								nextStartDate = lastStMilestoneRt.getEndDate();
							}
							else
							{
								//state is in progress
								nextStartDate = lastStMilestoneRt.getStartDate();
							}
							if (nextStartDate != null)
							{
								stateMilestone.setStartTime(nextStartDate);
							}
						}
						// Monitored milestones are loaded after the start time is set, so they see
						// the restored start.
						stateMilestone.loadMonitoredMilestones(process);
					}
					((StateC)state).setModel(stateModel);
					((ProcessC)process).setCurrentState(state);
				}
				else
				{
					((ProcessC)process).setCurrentState(null);
				}
			}
		}
		catch (Throwable e)
	    {
    		// The transaction is ended only when this method started it; closing the session here
    		// ignores its own errors.
    		if (isTransacted)
    		{
    			TransactionManager.getInstance().endTransaction(false);
    		}
			try
			{
				persistenceService.close();
			}
			catch (Exception e1)
			{
			}

			if (e instanceof FinderException)
			{
				throw (FinderException)e;
			}
			if (e instanceof ProcessInstantiationException)
			{
				throw (ProcessInstantiationException)e;
			}
			throw new RuntimeException(e);
	    }
    }

    /**
     * Looks up the runtime in the per-name cache, creating the cache on first use. It goes to the
     * store when the entry is missing, or when it is flagged and found stale. A dead runtime
     * raises ProcessNotAliveException unless a RestartEvent brings it back to life. A missing
     * record is created only for a creating event; otherwise the method returns null after a
     * warning. The result is also placed in the live runtime map.
     */
    private ProcessRuntime getProcessRuntime(com.bt.platform.services.process.Process process, boolean isTransacted)
    										throws FinderException, ProcessInstantiationException
    {
    	String processInstanceId = process.getProcessInstanceId();
    	String processName = process.getProcessDefinition().getProcessName();
    	ProcessRuntimeC runtime = null;
    	Cache processRuntimeByProcessNameCache = processRuntimesCache.get(processName);
    	if (processRuntimeByProcessNameCache == null)
    	{
    		synchronized (processRuntimesCache)
    		{
    			processRuntimeByProcessNameCache = processRuntimesCache.get(processName);
    			if (processRuntimeByProcessNameCache == null)
    			{
    				// The cache is per process name; the instance id passed along plays no part in
    				// building it.
    				processRuntimeByProcessNameCache = createProcessRuntimeCache(processName, processInstanceId);
    				processRuntimesCache.put(processName, processRuntimeByProcessNameCache);
    			}
    		}
    	}   		
    	runtime = (ProcessRuntimeC)processRuntimeByProcessNameCache.get(processInstanceId);
		boolean isFetched = false;
    	// isStale is checked only after notifyNextEvent has flagged the entry, so a cached runtime
    	// is normally reused without going to the store.
    	if (runtime == null || (runtime.isStaleCheckRequired() && runtime.isStale(persistenceService)))
    	{
    		runtime = fetchProcess(processInstanceId, true);
    		isFetched = true;
    	}
		if (runtime != null)
		{
			// The flag is cleared once the runtime is confirmed current, so the next call uses the
			// cache again.
			runtime.setStaleCheckRequired(false);
			if (!runtime.isAlive())
			{
				if (!(process.getCurrentEvent() instanceof RestartEvent))
				{
					logger.error("Illegal Event passed. Process not alive");
					throw new ProcessNotAliveException("", "Process not alive");
				}
				else
				{
					// Only the in-memory flag is set here; the runtime is cached and used from
					// then on as alive.
					runtime.setAlive(true);	
				}
			}
			else
			{
				if (logger.isDebugEnabled())
				{
					logger.debug("Hydrating process with process instance id: " + processInstanceId);
				}				
			}
		}
		else
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("No process found in the persistence store for process instance id: " + processInstanceId);
			}
			// No stored record and no creating event: the method returns null, so hydrateProcess
			// restores nothing.
			if (!shouldCreateProcess(process.getProcessDefinition(), ((ProcessC)process).getCurrentEvent()))
			{
				logger.warn("Illegal Event passed. No process found");
			}
			else
			{
				runtime = createProcessRuntime(process,isTransacted);
				isFetched = true;
			}
		}
		if (runtime != null)
		{
			// Only runtimes fetched or created in this call are put into the cache; a cache hit is
			// already there.
			if (isFetched)
				processRuntimeByProcessNameCache.put(processInstanceId, runtime);
		
			Map<String, ProcessRuntime> processRuntimeByProcessName = processRuntimes.get(processName);
			if (processRuntimeByProcessName == null)
			{
				synchronized (processRuntimes)
				{
					processRuntimeByProcessName = processRuntimes.get(processName);
	    			if (processRuntimeByProcessName == null)
	    			{
	    				processRuntimeByProcessName = new ConcurrentHashMap<String, ProcessRuntime>();
	    				processRuntimes.put(processName, processRuntimeByProcessName);
	    			}
				}
			}
			processRuntimeByProcessName.put(processInstanceId, runtime);
		}
		return runtime;
    }

	/**
	 * Builds and stores a new runtime whose milestone starts now; the same Calendar object serves
	 * as both start date and last-modified time. The parent is linked before createEntity, and a
	 * failure to store becomes ProcessInstantiationException.
	 */
	private ProcessRuntimeC createProcessRuntime(com.bt.platform.services.process.Process process, boolean isTransacted) throws ProcessInstantiationException
	{
		ProcessRuntimeC runtime = new ProcessRuntimeC();
		runtime.setProcessName(process.getProcessDefinition().getProcessName());
		runtime.setProcessInstanceId(process.getProcessInstanceId());
		MilestoneRuntimeC milestoneRuntime = new MilestoneRuntimeC();
		Calendar cal = Calendar.getInstance();
		milestoneRuntime.setStartDate(cal);
		runtime.setMilestone(milestoneRuntime);
		runtime.setLastModifiedTimestamp(cal);
	    	
		String parentProcessInstanceId = process.getParentProcessInstanceId();
		String parentProcessName = process.getParentProcessName();
		// A parent is linked only when there is one and its definition is long running (only then
		// is it stored). The parent runtime is looked up in the live map, then in the cache, and
		// last by its stored object id.
		if (parentProcessInstanceId != null && getProcessDefinition(parentProcessName).getLifeCycleDefinition().isLongRunning())
		{
			ProcessRuntime hydratedParent = null;
			Map<String, ProcessRuntime> processRuntimesByProcessName = processRuntimes.get(parentProcessName);
	    	if (processRuntimesByProcessName != null)
	    	{
	    		hydratedParent = processRuntimesByProcessName.get(parentProcessInstanceId);
	    	}
			if (hydratedParent == null)
			{
				Cache processRuntimesCacheByProcessName = processRuntimesCache.get(parentProcessName);
				if (processRuntimesCacheByProcessName != null)
				{
					hydratedParent = (ProcessRuntime) processRuntimesCacheByProcessName.get(parentProcessInstanceId);
				}
			}
			if (hydratedParent == null)
			{
				try
				{
					// fetchParentProcessId returns 0 when there is no stored parent. The
					// RuntimeException thrown for that case is caught below and rethrown as
					// ProcessInstantiationException.
					long id = fetchParentProcessId(parentProcessInstanceId);
					if (id > 0)
					{
						// A stub with only the object id, instance id and name set stands for the
						// parent, instead of loading its full record.
						hydratedParent = new ProcessRuntimeC(); 
						hydratedParent.setObjectId(id);
						((ProcessRuntimeC)hydratedParent).setProcessInstanceId(parentProcessInstanceId);
						((ProcessRuntimeC)hydratedParent).setProcessName(process.getParentProcessName());
					}
					else
					{
						throw new RuntimeException("No parent found in the persistence store for parent process:" + parentProcessInstanceId);
					}
				}
				catch (Exception e)
				{
					logger.error("Error in hydating the process with process instance Id:" + process.getProcessInstanceId(), e);
					throw new ProcessInstantiationException(e, "Error in hydrating the process");
				}
			}
			if (hydratedParent != null)
			{
				runtime.setParentProcess(hydratedParent);
			}
		}
		
		try
		{
			persistenceService.createEntity(runtime);	
		}
		catch (Exception e)
		{
			logger.error("Error in hydating the process with process instance Id:" + process.getProcessInstanceId(), e);
			throw new ProcessInstantiationException(e, "Error in hydrating the process");
		}
		return runtime;
	}

	/**
	 * A null event and any NotificationEvent always create a process. Any other event must be
	 * accepted by the start node; a definition without a start node raises a RuntimeException.
	 */
	private boolean shouldCreateProcess(ProcessDefinition processDef, Event event)
	{
		if (event == null || event instanceof NotificationEvent)
		{
			return true;
		}
		StateNodeDefinitionC stateNodeDef = processDef.getStartNodeDefinition();
		if (stateNodeDef == null)
		{
    		throw new RuntimeException("Invalid process configuration");
    	}
    	else
    	{
        	//Check if process creating event
	    	return stateNodeDef.isValidEvent(event.getEventName());
    	}
	}

	/**
	 * Does nothing when the instance is not loaded in memory.
	 */
	void dehydrateProcess(String processName, String processInstanceId, boolean isTransacted) throws ProcessExecutionException
    {
    	Map<String, com.bt.platform.services.process.Process> processesByName = processes.get(processName);
    	if (processesByName != null)
    	{
        	com.bt.platform.services.process.Process process = processesByName.get(processInstanceId);
    		if (process != null)
    		{
    			dehydrateProcess(process, isTransacted);
    		}
    	}
    }

	/**
	 * Builds what needs writing from the runtime registered by getProcessRuntime. Every dispatched
	 * event gives a state-changing transition record, and a self-transition gets one only when
	 * that history is kept. Model entries are included only if dirty. Database work happens only
	 * when the dirty entries, the state change or the milestone show a change. A transaction is
	 * started unless the caller already holds one, and endTransaction(true) commits either way.
	 */
	void dehydrateProcess(com.bt.platform.services.process.Process process, boolean isTransacted) throws ProcessExecutionException
    {
    	String processName = process.getProcessDefinition().getProcessName();
     	Map<String, ProcessRuntime> processRuntimeByProcessName = processRuntimes.get(processName);
		ProcessRuntimeC runtime = (ProcessRuntimeC)processRuntimeByProcessName.get(process.getProcessInstanceId());
		
		String fromState = null;
		String toState = null;
		
		StateTransitionRuntimeC lastStateTransition = (StateTransitionRuntimeC)runtime.getLastStateTransition();
    	if (lastStateTransition != null && !(process.getCurrentEvent() instanceof RestartEvent))
		{
    		// The state reached last becomes the new from-state; for example, a last transition
    		// from A to B gives B.
    		fromState = lastStateTransition.getToState();
    		if (fromState == null)
    		{
    			fromState = lastStateTransition.getFromState();
    		}
			((MilestoneRuntimeC)runtime.getMilestone()).update(process.getMilestone(), false);
		}
    	else
    	{
			((MilestoneRuntimeC)runtime.getMilestone()).update(process.getMilestone(), true);
    	}

    	// With no history, the transition starts from the start node's name.
    	if (fromState == null)
    	{
			String startNode = process.getStartNode().getName();
			fromState = startNode;
    	}
		
		Event lastEventDispatched = ((ProcessC)process).getCurrentEvent();
		EventRuntime eventRuntime = null;
		State state = process.getCurrentState();
		boolean deleteEvent = false;
		StateTransitionRuntimeC stateTransition = null;
		if (lastEventDispatched != null)
		{
			eventRuntime = new EventRuntimeC(lastEventDispatched, false);
			// A positive object id means the event already has a stored record; that record is
			// removed once the write succeeds.
			if (eventRuntime.getObjectId() > 0)
			{
				deleteEvent = true;
			}
			
			// Reaching an end state marks the runtime dead, so getProcessRuntime later rejects any
			// non-restart event for it.
			if (state.isEndState())
			{
				runtime.setAlive(false);
			}
			
			State prevState = (State)process.getProcessNode(fromState);
			// An event that leaves the state unchanged, for example B to B, is recorded only when
			// self-transition history is persisted.
			if (!lastEventDispatched.isStateChanged())
			{
				toState = fromState;
    			boolean persistSelfTransitionHistory = process.getProcessDefinition().getLifeCycleDefinition().isPersistSelfTransitionHistory();
    			if (persistSelfTransitionHistory)
    			{
    				stateTransition = new StateTransitionRuntimeC(fromState, toState, state.getSubState(), eventRuntime, runtime);
    			}
			}
			else
			{
				toState = state.getName();
				stateTransition = new StateTransitionRuntimeC(fromState, toState, state.getSubState(), eventRuntime, runtime);
			}
			if (stateTransition != null)
			{
    			boolean persistStateTransitionHistory = process.getProcessDefinition().getLifeCycleDefinition().isPersistStateTransitionHistory();
    			// Without state-transition history, the new record takes the previous record's
    			// object id, so importEntity overwrites a single row. For example, if the last row
    			// had id 17, the new transition also gets 17. With history kept, every transition
    			// gets a row of its own.
    			if (!persistStateTransitionHistory && lastStateTransition != null)
    			{
    				stateTransition.setObjectId(lastStateTransition.getObjectId());
    			}
				// The milestone of the state being left is attached to the transition;
				// hydrateProcess later reads its start and end dates.
				Milestone prevStateMilestone = prevState.getMilestone();
				if (prevStateMilestone != null)
				{
					stateTransition.setMilestone(new MilestoneRuntimeC(prevStateMilestone));
				}
			}
			runtime.setModifiedLastStateTransition(stateTransition);
		}
		StateModel model = state.getModel();
		Collection<ModelEntry> modelEntries = null;
		
		// Model entries are cleared and the dirty ones recomputed, so only entries changed in this
		// invocation are written.
		runtime.clearModelEntries();
    	if (model != null)
    	{
    		modelEntries = ((StateModelC)model).getDirtyModelEntries(runtime);
    	}

    	try
		{
	    	boolean isProcessInstanceModified = modelEntries != null || lastEventDispatched.isStateChanged() || ((MilestoneRuntimeC)runtime.getMilestone()).isModified();
	    	if (isProcessInstanceModified)
	    	{
		    	Calendar lastModifiedTimestamp = Calendar.getInstance();
				runtime.setLastModifiedTimestamp(lastModifiedTimestamp);
	    		if (!isTransacted)
			    {
		    		TransactionManager.getInstance().startTransaction("Required");
			    }
	    		// A runtime that already has a row gets its transition and model entries imported
	    		// and then an update query. A new runtime is created as a whole.
	    		if (runtime.getObjectId() > 0)
	    		{
	    			if (stateTransition != null)
	    			{
	    				persistenceService.importEntity(stateTransition);
	    			}
	    			if (modelEntries != null)
	    			{
	    				persistenceService.importEntities(modelEntries);
	    			}
		    		Query updateQuery = runtime.getUpdateQuery();
					persistenceService.executeUpdate(updateQuery);
	    		}
	    		else
	    		{
		    		persistenceService.createEntity(runtime);
	    		}
		    	// A failure to delete the stored event is only a warning, so the commit still goes
		    	// ahead.
		    	if (deleteEvent)
		    	{
					try
					{
						persistenceService.removeEntity(eventRuntime);
					}
					catch (Exception e)
					{
						logger.warn("Unable to delete failed event", e);
					}				    		
		    	}
	    		TransactionManager.getInstance().endTransaction(true);
	    	}
		}
		catch (Exception e)
		{
			logger.error("Error in hydating the process with process instance Id:" + process.getProcessInstanceId(), e);
			// Any failure rolls back and is rethrown as ProcessExecutionException; the session is
			// closed in every case.
			TransactionManager.getInstance().endTransaction(false);
			throw new ProcessExecutionException(e, "Error in hydrating the process");
		}
		finally
		{
			try
			{
				persistenceService.close();
			}
			catch (ServiceException e)
			{
				logger.error("Exception in closing persistence service", e);
			}
		}
		
    }

    /**
     * Null processes are ignored.
     */
    void destroyProcess(com.bt.platform.services.process.Process process)
    {
    	if (process != null)
    	{
    		destroyProcess(process.getProcessDefinition().getProcessName(), process.getProcessInstanceId());
    	}
    }

    /**
     * Removing from the live map makes a second call for the same id do nothing further. For
     * long-running instances, the runtime is also evicted from the live map and the cache, so the
     * next invocation reloads it from the store. Clustered short-lived instances are retracted,
     * and a retract failure is only logged.
     */
    void destroyProcess(String processName, String processInstanceId)
    {
    	if (logger.isInfoEnabled())
    	{
    		logger.info("Destroying process :" + processInstanceId);
    	}
    	Map<String, com.bt.platform.services.process.Process> processesByName = processes.get(processName);
    	com.bt.platform.services.process.Process process = processesByName.remove(processInstanceId);
    	if (process != null && process.getProcessDefinition().getLifeCycleDefinition().isLongRunning())
    	{
    		//Evict the processRuntime
    		Map<String, ProcessRuntime> processRuntimesByProcessName = processRuntimes.get(processName);
   			processRuntimesByProcessName.remove(processInstanceId);
   			Cache processRuntimesByProcessNameCache = processRuntimesCache.get(processName);
   			processRuntimesByProcessNameCache.remove(processInstanceId);
    	}
		if (process != null && process.getProcessDefinition().getLifeCycleDefinition().isClustered() && !process.getProcessDefinition().getLifeCycleDefinition().isLongRunning())
    	{
    		ClusterInterface clusterClient = ClusterInterfaceFactory.getInstance().getDefaultClusterInterface();
			try
			{
				clusterClient.retract(process);
			}
			catch (Exception e)
			{
				logger.warn("Unable to unbind process", e);
			}
    	}
    }

    /**
     * For long-running definitions, the in-memory queue is refilled from the store when it is
     * empty, taking up to ten stored invalid events. These are filtered by definedEvents and put
     * in creation order, and the head is returned without removing it. For short-lived
     * definitions, the head is returned, or the first queued event whose name is in definedEvents.
     * Its queue position is put in "_EventRuntimeId" for removeInvalidEvent. For example, with
     * queue X, Y, Z and definedEvents {Z}, it returns Z with position 2.
     */
    Event getInvalidEvent(String processName, String processInstanceId, Set<String> definedEvents)
    {
    	ProcessDefinition processDef = getProcessDefinition(processName);
    	
    	Map<String, LinkedList<Event>> invalidEventsByProcessName = invalidEvents.get(processDef.getProcessName());
    	if (processDef.getLifeCycleDefinition().isLongRunning())
		{
    		LinkedList<Event> invalidEventQueue = invalidEventsByProcessName != null ? invalidEventsByProcessName.get(processInstanceId) : null;
    		// The store is queried only when the cached queue is missing or empty.
    		if (invalidEventQueue == null || invalidEventQueue.size() <= 0)
    		{
    			List<EventRuntime> eventRuntimes = fetchInvalidEvent(processInstanceId, definedEvents);
    			if (eventRuntimes != null && eventRuntimes.size() > 0)
    			{
    				invalidEventQueue = new LinkedList<Event>();
    				for (int i=0; i<eventRuntimes.size(); i++)
    				{
    					invalidEventQueue.add(eventRuntimes.get(i).toEvent());
    				}
    				invalidEventsByProcessName = getInvalidEventsForProcessDefinition(processName); 
    				invalidEventsByProcessName.put(processInstanceId, invalidEventQueue);    				
    			}
    			else
    			{
    				invalidEventQueue = null;
    			}
    		}
    		if (invalidEventQueue != null)
			{
				// peek leaves the event queued; removeInvalidEvent later takes it off on success.
				return invalidEventQueue.peek();
			}
		}
    	else
    	{
    		if (invalidEventsByProcessName != null)
    		{
        		LinkedList<Event> invalidEventQueue = invalidEventsByProcessName.get(processInstanceId);
        		if (invalidEventQueue != null)
        		{
    				if (definedEvents == null)
    				{
    					Event e = invalidEventQueue.peek();
   						if (e != null)
   						{
   							e.addAttribute("_EventRuntimeId", 0);
   						}
						return e;
    				}
    				else
    				{
	    				int len = invalidEventQueue.size();
	    				for (int i=0; i<len; i++)
	    				{
	    					Event e = invalidEventQueue.get(i);    					
	    					String eventName = e.getEventName();
	    					if (definedEvents.contains(eventName))
	    					{
	    						e.addAttribute("_EventRuntimeId", i);
	    						return e;
	    					}
	    				}
	    				return null;
    				}
        		}
    		}
    	}
    	return null;
    }
    
    /**
     * Queues an event only if it allows resubmission and some non-start state node accepts its
     * name. Long-running definitions persist it, unless its status is already "I", the status that
     * fetchInvalidEvent selects. Short-lived definitions append it to the in-memory queue for its
     * instance.
     */
    void addInvalidEvent(Event event)
    {
    	if (event.isAllowResubmission())
    	{
    		ProcessDefinition processDef = getProcessDefinition(event.getProcessName());
    		String processInstanceId = event.getProcessInstanceId();
			List<NodeDefinition> nodeDefs = processDef.getNodeDefinitions();
			boolean isValidEvent = false;
			for (int i=0; i<nodeDefs.size(); i++)
			{
				NodeDefinition nodeDef = nodeDefs.get(i);
				if (nodeDef instanceof StateNodeDefinitionC)
				{
					// Start-state nodes are skipped, so an event that can only create a process is
					// never queued.
					if (!(nodeDef instanceof StartStateNodeDefinitionC))
					{
						if (((StateNodeDefinitionC)nodeDef).isValidEvent(event.getEventName()))
						{
							isValidEvent = true;
							break;
						}
					}
				}
			}
			if (isValidEvent)
			{
		    	if (logger.isDebugEnabled())
		    	{
		    		logger.debug("Adding to invalid event queue: " + event);
		    	}
		    	if (processDef.getLifeCycleDefinition().isLongRunning())
				{
    				String prevStatus = (String)event.getAttribute("_EventRuntimeStatus");
    				if (prevStatus != null && prevStatus.equals("I"))
    				{
    					return;
    				}
    				persistEvent(event);
				}
		    	else
		    	{
		    		Map<String, LinkedList<Event>> invalidEventsByProcessName = getInvalidEventsForProcessDefinition(processDef.getProcessName());
		    		LinkedList<Event> invalidEventQueue = invalidEventsByProcessName.get(processInstanceId);
		        	if (invalidEventQueue == null)
		    		{
		           		invalidEventQueue = new LinkedList<Event>();
		        		invalidEventsByProcessName.put(event.getProcessInstanceId(), invalidEventQueue);
		    		}
		    		invalidEventQueue.add(event);
		    	}
			}
			else
			{
				logger.warn("Event not defined, ignoring : " + event);
			}
		}
		else
		{
			logger.warn("Invalid event, ignoring : " + event);
		}
    }

	/**
	 * Returns the per-process queue map and creates it under the outer map's lock if it is
	 * missing.
	 */
	private Map<String, LinkedList<Event>> getInvalidEventsForProcessDefinition(String processName) {
		Map<String, LinkedList<Event>> invalidEventsByProcessName = invalidEvents.get(processName);
		if (invalidEventsByProcessName == null)
		{
	    	synchronized(invalidEvents)
	    	{
	    		invalidEventsByProcessName = invalidEvents.get(processName);
	    		if (invalidEventsByProcessName == null)
	    		{
	    			invalidEventsByProcessName = new ConcurrentHashMap<String, LinkedList<Event>>();
	    			invalidEvents.put(processName, invalidEventsByProcessName);
	    		}
	    	}
		}
		return invalidEventsByProcessName;
	}

    /**
     * When the process has finished, the instance's whole queue is dropped. For long-running
     * definitions, all stored events of the instance are also deleted if the execution bean asks
     * for it. Otherwise, a long-running event with status "I" takes the head off the queue on
     * success, or drops the whole queue on failure so the next getInvalidEvent refills it from the
     * store. A short-lived event is removed at the position held in "_EventRuntimeId".
     */
    void removeInvalidEvent(Event event, boolean isProcessFinished)
    {
    	ProcessDefinition processDef = getProcessDefinition(event.getProcessName());
    	if (isProcessFinished)
    	{
    		Map<String, LinkedList<Event>> invalidEventsByProcessName = invalidEvents.get(event.getProcessName());
    		if (invalidEventsByProcessName != null)
			{
    			invalidEventsByProcessName.remove(event.getProcessInstanceId());
			}
    		if (processDef.getLifeCycleDefinition().isLongRunning() && com.bt.platform.services.process.config.ProcessExecutionMBean.getInstance().isDeleteFailedEventsOnFinish())
			{
    			deleteFailedEvents(event.getProcessInstanceId());
			}
    	}
    	else
    	{
	    	if (processDef.getLifeCycleDefinition().isLongRunning())
			{
	    		String prevStatus = (String)event.getAttribute("_EventRuntimeStatus");
	    		if ("I".equals(prevStatus))
				{
			    	Map<String, LinkedList<Event>> invalidEventsByProcessName = invalidEvents.get(processDef.getProcessName());
					LinkedList<Event> invalidEventQueue = null; 
	    			if (invalidEventsByProcessName != null)
					{
	    				invalidEventQueue = invalidEventsByProcessName.get(event.getProcessInstanceId());
					}
	    			if (event.isSucceeded())
					{
						if (invalidEventQueue != null)
						{
							invalidEventQueue.poll();//Remove the event
							if (invalidEventQueue.size() == 0)
							{
								// An empty queue is removed so getInvalidEvent goes back to the
								// store next time.
								invalidEventsByProcessName.remove(event.getProcessInstanceId());
							}
						}
					}
					else if (invalidEventsByProcessName != null)//!event.isSucceeded()
					{
						//Remove the whole queue
						invalidEventsByProcessName.remove(event.getProcessInstanceId());
					}
				}
			}
			else
			{
		    	Map<String, LinkedList<Event>> invalidEventsByProcessName = invalidEvents.get(processDef.getProcessName());
				if (invalidEventsByProcessName != null)
				{
	    			Integer eventRuntimeId = (Integer)event.getAttribute("_EventRuntimeId");
	    			if (eventRuntimeId != null && eventRuntimeId.intValue() >= 0)
	    			{
	    				LinkedList<Event> invalidEventQueue = invalidEventsByProcessName.get(event.getProcessInstanceId());
	    				// A position outside the queue, for example 3 in a queue of three, is
	    				// ignored.
	    				if (invalidEventQueue != null && eventRuntimeId.intValue() < invalidEventQueue.size())
	    				{
	    					invalidEventQueue.remove(eventRuntimeId.intValue());
	    				}
	    			}
	    		}
			}
    	}
    }

	/**
	 * Acts only for long-running clustered definitions when there is no next event. It flags the
	 * cached runtime so the next getProcessRuntime call checks isStale before reusing it.
	 */
	void notifyNextEvent(Event nextEvent, String processName, String processInstanceId)
	{
    	ProcessDefinition processDef = getProcessDefinition(processName);
    	ProcessLifeCycleDefinition lifeCycleDef = processDef.getLifeCycleDefinition(); 
		
		boolean isClustered = lifeCycleDef.isLongRunning() && lifeCycleDef.isClustered();
		if (isClustered && nextEvent == null)
		{
			//Set stale check
			Cache processRuntimeByProcessName = processRuntimesCache.get(processName);
			if (processRuntimeByProcessName != null)
			{
				ProcessRuntimeC runtime = (ProcessRuntimeC)processRuntimeByProcessName.get(processInstanceId);
				if (runtime != null)
				{
					runtime.setStaleCheckRequired(true);
				}
			}			
		}
	}

	/**
	 * A null event is ignored, and a failed event is counted in the summary. For long-running
	 * definitions, the instance and its runtime leave the live maps but stay in the cache. An
	 * invalid or failed event then ends the transaction as isRollback decides, and the session is
	 * closed. Errors there are only logged. A failed synchronous short-lived process is destroyed.
	 */
	void exit(Event event)
    {
    	if (logger.isDebugEnabled())
    	{
    		logger.debug("Exiting process:" + event);
    	}
    	if (event == null)
    		return;
    	if (event.isFailed())
    	{
    		updateFailedProcessSummary(event.getProcessName());
    	}
    	ProcessDefinition processDef = getProcessDefinition(event.getProcessName());

    	if (processDef.getLifeCycleDefinition().isLongRunning())
    	{
    		Map<String, com.bt.platform.services.process.Process> processesByName = processes.get(event.getProcessName());
    		processesByName.remove(event.getProcessInstanceId());
    		Map<String, ProcessRuntime> processRuntimesByProcessName = processRuntimes.get(event.getProcessName());
    		if (processRuntimesByProcessName != null)
    		{
    			processRuntimesByProcessName.remove(event.getProcessInstanceId());
    		}

    		try
    		{
        		if (event.isInvalid())
        		{
        			// End transaction
        			boolean isRollback = isRollback();
        			// The argument to endTransaction is a commit flag, so a rollback decision of
        			// true passes false.
        			TransactionManager.getInstance().endTransaction(!isRollback);			
					// Close database session
					try
					{
						persistenceService.close();
					}
					catch (ServiceException e)
					{
						logger.error("Exception in closing session", e);
					}        			
        		}
        		else if (event.isFailed())
				{
					// End transaction
					boolean isRollback = isRollback();
					TransactionManager.getInstance().endTransaction(!isRollback);
					// Persist failed event
					if (processDef.getLifeCycleDefinition().isPersistFailedEvent())
					{
						// The failed event is stored after the transaction has ended, and
						// persistEvent closes the session itself.
						persistEvent(event);
					}
					// Close database session
					try
					{
						persistenceService.close();
					}
					catch (ServiceException e)
					{
						logger.error("Exception in closing session", e);
					}
				}
			}
			catch (Exception e)
			{
				logger.error("Exception in commit/rollback", e);
			}
    	}
    	else
    	{
        	if (event.isFailed() && processDef.isSynchronous())
        	{
        		destroyProcess(event.getProcessName(), event.getProcessInstanceId());
            }
    	}
    }
    
    public Map<String, Map<String, Event>> getInvalidEvents()
    {
    	if (invalidEvents.size() == 0)
    	{
    	}
    	return null;
    }
    
    /**
     * Only persistent events are stored. The new object id is written back into "_EventRuntimeId",
     * store errors are only logged, and the session is always closed.
     */
    private void persistEvent(Event event)
    {
    	if (event.isPersistent())
    	{
    		EventRuntime eventRuntime = new EventRuntimeC(event, true);
    		try
    		{
    			persistenceService.importEntity(eventRuntime);
    			event.addAttribute("_EventRuntimeId", eventRuntime.getObjectId());
    		}
    		catch (ServiceException e)
    		{
    			logger.error("unable to persist event", e);
    		}
    		finally
			{
				try
				{
					persistenceService.close();
				}
				catch (ServiceException e)
				{
					logger.error("Exception in closing persistence service", e);
				}
			}
    	}
    }
    
    String generateProcessInstanceId(String processName)
    {
    	StringBuilder sb = new StringBuilder(processName).append("-").append(idGenerator.getNextId());
		return sb.toString();
    }
 
    /**
     * For long-running definitions, the runtime is loaded from the store and its suspended flag
     * updated in a transaction of its own. The method returns the last transition's target state,
     * or null when the process is not found or the update fails. For short-lived definitions, the
     * loaded instance is suspended or resumed in memory and its current state name returned.
     */
    @SuppressWarnings("unchecked")
	String updateProcessStatus(String processName, String processInstanceId, boolean suspend)
    {
    	String currentState = null;
    	ProcessDefinitionRepository repo = repositoriesByProcessName.get(processName);
    	ProcessDefinition processDef = repo.getProcessDefinition(processName);

    	if (processDef.getLifeCycleDefinition().isLongRunning())
    	{
    		try
    		{
    			TransactionManager.getInstance().startTransaction("Required");
    			ProcessRuntime runtime = fetchProcess(processInstanceId, false);
    			if (runtime != null && runtime.isAlive())
    			{
    				StateTransitionRuntime stRuntime = runtime.getLastStateTransition();
    				if (stRuntime != null)
    				{
    					currentState = stRuntime.getToState();
    				}
    				runtime.setSuspended(suspend);
    				persistenceService.updateEntity(runtime);
    			}
    			else
    			{
    				logger.warn("No running process found in persistence store for :" + processInstanceId);
    			}
    			TransactionManager.getInstance().endTransaction(true);
    		}
    		catch (Exception e)
    		{
    			logger.error("Unable to suspend process: " + processInstanceId, e);
    			TransactionManager.getInstance().endTransaction(false);
    		}
    		finally
    		{
    			try
    			{
    				persistenceService.close();
    			}
    			catch (Exception e)
    			{
    				logger.error("Exception in closing persistence service", e);
    			}
    		}
    	}
    	else
    	{
    		Map<String, com.bt.platform.services.process.Process> processesByName = processes.get(processName);
    		if (processesByName != null)
    		{
    			com.bt.platform.services.process.Process process;
    			process = processesByName.get(processInstanceId);
    			if (process != null)
				{
					currentState = process.getCurrentState().getName();
                	if (suspend)
                	{
	                	process.suspendProcess();
	                }
                	else
                	{
	                	process.resumeProcess();                		
                	}
				}
    		}    		
    	}
    	return currentState;
    }
    
	/**
	 * Public form of the store lookup by instance id.
	 */
	public ProcessRuntime fetchProcess(String processInstanceId) throws FinderException
    {
    	return fetchProcess(processInstanceId, false);
    }

	/**
	 * Each row of the projection is an array of instance id and name and becomes one ProcessId.
	 * When there are no children the result is null, not an empty list.
	 */
	@SuppressWarnings("unchecked")
	public List<ProcessId> fetchChildProcessInstances(String parentProcessInstanceId) throws FinderException
    {
		Query query = new QueryC("select processRuntime.processInstanceId,processRuntime.processName from " + 
								 ProcessRuntimeC.class.getName() + " processRuntime where processRuntime.parentProcess.processInstanceId = :processInstanceId", "processInstanceId", parentProcessInstanceId);
	    List results = persistenceService.fetch(query);
	    if (results != null && results.size() > 0)
		{
	    	List<ProcessId> processIds = new ArrayList<ProcessId>(results.size());
	    	for (int i=0; i<results.size(); i++)
	    	{
	    		Object[] arr = (Object[])results.get(i);
	    		ProcessId processId = new ProcessId((String)arr[0],(String)arr[1]);
	    		processIds.add(processId);
	    	}
			return processIds;
		}
		return null;
    }

	/**
	 * Returns the first stored runtime with this instance id, or null if there is none.
	 */
	@SuppressWarnings("unchecked")
	private ProcessRuntimeC fetchProcess(String processInstanceId, boolean acquireLock) throws FinderException
	{
		Query query = new QueryC("from " + ProcessRuntimeC.class.getName() + " processRuntime where processInstanceId = :processInstanceId", "processInstanceId", processInstanceId);
		List results = persistenceService.fetch(query);
		if (results != null && results.size() > 0)
		{
			return (ProcessRuntimeC)results.get(0);
		}
		return null;
	}

	/**
	 * Returns 0 when no stored runtime has this id; callers treat only positive values as found.
	 */
	private long fetchParentProcessId(String parentProcessInstanceId) throws FinderException
	{
		Query query = new QueryC("select processRuntime.objectId from " + ProcessRuntimeC.class.getName() + " processRuntime where processRuntime.processInstanceId = :processInstanceId", "processInstanceId", parentProcessInstanceId);
		List<?> results = persistenceService.fetch(query);
		if (results != null && results.size() > 0)
		{
			return ((Long)results.get(0)).longValue();
		}
		return 0;
	}

	@SuppressWarnings("unchecked")
	private EventRuntime fetchEvent(String processInstanceId, Event event)
	{
		String eventName = event.getEventName();
		try
		{
			Query query = new QueryC("select objectId from " + EventRuntimeC.class.getName() + " where processInstanceId = :processInstanceId and workflowState.status = :status and eventName = :eventName");
			query.addQueryParameter("eventName", eventName);
			query.addQueryParameter("processInstanceId", processInstanceId);
			query.addQueryParameter("status", event.getStatus());
			List results = persistenceService.fetch(query);
		    if (results != null && results.size() > 0)
			{
				return new EventRuntimeC(((Long)results.get(0)).longValue());
			}
		}
		catch (FinderException e)
		{
			logger.error("FinderException in fetching Event", e);
			return null;
		}
		return null;
	}

	/**
	 * Builds a query for stored events of the instance with status "I", oldest first and capped at
	 * ten rows. A null set adds no name filter, a single name uses an equality test, and any other
	 * set, the empty one included, uses an IN list. For example, {"Approve"} gives "and eventName
	 * = :eventName". A FinderException becomes a RuntimeException.
	 */
	@SuppressWarnings("unchecked")
	private List<EventRuntime> fetchInvalidEvent(String processInstanceId, Set<String> definedEvents)
	{
		try
		{
			StringBuilder queryStr = new StringBuilder();
			queryStr.append("from ").append(EventRuntimeC.class.getName()).append(" eventRuntime where processInstanceId = :processInstanceId and workflowState.status = 'I'");
			Map<String, Object> params = new HashMap<String,Object>(2);
			params.put("processInstanceId", processInstanceId);
			if (definedEvents != null)
			{
				if (definedEvents.size() == 1 && !definedEvents.isEmpty())
				{
					queryStr.append(" and eventName = :eventName");
					params.put("eventName", definedEvents.iterator().next());
				}
				else
				{
					queryStr.append(" and eventName in (:eventName)");
					params.put("eventName", definedEvents);
				}
			}
			queryStr.append(" order by creationTimestamp");
			Query query = new QueryC(queryStr.toString(), params);
			query.setMaxRows(10);
			return persistenceService.fetch(query);
		}
		catch (FinderException e)
		{
			logger.error("FinderException in fetching invalid Event", e);
			throw new RuntimeException("FinderException in fetching invalid Event",e);
		}
	}

	/**
	 * Deletes every stored event record for the instance whatever its status; failures are only
	 * logged and the session is always closed.
	 */
	private void deleteFailedEvents(String processInstanceId)
	{
		try
		{
			Query query = new QueryC("delete from " + EventRuntimeC.class.getName() + " where processInstanceId = :processInstanceId");
			query.addQueryParameter("processInstanceId", processInstanceId);
			persistenceService.executeUpdate(query);
		}
		catch (Exception e)
		{
			logger.error("ServiceException in deleting invalid Event", e);
		}
		finally
		{
			try
			{
				persistenceService.close();
			}
			catch (Exception e)
			{
				logger.error("Exception in closing persistence service", e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void loadInvalidEvents(String processName, String processInstanceId)
	{
		String queryStr = "from " + EventRuntimeC.class.getName() + " eventRuntime where workflowState.status = 'I' and processInstanceId = :processInstanceId";
		Query query = new QueryC(queryStr, "processInstanceId", processInstanceId);

		Map<String, LinkedList<Event>> invalidEventsByProcessName = null;
		LinkedList<Event> invalidEvts = new LinkedList<Event>();
		
    	invalidEventsByProcessName = invalidEvents.get(processName);
		if (invalidEventsByProcessName == null)
		{
        	synchronized (invalidEvents)
        	{
        		invalidEventsByProcessName = invalidEvents.get(processName);
				if (invalidEventsByProcessName == null)
				{
					invalidEventsByProcessName = new ConcurrentHashMap<String, LinkedList<Event>>();
					invalidEvents.put(processName, invalidEventsByProcessName);
				}       		
        	}
		}
		invalidEventsByProcessName.put(processInstanceId, invalidEvts);
    	
		try
		{
			if (logger.isDebugEnabled())
			{
				logger.debug("Loading invalid events for process :" + processInstanceId);
			}
			List<EventRuntime> results = persistenceService.fetch(query);
			if (results != null)
			{
				for (int i=0; i<results.size(); i++)
				{
					EventRuntime eventRuntime = results.get(i);
					invalidEvts.add(((EventRuntimeC)eventRuntime).toEvent());
					if (logger.isDebugEnabled())
					{
						logger.debug("Loaded invalid event :" + eventRuntime.getEventName());
					}
				}
			}
			if (logger.isDebugEnabled())
			{
				logger.debug("No of invalid events loaded: " + invalidEvts.size());
			}
		}
		catch (Exception e)
		{
			logger.error("Exception in fetching invalid event", e);
		}
		finally
		{
			try
			{
				persistenceService.close();
			}
			catch (Exception e)
			{
				logger.error("Exception in closing persistence service", e);
			}
		}
	}

    @SuppressWarnings("unchecked")
	private void loadInvalidEvents()
    {
		List<String> processNames = ClassPathProcessDefinitionRepository.getAllProcessNames();
        for(String processName : processNames)
		{
    		ProcessDefinitionRepository repository = repositoriesByProcessName.get(processName);
    		ProcessDefinition processDef = repository.getProcessDefinition(processName);

        	if (processDef.getLifeCycleDefinition().isLongRunning())
        	{
        		if (logger.isDebugEnabled())
    			{
    				logger.debug("Loading invalid events for process : " + processName);
    			}
        		
        		Query query = new QueryC("from " + EventRuntimeC.class.getName() + " eventRuntime where workflowState.status = 'I' and processName = :processName", "processName", processName);

        		try
        		{
        			List<EventRuntime> results = persistenceService.fetch(query);
        			if (results != null)
        			{
        				for (int i=0; i<results.size(); i++)
        				{
        					EventRuntime eventRuntime = results.get(i);
        					String processInstanceId = eventRuntime.getProcessInstanceId();
        					Map<String, LinkedList<Event>> invalidEventsByProcessName;
    				    	invalidEventsByProcessName = invalidEvents.get(processName);
    						if (invalidEventsByProcessName == null)
    						{
    				        	synchronized (invalidEvents)
    				        	{
    				        		invalidEventsByProcessName = invalidEvents.get(processName);
    								if (invalidEventsByProcessName == null)
    								{
    									invalidEventsByProcessName = new ConcurrentHashMap<String, LinkedList<Event>>();
    									invalidEvents.put(processName, invalidEventsByProcessName);
    								}       		
    				        	}
    						}
        					LinkedList<Event> invalidEventList = invalidEventsByProcessName.get(processInstanceId);
        					if (invalidEventList == null)
        					{
        						invalidEventList = new LinkedList<Event>();
        						invalidEventsByProcessName.put(processInstanceId, invalidEventList);
        					}
        					invalidEventList.add(((EventRuntimeC)eventRuntime).toEvent());
        					if (logger.isDebugEnabled())
        					{
        						logger.debug("Loaded invalid event :" + eventRuntime.getEventName());
        					}
        				}
        			}
        		}
        		catch (Exception e)
        		{
        			logger.error("Exception in fetching all invalid events", e);
        		}
        		finally
        		{
        			try
        			{
    					persistenceService.close();
    				}
    				catch (Exception e)
    				{
    					logger.error("Exception in closing persistence service", e);
    				}
        		}
        	}
		}
	}

    /**
     * Rollback is the default; the current execution context's "_rollbackOnException" attribute
     * can override it.
     */
    private boolean isRollback()
    {
    	boolean isRollback = true;
    	Boolean rollBack = (Boolean)ProcessExecutionContextC.current().getAttribute("_rollbackOnException");
    	if (rollBack != null)
    	{
    		isRollback = rollBack.booleanValue();
    	}
    	if (logger.isDebugEnabled())
    	{
    		logger.debug("Process execution transaction rollback decision :" + isRollback);
    	}
		return isRollback;
	}

	/**
	 * A null location reloads every repository; otherwise only repositories listing that location
	 * are reloaded. Listeners and transition references are resolved again for each process. If
	 * reloading produces new definition objects, createProcess sees the change of identity and
	 * builds new pools.
	 */
	public void reloadRepository(String location) throws InvalidConfigurationException
    {
    	for (ProcessDefinitionRepository repo : repositories)
    	{
    		if (location != null && !repo.getLocations().contains(location))
    		{
    			continue;
    		}
    		repo.reload();
    		Collection<String> processNames = repo.getProcessNames();
    		for(String processName : processNames)
    		{
	    		ProcessDefinition processDef = repo.getProcessDefinition(processName);
	    		List<NodeDefinition> nodeDefs = processDef.getNodeDefinitions();
	    		List<Map<String, NodeDefinition>> nodeGroups = new ArrayList<Map<String,NodeDefinition>>();
	    		resolveProcessListeners(processDef);
	    		((ProcessDefinitionC)processDef).resolveTransitionActionReferences(null);
    		}
       	}
    }

	/**
	 * Any non-null listener list, even an empty one, turns listening on. Each listener is pointed
	 * back at its owning definition. A listener naming a process goes into processListenerDefs
	 * under that name, and one naming none goes into globalProcessListenerDefs under the owner's
	 * name.
	 */
	@SuppressWarnings("unchecked")
	private void resolveProcessListeners(ProcessDefinition processDef)
	{
		List<ProcessListenerDefinition> processListDefs = processDef.getProcessListenerDefinitions();
		if (processListDefs != null)
		{
			isListenerEnabled = true;
			// The global entries of this definition are removed first, so a reload replaces them
			// instead of adding them twice. Entries of this definition for named listened
			// processes are removed the same way before being added again.
			globalProcessListenerDefs.remove(processDef.getProcessName());
			for (List<ProcessListenerDefinition> defs : processListenerDefs.values())
			{
				for (int j = defs.size() - 1; j >= 0; j--)
				{
					if (defs.get(j).getProcessDefinition().getProcessName().equals(processDef.getProcessName()))
					{
						defs.remove(j);
					}
				}
			}
			for (int i=0; i<processListDefs.size(); i++)
			{
				ProcessListenerDefinition def = processListDefs.get(i);
				def.setProcessDefinition(processDef);
				String processName = def.getListenedProcessName();
				if (processName != null)
				{
					List<ProcessListenerDefinition> procListDef = processListenerDefs.get(processName);
    				if (procListDef == null)
    				{
    					procListDef = new ArrayList<ProcessListenerDefinition>(8);
    					processListenerDefs.put(processName, procListDef);
    				}
					procListDef.add(def);
				}
				else
				{
					String listenerProcessName = processDef.getProcessName();
					List<ProcessListenerDefinition> listenerDef = globalProcessListenerDefs.get(listenerProcessName);
    				if (listenerDef == null)
    				{
    					listenerDef = new ArrayList<ProcessListenerDefinition>(4);
    					globalProcessListenerDefs.put(listenerProcessName, listenerDef);
    				}
    				listenerDef.add(def);
				}
			}			
		}
	}

    /**
     * Returns null for processes without a computed summary.
     */
    public ProcessRuntimeSummaryMBean getProcessRuntimeSummary(String processName)
    {
    	return processRuntimeSummaries.get(processName);
    }
    
	/**
	 * This and the two methods below do nothing when the process has no summary.
	 */
	void updateRunningProcessSummary(com.bt.platform.services.process.Process process)
	{
    	ProcessRuntimeSummaryMBeanC summary = processRuntimeSummaries.get(process.getProcessDefinition().getProcessName());
    	if (summary != null)
    	{
    		summary.incrementRunningProcessCount();
    	}
	}

	void updateFinishedProcessSummary(com.bt.platform.services.process.Process process)
	{
    	ProcessRuntimeSummaryMBeanC summary = processRuntimeSummaries.get(process.getProcessDefinition().getProcessName());
    	if (summary != null)
    	{
    		summary.incrementFinishedProcessCount(process.getMilestone());
    	}
	}

	void updateFailedProcessSummary(String processName)
	{
    	ProcessRuntimeSummaryMBeanC summary = processRuntimeSummaries.get(processName);
    	if (summary != null)
    	{
    		summary.incrementFailedProcessCount();
    	}
	}
	
    public void enableListener(boolean isEnable)
	{
		this.isListenerEnabled = isEnable;
	}

	public boolean isListenerEnabled()
	{
		return isListenerEnabled;
	}

	/**
	 * Returns false while listening is off. Any global listener makes this true, except when the
	 * only owner of global listeners is this definition itself. That owner never receives its own
	 * events, so the answer then depends on named listeners. For example, if only "Audit" has
	 * global listeners, an "Order" instance gives true, while an "Audit" instance needs someone
	 * listening to "Audit" by name.
	 */
	boolean isProcessListenerDefined(ProcessDefinition processDef)
	{
		if (!isListenerEnabled)
		{
			return false;
		}
		String triggeredProcessName = processDef.getProcessName();
		if (globalProcessListenerDefs.size() > 0)
		{
			if (globalProcessListenerDefs.size() == 1)
			{
				String processName = globalProcessListenerDefs.keySet().iterator().next();
				if (triggeredProcessName.equals(processName))
				{
					return processListenerDefs.get(triggeredProcessName) != null;
				}
			}
			return true;
		}
	    List<ProcessListenerDefinition> processListDefs = processListenerDefs.get(triggeredProcessName);
	    return processListDefs != null;
	}
	
	/**
	 * Sends the event to every global listener list first, then to the listeners that name the
	 * process running in the current execution context.
	 */
	@SuppressWarnings("unchecked")
	void fireProcessChangeEvent(ProcessChangeEventData eventData)
	{
		if (!isListenerEnabled)
		{
			return;
		}
		Collection<List<ProcessListenerDefinition>> listenerDefCollection = globalProcessListenerDefs.values();
		for (List<ProcessListenerDefinition> listenerDefs : listenerDefCollection)
		{
			fireChangeEvent(eventData, listenerDefs);
		}
		ProcessExecutionContext ctx = ProcessExecutionEngine.currentContext();
		String triggeredProcessName = ctx.getCurrentProcessName();
	    List<ProcessListenerDefinition> procListDefs = processListenerDefs.get(triggeredProcessName);
	    if (procListDefs != null)
		{
	    	fireChangeEvent(eventData, procListDefs);
		}
	}
	
	/**
	 * Returns the per-name cache in the default runtime-cache region.
	 */
	private Cache createProcessRuntimeCache(final String processName, final String processInstanceId)
	{
		 return CacheManager.getInstance().getCache(processName, DEFAULT_PROCESS_RUNTIME_CACHE);
	}
	
	/**
	 * Listeners owned by the triggering process are skipped, so a process never notifies itself. A
	 * filter condition is evaluated with the listener definition's expression evaluator. Each
	 * match is sent an asynchronous, non-persistent notification event. It goes to the listener's
	 * instance id or, if that is missing, to the definition's auto-start instance id. The listed
	 * context attributes of the triggering process are copied into it.
	 */
	@SuppressWarnings("unchecked")
	private void fireChangeEvent(ProcessChangeEventData eventData, List<ProcessListenerDefinition> processListDefs)
	{
		String processChangeEventName = eventData.getProcessChangeEventName();
		ProcessExecutionContext ctx = ProcessExecutionEngine.currentContext();
		String triggeredProcessName = ctx.getCurrentProcessName();
		String triggeredProcessInstanceId = ctx.getCurrentProcessInstanceId();

		for (int i=0; i<processListDefs.size(); i++)
		{
			ProcessListenerDefinition listenerDef = processListDefs.get(i);
			String processName = listenerDef.getProcessDefinition().getProcessName();
			if (!triggeredProcessName.equals(processName))
			{
				boolean isFilterMatch = true;
				Condition condition = listenerDef.getFilterCondition();
				if (condition != null)
				{
    				RuleExecutionContext.setExpressionEvaluator(listenerDef.getProcessDefinition().getExpressionEvaluator());
        			isFilterMatch = condition.evaluate();
				}
        		if (isFilterMatch)
        		{
					String processInstanceId = listenerDef.getProcessInstanceId();
					if (processInstanceId == null)
					{
						processInstanceId = listenerDef.getProcessDefinition().getAutoStartProcessInstanceId();
					}
		    		ProcessStateChangeNotificationEvent event = new ProcessStateChangeNotificationEvent(processChangeEventName, processInstanceId, processName, "", eventData);
		    		event.setChannel("DefaultInternalChannel");
		    		event.setAsync(true);
		    		// Resubmission is off, so addInvalidEvent ignores such an event if it is later
		    		// rejected.
		    		event.setAllowResubmission(false);
		    		event.setPersistent(false);
		    		event.setTriggeredProcessInstanceId(triggeredProcessInstanceId);
		    		event.setTriggeredProcessName(triggeredProcessName);
		    		List<String> ctxAttrNames = listenerDef.getCtxAttributeNames();
		    		if (ctxAttrNames != null)
		    		{
		    			for (int j=0; j<ctxAttrNames.size(); j++)
		    			{
		    				String key = ctxAttrNames.get(j);
		    				Object val = ctx.getAttribute(key);
		    				event.addTriggeredProcessContextAttribute(key, val);
		    			}
		    		}
					try
					{
						ProcessExecutionEngine.getInstance().run(event);
		        	}
		        	catch (ProcessExecutionException e)
		        	{
		    			// A failed dispatch is logged and the remaining listeners are still
		    			// notified.
		    			logger.error("Exception in posting process state change event", e);
		        	}
        		}
			}
		}
	}

	/**
	 * A pool of ProcessC instances tied to one definition object; createProcess compares that
	 * object with the current definition to decide whether to replace the pool.
	 */
	static class ProcessObjectPool<T> extends ObjectPool<T>
    {
    	private ProcessDefinition processDefinition;
    	private boolean isPoolEnabled;

   		ProcessObjectPool(ProcessDefinition processDef, int freePoolSize, boolean isBlocking)
		{
			super(freePoolSize, isBlocking, false);
   			this.processDefinition = processDef;
   			// Pooling is on when there is a free pool size or blocking is requested; for example,
   			// size 0 without blocking turns it off, and no pool is pre-built.
   			this.isPoolEnabled = freePoolSize > 0 || isBlocking;
   			if (isPoolEnabled)
   			{
   				createPool();
   			}
		}
    	
        @SuppressWarnings("unchecked")
		protected T newObject()
    	{
    		// Each new instance is bound to this pool's definition, so instances never outlive a
    		// definition change inside the same pool.
    		return (T)new ProcessC(this.processDefinition);
    	}
    	
        @Override
    	public void release(T obj)
    	{
    		// With pooling off, a released instance is neither reset nor kept.
    		if (isPoolEnabled)
    		{
    			((ProcessC)obj).release();
    			super.release(obj);
    		}
    	}
    }
}
