package com.bt.platform.services.process.config;

import com.bt.platform.services.config.ConfigurationDefinition;
import com.bt.platform.services.config.ConfigurationRepositoryC;
import com.bt.platform.services.config.ConfigurationStore;
import com.bt.platform.services.config.InvalidConfigurationException;
import com.bt.platform.utils.cache.CacheManager;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This class represents the default process definition repository which holds
 * the process definition passed to it in a cache. It has only one process
 * definition.
 * 
 * 
 */

public class ProcessDefinitionRepositoryC extends ConfigurationRepositoryC implements ProcessDefinitionRepository {

    private static final String DEFAULT_PROCESS_DEF_CACHE_NAME = "DefaultProcessDefinitionCache";

    private String processName;

    /**
     * Create an instance of this class for the specified process definition.
     */

    public ProcessDefinitionRepositoryC(ProcessDefinition processdefinition) {
        // The process name doubles as the single location of this repository, which is what
        // getProcessNames returns.
        super(processdefinition.getProcessName());

        this.processName = processdefinition.getProcessName();
        // The definition is held eternally, because there is no store to reload it from.
        this.isEternal = true;

        // The cache is global and keyed by process name. A second repository built for a process
        // with the same name overwrites this entry for every holder.
        CacheManager.getInstance().getCache(DEFAULT_PROCESS_DEF_CACHE_NAME)
                .put(this.processName, processdefinition, this.isEternal);
    }

    /**
     * Returns process definition with the specified name, otherwise null, if
     * such process definition does not exist.
     * 
     * @param processName
     *            Process name.
     * @return Process definition, or null.
     */

    public ProcessDefinition getProcessDefinition(String processName) {

        // Looks up any name in the shared cache, not only this repository's own process.
        return (ProcessDefinition) CacheManager.getInstance().getCache(DEFAULT_PROCESS_DEF_CACHE_NAME).get(processName);
    }

    /**
     * Returns names of all process definitions in this repository.
     * 
     * @return All process names.
     */

    public Collection<String> getProcessNames() {

        return this.getLocations();
    }

    /**
     * Returns in-memory ProcessDefinition objects corresponding to this
     * repository.
     * 
     * @return ProcessDefinitions held in the cache.
     */

    public Collection<ConfigurationDefinition> getConfigurationDefinitions() throws InvalidConfigurationException {

        // Always returns exactly one entry, which is this repository's process as currently held
        // under its name in the shared cache.
        Collection<ConfigurationDefinition> defs = new ArrayList(1);
        defs.add((ProcessDefinition) CacheManager.getInstance().getCache(DEFAULT_PROCESS_DEF_CACHE_NAME)
                .get(this.processName));

        return defs;
    }

    /**
     * Returns the ConfigurationStore used for storing the process definitions.
     * 
     * @return ConfigurationStore ConfigurationStore object.
     */

    public ConfigurationStore getConfigurationStore() {

        // There is no backing store; the definition exists only in the cache.
        return null;
    }

    /**
     * Returns true, as the definition is already cached during construction.
     * 
     * @return True.
     */

    public boolean isLoaded() {

        return true;
    }

    /**
     * Does nothing, as the definition is already cached during construction.
     * 
     * @throws InvalidConfigurationException
     *             if configuration is invalid.
     */

    public void load() throws InvalidConfigurationException {

        // Do nothing
        return;
    }

    /**
     * Does nothing, as the definition is already cached during construction.
     * 
     * @exception InvalidConfigurationException
     *                if configuration is invalid.
     */

    public void reload() throws InvalidConfigurationException {
        // Do nothing
        return;
    }

}
