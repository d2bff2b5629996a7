/*
 * Process-wide singleton that holds the capability definition once loadDefinitions has parsed it.
 * Loading passes the definition's process repositories to ProcessExecutionEngine and its event
 * definitions to EventFactory. loadDefinitions is package-private and is run by
 * CapabilityDefinitionLoaderTask; until it completes, getCapabilityDefinition throws
 * ConfigurationException and both reload methods do nothing. The reload methods re-read event
 * definition files and add them to EventFactory again, leaving process definitions untouched.
 */
package com.bt.platform.services.capability;

import com.bt.platform.domain.exceptions.ConfigurationException;
import com.bt.platform.services.process.config.EventDefinitions;
import com.bt.platform.services.process.config.ProcessDefinitionRepository;
import com.bt.platform.services.process.event.EventFactory;
import com.bt.platform.services.process.event.EventGenerator;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.services.utils.xml.castor.CastorUtils;
import com.bt.platform.utils.logger.Logger;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.List;

/**
 * An access interface to the service capability definition specified, for
 * Capability Management.
 */
public final class CapabilityManager {

    private static Logger logger = Logger.getLogger(CapabilityManager.class);
    private static final CapabilityManager instance = new CapabilityManager();

    /**
     * Assigned only at the end of loadDefinitions, after processes and events have been
     * registered, so a load that fails partway leaves the previous value (null at first) in place.
     */
    private CapabilityDefinitionMBean definition;

    private CapabilityManager() {
    }

    public static CapabilityManager getInstance() {
        return instance;
    }

    /**
     * Getter method to get the Definition MBean for accessing Capability
     * configuration.
     * 
     * @return <code>CapabilityDefinitionMBean</code>
     */
    public CapabilityDefinitionMBean getCapabilityDefinition() {
        // Callers get an unchecked ConfigurationException instead of null when no definition has
        // been loaded yet.
        if (definition == null) {
            String msg = "No Capability definition loaded from CapabilityDefinition.xml, Check if CapabilityDefinitionLoaderTask is configured on startup properties";
            logger.error(msg);
            throw new ConfigurationException("Config.CapabilityDef.LoadError", msg);
        }
        return definition;
    }

    public EventGenerator getEventGenerator() {
        return EventFactory.getInstance().getEventGenerator();
    }

    /**
     * To load service capability definition, thru startup task code
     */
    void loadDefinitions() {
        // The castor/capability path is tried first, and config/capability is used only when that
        // resource is absent; if the file is missing in both places, ConfigurationException is
        // thrown.
        InputStream is =
            Thread.currentThread().getContextClassLoader().getResourceAsStream("castor/capability/CapabilityDefinition.xml");
        InputStreamReader reader = null;

        if (is == null) {
            logger.warn("CapabilityDefinition.xml not found under castor/capability. Trying other location...");
            is =
                Thread.currentThread().getContextClassLoader().getResourceAsStream(
                        "config/capability/CapabilityDefinition.xml");
            if (is == null) {
                logger.error("CapabilityDefinition.xml not found under castor/capability or under config/capability/CapabilityDefinition.xml");
                throw new ConfigurationException("",
                        "CapabilityDefinition.xml not found under castor/capability or under config/capability");
            }
            reader = new InputStreamReader(is);
            if (logger.isInfoEnabled())
                logger.info("Reading capability definition from config/capability/CapabilityDefinition.xml");
        } else {
            reader = new InputStreamReader(is);
            if (logger.isInfoEnabled())
                logger.info("Reading capability definition from castor/capability/CapabilityDefinition.xml");
        }
        // Parsed with the capability mapping file; the unmarshalled object must implement
        // CapabilityDefinitionMBean, or the cast fails.
        CapabilityDefinitionMBean def =
                (CapabilityDefinitionMBean) CastorUtils.unmarshal("platform/castor/capability/capability-definition-mapping.xml",
                        reader);
        // Process definitions are handed to the engine before any event definitions reach
        // EventFactory.
        List<ProcessDefinitionRepository> processDefRepos = def.getProcessDefinitionRepositories();
        if (processDefRepos != null) {
            ProcessExecutionEngine.getInstance().loadProcessDefinitions(processDefRepos);
        }
        List<EventDefinitions> eventDefs = def.getEventDefinitions();
        if (eventDefs != null) {
            // Each event file's definitions are added to EventFactory separately, in the
            // configured order.
            for (int i = 0; i < eventDefs.size(); i++) {
                EventFactory.getInstance().addEventDefinitions(eventDefs.get(i));
            }
        }
        logger.info("Capability definition loaded:" + def.getName());
        definition = def;
    }

    /**
     * Reloads the event definitions from all .xml files configured in
     * Capability Definitions
     */
    public void reloadEventDefinitions() {
        // Reloads each configured event location in turn; an exception on one location propagates
        // and skips the locations after it.
        if (definition != null) {
            List<String> eventLocations = definition.getEventDefinition();
            Iterator<String> itr = eventLocations.iterator();
            while (itr.hasNext()) {
                reloadEventDefinitions(itr.next());
            }
        }
    }

    /**
     * To reload the event definition from event definition location, as
     * passed in arguments
     * 
     * @param location
     *            - The location for event definition
     */
    public void reloadEventDefinitions(String location) {
        if (definition != null) {
            // Reads the resource through the context class loader and unmarshals it without a
            // mapping file, as getEventDefinitions does, then adds the result to EventFactory.
            // This method removes nothing first, and the location need not be one of the
            // configured ones.
            Reader reader =
                new InputStreamReader(Thread.currentThread().getContextClassLoader().getResourceAsStream(location));
            EventDefinitions eventDefinitions = (EventDefinitions) CastorUtils.unmarshal(reader);
            eventDefinitions.setLocationUrl(location);
            EventFactory.getInstance().addEventDefinitions(eventDefinitions);
        }
    }
}
