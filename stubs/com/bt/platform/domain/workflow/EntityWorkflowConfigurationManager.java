/*
 * Stand-in for the maker's domain library (not served by any registry): the process-wide registry of entity
 * workflow configurations, keyed by entity name.
 */
package com.bt.platform.domain.workflow;

import com.bt.platform.domain.exceptions.EntityWorkflowConfigurationException;
import com.bt.platform.utils.logger.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityWorkflowConfigurationManager {
	private static final Logger logger = Logger.getLogger(EntityWorkflowConfigurationManager.class);
	private static final EntityWorkflowConfigurationManager INSTANCE = new EntityWorkflowConfigurationManager();

	private final Map<String, EntityWorkflowConfiguration> configurations =
			new ConcurrentHashMap<String, EntityWorkflowConfiguration>();

	private EntityWorkflowConfigurationManager() {
	}

	public static EntityWorkflowConfigurationManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Registers the configuration under its name, replacing any earlier one of the same name.
	 */
	public void addWorkflowConfiguration(EntityWorkflowConfiguration configuration) {
		if (configuration == null || configuration.getName() == null) {
			throw new EntityWorkflowConfigurationException("sys.entity.workflow.config",
					"An entity workflow configuration must have a name");
		}
		configurations.put(configuration.getName(), configuration);
		logger.info("Entity workflow configuration added: " + configuration.getName());
	}

	/**
	 * @throws EntityWorkflowConfigurationException when no configuration is registered for the entity
	 */
	public EntityWorkflowConfiguration getWorkflowConfiguration(String entityName) {
		EntityWorkflowConfiguration configuration = entityName != null ? configurations.get(entityName) : null;
		if (configuration == null) {
			throw new EntityWorkflowConfigurationException("sys.entity.workflow.config", new Object[] {entityName},
					"No workflow has been configured for the entity: " + entityName);
		}
		return configuration;
	}
}
