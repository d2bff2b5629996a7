/*
 * Read-only view of a loaded capability definition. It exposes the definition's name, rule
 * configurations looked up by name, process definition locations with their repositories, and
 * event definition locations with their parsed event definitions. CapabilityManager obtains one by
 * unmarshalling XML and hands it out to callers.
 */
package com.bt.platform.services.capability;

import com.bt.platform.services.process.config.EventDefinitions;
import com.bt.platform.services.process.config.ProcessDefinitionRepository;
import com.bt.platform.services.rules.RuleConfiguration;

import java.util.List;

/**
 * Mbean for getting information on Capability configuration.
 */

public interface CapabilityDefinitionMBean {

    public static final String WORKFLOW_CONFIGURATION = "WorkflowConfiguration";
    public static final String PERSISTENCE_SUPPORT_CONFIGURATION = "PersistenceSupportConfiguration";

    public String getName();

    public RuleConfiguration getConfiguration(String name);

    public List<ProcessDefinitionRepository> getProcessDefinitionRepositories();

    public List<EventDefinitions> getEventDefinitions();

    public List<String> getProcessDefinitions();

    public List<String> getEventDefinition();
}
