package com.bt.platform.services.process.config;

import com.bt.platform.services.config.ConfigurationRepository;

import java.util.Collection;

/**
 * Interface to implement by the classes capable of returning process
 * definitions.
 * 
 */

public interface ProcessDefinitionRepository extends ConfigurationRepository {

    /**
     * Returns names of all process definitions for which this repository is
     * configured.
     * 
     * @return All process names.
     */

    Collection<String> getProcessNames();

    /**
     * Returns process definition with the specified name, otherwise null, if
     * such process definition does not exist.
     * 
     * @param processName
     *            Process name.
     * @return Process definition, or null.
     */

    ProcessDefinition getProcessDefinition(String processName);

}
