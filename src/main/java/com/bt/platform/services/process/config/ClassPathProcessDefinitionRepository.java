/*
 * Loads process definitions from configured locations, caches them by process name in a shared
 * named cache and records which location each name came from. Loading a definition first merges in
 * any definition it extends. It then adds transition action sets from a platform-wide file and an
 * application-wide file, which are loaded once for the class and kept in static fields, then the
 * sets from each repository the definition includes, and finally resolves action references before
 * caching. Included repositories are loaded once per location into a static map, and their
 * references are resolved against their own sets first and then the two global sets.
 */
package com.bt.platform.services.process.config;

import com.bt.platform.services.config.ConfigurationDefinition;
import com.bt.platform.services.config.ConfigurationRepositoryC;
import com.bt.platform.services.config.InvalidConfigurationException;
import com.bt.platform.utils.cache.CacheManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassPathProcessDefinitionRepository extends ConfigurationRepositoryC implements
		ProcessDefinitionRepository {
	
	private static final String DEFAULT_PROCESS_DEF_CACHE_NAME = "DefaultProcessDefinitionCache";

	private static final String GLOBAL_PLATFORM_TA_LOCATION = "platform/config/process/transitionactions.xml";

	private static final String GLOBAL_TA_LOCATION = "config/process/transitionactions.xml";

	/**
	 * Set only after both global files have been attempted, so the double-checked block in
	 * loadDefinition runs at most once; volatile lets the unlocked check see the update.
	 */
	private static volatile boolean isGlobalTASetLoaded;

	/**
	 * Static, so every repository instance and every loaded process shares the same global sets; a
	 * field stays null when its file failed to load.
	 */
	private static TransitionActionSetDefinitions platformGlobalTaSet;

	private static TransitionActionSetDefinitions globalTaSet;

	/**
	 * Per instance: filled only by loadDefinition, and the only source getProcessDefinition uses
	 * to reload a name that is missing from the cache.
	 */
	private Map<String, String> processUrlByProcessName;

	/**
	 * Static cache of included repositories keyed by location; writers lock on this map itself.
	 */
	private static Map<String, TransitionActionSetDefinitions> transitionActionSetDefs = new HashMap<>();

	public ClassPathProcessDefinitionRepository(String location) {
		super(location);
		processUrlByProcessName = new HashMap<>(8);
	}

	public ClassPathProcessDefinitionRepository() {
		processUrlByProcessName = new HashMap<>(8);
	}

	/**
	 * Reads the keys of the shared cache, so it lists names loaded by any repository instance,
	 * unlike getProcessNames.
	 */
	public static List<String> getAllProcessNames() {
		return CacheManager.getInstance().getCache(DEFAULT_PROCESS_DEF_CACHE_NAME).getKeys();
	}

	public Collection<String> getProcessNames() {
		return processUrlByProcessName.keySet();
	}

	public ProcessDefinition getProcessDefinition(String processName) {
		ProcessDefinitionC processDef = (ProcessDefinitionC) CacheManager.getInstance()
				.getCache(DEFAULT_PROCESS_DEF_CACHE_NAME).get(processName);
		// On a miss, rechecks under this instance's lock so that two threads do not both reload. A
		// name with no recorded location gives null, and so does a failed load, because the
		// exception is only logged.
		if (processDef == null) {
			synchronized (this) {
				processDef = (ProcessDefinitionC) CacheManager.getInstance()
						.getCache(DEFAULT_PROCESS_DEF_CACHE_NAME).get(processName);
				if (processDef == null) {
					String processUrl = processUrlByProcessName.get(processName);
					if (processUrl != null) {
						try {
							// loadDefinition also puts the result into the cache, so the next
							// lookup for this name hits it.
							processDef = (ProcessDefinitionC) loadDefinition(processUrl);
						} catch (Exception e) {
							logger.error("Unable to load process definition:" + processUrl, e);
						}
					}
				}
			}
		}
		return processDef;
	}

	public void reload() throws InvalidConfigurationException {
		super.reload();
	}

	/**
	 * Order matters: extension first, then platform global sets, then application global sets,
	 * then included sets, then resolving references and caching. Sets added later go through
	 * addTransitionActionDefinitionSet after earlier ones.
	 */
	protected ConfigurationDefinition loadDefinition(String location)
			throws InvalidConfigurationException {
		ProcessDefinitionC processDef = (ProcessDefinitionC) super.loadDefinition(location);

		// A location that yields no definition is an error here, not a null return.
		if (processDef == null) {
			throw new InvalidConfigurationException("Invalid.config", null,
					"Unable to load process definition from " + location);
		}

		// Replaces processDef with the merged result of its whole extends chain before any action
		// sets are added.
		processDef = extendsProcessDefinition(processDef);

		// Both global files are read through this instance's loader, once for the class. A file
		// that fails leaves its field null and is not retried, because the flag is still set.
		if (!isGlobalTASetLoaded) {
			synchronized (ClassPathProcessDefinitionRepository.class) {
				if (!isGlobalTASetLoaded) {
					platformGlobalTaSet = loadGlobalTransitionActionSets(GLOBAL_PLATFORM_TA_LOCATION);
					globalTaSet = loadGlobalTransitionActionSets(GLOBAL_TA_LOCATION);
					isGlobalTASetLoaded = true;
				}
			}
		}

		// Every loaded process receives the same static set objects; none of these sets is loaded
		// per process.
		if (platformGlobalTaSet != null) {
			Map<String, TransitionActionSetDefinitionC> transitionActionSetDefs = platformGlobalTaSet
					.getTransitionActionDefinitionSets();
			for (Map.Entry<String, TransitionActionSetDefinitionC> entry : transitionActionSetDefs
					.entrySet()) {
				processDef.addTransitionActionDefinitionSet(entry.getValue());
			}
		}

		if (globalTaSet != null) {
			Map<String, TransitionActionSetDefinitionC> transitionActionSetDefs = globalTaSet
					.getTransitionActionDefinitionSets();
			for (Map.Entry<String, TransitionActionSetDefinitionC> entry : transitionActionSetDefs
					.entrySet()) {
				processDef.addTransitionActionDefinitionSet(entry.getValue());
			}
		}

		List<String> taSetsRepPaths = processDef.getIncludedTransitionActionSetsRefs();
		if (taSetsRepPaths != null) {
			for (int i = 0; i < taSetsRepPaths.size(); i++) {
				String repoPath = taSetsRepPaths.get(i);
				// Served from the static per-location cache; a location that cannot be loaded
				// throws RuntimeException, which aborts this whole load.
				TransitionActionSetDefinitions def = getTransitionActionSetDefinitions(repoPath);
				Map<String, TransitionActionSetDefinitionC> transitionActionSetDefs = def
						.getTransitionActionDefinitionSets();
				for (Map.Entry<String, TransitionActionSetDefinitionC> entry : transitionActionSetDefs
						.entrySet()) {
					processDef.addTransitionActionDefinitionSet(entry.getValue());
				}
			}
		}
		// Resolved before it is cached, so a reload through the repository's MBean gives a
		// definition that runs. A reference that cannot be resolved does not stop the load:
		// ProcessManager resolves the definition again and reports it by process name. Caching
		// here means the double-check in getProcessDefinition finds the definition on later calls.
		try {
			processDef.resolveTransitionActionReferences(null);
		} catch (InvalidConfigurationException e) {
			logger.warn("Unresolved transition action references in " + location + ": " + e.getMessage());
		}
		// Keyed by the process name read from the definition, not by location; a second location
		// that declares the same name replaces both the cached entry and the recorded location.
		CacheManager.getInstance().getCache(DEFAULT_PROCESS_DEF_CACHE_NAME).put(processDef.getProcessName(), processDef);
		processUrlByProcessName.put(processDef.getProcessName(), location);

		return processDef;
	}

	/**
	 * Looks up one named set in an included repository, loading the repository if needed; an
	 * unknown name throws instead of returning null.
	 */
	public static TransitionActionSetDefinitionC getTransitionActionSetDefinitions(
			String repoLocation, String refName) {
		TransitionActionSetDefinitions taSetDefs = getTransitionActionSetDefinitions(repoLocation);
		TransitionActionSetDefinitionC taSetDef = taSetDefs.getTransitionActionDefinitionSets()
															.get(refName);
		if (taSetDef == null) {
			throw new RuntimeException("Transition action ref name:" + refName
					+ " not found in repository:" + repoLocation);
		}
		return taSetDef;
	}
	
	public static void reloadTransitionActionSet(String repoLocation)
	{
		// Dropping the entry under the map lock makes the following call load the location afresh
		// and resolve its references again.
		synchronized(transitionActionSetDefs)
		{
			transitionActionSetDefs.remove(repoLocation);
		}
		 getTransitionActionSetDefinitions(repoLocation);
	}

	private static TransitionActionSetDefinitions getTransitionActionSetDefinitions(
			String repoLocation) {
		TransitionActionSetDefinitions taSetDefs = transitionActionSetDefs.get(repoLocation);
		if (taSetDefs == null) {
			synchronized (transitionActionSetDefs) {
				taSetDefs = transitionActionSetDefs.get(repoLocation);
				if (taSetDefs == null) {
					// A fresh repository reads each location. The result is cached only after
					// every set in it has its location set and its references resolved, so a
					// failure leaves nothing cached.
					ConfigurationRepositoryC repo = new ConfigurationRepositoryC(repoLocation);
					try {
						repo.load();
						taSetDefs = (TransitionActionSetDefinitions) repo
								.getConfigurationDefinition(repoLocation);
						Map<String, TransitionActionSetDefinitionC> taSets = taSetDefs
								.getTransitionActionDefinitionSets();
						for (Map.Entry<String, TransitionActionSetDefinitionC> entry : taSets
								.entrySet()) {
							// Resolve the location with the path of this
							// definition
							entry.getValue().setLocationUrl(repoLocation);
							// References resolve against sets in this same file first. Sets in the
							// global files can only be reached once loadDefinition has loaded the
							// globals, because the static fields are null before that.
							resolveReferences(entry.getValue().getTransitionActionDefinitions(),
									taSets);
						}
						transitionActionSetDefs.put(repoLocation, taSetDefs);
					} catch (Exception e) {
						throw new RuntimeException("Unable to load transition action set:"
								+ repoLocation, e);
					}
				}
			}
		}
		return taSetDefs;
	}

	/**
	 * Binds each unresolved, non-dynamic reference to a set found by name. It looks first in
	 * taSets, then in the application global sets, then in the platform global sets, and throws
	 * when none has that name. For example, a ref "audit" that is absent from its own file but
	 * present in the application file is bound to that entry. References that are already
	 * resolved, and dynamic ones, are left as they are.
	 */
	private static void resolveReferences(List<TransitionActionDefinition> taDefs,
			Map<String, TransitionActionSetDefinitionC> taSets) throws InvalidConfigurationException {
		if (taDefs != null) {
			Map<String, TransitionActionSetDefinitionC> globalTaSets = globalTaSet != null ? globalTaSet
					.getTransitionActionDefinitionSets() : null;
			Map<String, TransitionActionSetDefinitionC> globalPlatTaSets = platformGlobalTaSet != null ? platformGlobalTaSet
					.getTransitionActionDefinitionSets() : null;
			for (int i = 0; i < taDefs.size(); i++) {
				TransitionActionDefinition transitionActionDef = taDefs.get(i);
				if (transitionActionDef instanceof TransitionActionReferenceDefinitionC
						&& !((TransitionActionReferenceDefinitionC) transitionActionDef)
								.isResolved()) {
					if (!((TransitionActionReferenceDefinitionC) transitionActionDef).isDynamic()) {
						String refName = ((TransitionActionReferenceDefinitionC) transitionActionDef)
								.getTransitionActionReferenceName();
						if (logger.isDebugEnabled()) {
							logger.debug("Resolving transition ref name:" + refName);
						}
						TransitionActionSetDefinitionC refTransitionActionDefs = taSets.get(refName);
						if (refTransitionActionDefs == null) {
							refTransitionActionDefs = globalTaSets != null ? globalTaSets
									.get(refName) : null;
							if (refTransitionActionDefs == null) {
								refTransitionActionDefs = globalPlatTaSets != null ? globalPlatTaSets
										.get(refName) : null;
							}
							if (refTransitionActionDefs == null) {
								throw new InvalidConfigurationException("invalid.transitionactiondef", null,
										"Invalid transition ref. No TransitionDefinitions:"
												+ refName);
							}
						}
						((TransitionActionReferenceDefinitionC) transitionActionDef)
								.setTransitionActionSetDefinition(refTransitionActionDefs);
					}
				} else if (transitionActionDef instanceof CompositeTransitionActionDefinitionC) {
					// Composite actions are searched recursively with the same lookup maps, so
					// nesting depth does not change the result.
					resolveReferences(((CompositeTransitionActionDefinitionC) transitionActionDef)
							.getTransitionActionDefinitions(), taSets);
				}
			}
		}
	}

	/**
	 * Errors while reading a global file are only logged and give null; references inside these
	 * sets are not resolved here.
	 */
	private TransitionActionSetDefinitions loadGlobalTransitionActionSets(String locationUrl) {
		TransitionActionSetDefinitions taSets = null;
		try {
			taSets = (TransitionActionSetDefinitions) super.loadDefinition(locationUrl);
			if (taSets != null) {
				Map<String, TransitionActionSetDefinitionC> transitionActionSetDefs = taSets
						.getTransitionActionDefinitionSets();
				for (Map.Entry<String, TransitionActionSetDefinitionC> entry : transitionActionSetDefs
						.entrySet()) {
					// Resolve the location with the path of this definition
					entry.getValue().setLocationUrl(locationUrl);
				}
			}
		} catch (Exception e) {
			logger.warn("Unable to load transition action definitions from location: "
					+ locationUrl + " cause: " + e.getMessage());
		}
		return taSets;
	}

	/**
	 * Recursively loads the definitions this process definition extends and
	 * applies them to it: it holds the base's nodes, extended with its own, and
	 * the nodes only it declares.
	 * 
	 * @param processDef
	 * @return
	 * @throws InvalidConfigurationException
	 */
	private ProcessDefinitionC extendsProcessDefinition(ProcessDefinitionC processDef)
			throws InvalidConfigurationException {
		String extendsLocationUrl = processDef.getExtendsLocationUrl();
		if (extendsLocationUrl != null) {
			ProcessDefinitionC extendedProcessDef = (ProcessDefinitionC) super
					.loadDefinition(extendsLocationUrl);

			if (extendedProcessDef == null) {
				throw new InvalidConfigurationException("Invalid.config", null,
						"Unable to load extend process definition from " + extendsLocationUrl);
			}

			// Recursion merges the deepest base first: for A extends B extends C, C is merged into
			// B, and then the merged B into A.
			extendedProcessDef = extendsProcessDefinition(extendedProcessDef);
			// Extend the master definition with the base definition
			processDef.extend(extendedProcessDef);
			// Validated after each merge, so an invalid combination fails at that level of the
			// chain.
			processDef.validate();
		}
		return processDef;
	}

	public String toString() {
		// Shows only the first configured location.
		if (getLocations().size() > 0) {
			return new StringBuilder("ProcessDefinitionRepository :").append(
					getLocations().get(0)).toString();
		}
		return new StringBuilder("ProcessDefinitionRepository : (No locations)").toString();
	}

}
