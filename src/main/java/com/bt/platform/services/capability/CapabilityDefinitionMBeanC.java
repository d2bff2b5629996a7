/*
 * Bean filled through its setters with a name, rule configurations, process definition paths and
 * event definition paths, and returned by CastorUtils.unmarshal in CapabilityManager. The two
 * derived list getters turn paths into objects on their first call and cache the result. Process
 * paths become classpath repositories, and event paths are read through the context class loader
 * and unmarshalled. Calling a setter after a cached list has been built does not refresh that
 * list.
 */
package com.bt.platform.services.capability;

import com.bt.platform.services.process.config.ClassPathProcessDefinitionRepository;
import com.bt.platform.services.process.config.EventDefinitions;
import com.bt.platform.services.process.config.ProcessDefinitionRepository;
import com.bt.platform.services.rules.RuleConfiguration;
import com.bt.platform.services.utils.xml.castor.CastorUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CapabilityDefinitionMBeanC implements CapabilityDefinitionMBean {

    private String name;
    /**
     * Keyed by configuration name, so getConfiguration returns null for an unknown name;
     * setConfigurations replaces the whole map rather than merging into it.
     */
    private Map<String, RuleConfiguration> configurations = new HashMap<String, RuleConfiguration>();

    private List<String> processDefinitions = new ArrayList<String>();
    /**
     * Stays null until getProcessDefinitionRepositories first runs, and is then built from
     * processDefinitions in the same order.
     */
    private List<ProcessDefinitionRepository> processRepos;

    /**
     * Resource paths of event definition files; if this is never set, getEventDefinitions yields
     * an empty list instead of null.
     */
    private List<String> eventDefs = null;
    private List<EventDefinitions> eventDefinitionsList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ProcessDefinitionRepository> getProcessDefinitionRepositories() {
        // The list is built only once, and an empty path list caches an empty result; for example,
        // two paths give two ClassPathProcessDefinitionRepository objects in the same order.
        if (processRepos == null) {
            processRepos = new ArrayList<ProcessDefinitionRepository>();
            // using classpath definition repo
            for (int i = 0; i < processDefinitions.size(); i++) {
                ProcessDefinitionRepository repo = new ClassPathProcessDefinitionRepository(processDefinitions.get(i));
                processRepos.add(repo);

            }
        }

        return processRepos;
    }

    public void setProcessDefinitions(List<String> processDefinitions) {
        this.processDefinitions = processDefinitions;
    }

    public List<String> getProcessDefinitions() {
        return processDefinitions;
    }

    /**
     * Collection of event definition location.
     */
    public void setEventDefinition(List<String> eventDefinitionLoc) {
        eventDefs = eventDefinitionLoc;
    }

    /**
     * To load event definition objects - based on the resources available under
     * the class path
     */
    public List<EventDefinitions> getEventDefinitions() {
        if (eventDefinitionsList == null) {
            // Double-checked so that concurrent first calls parse the files only once. The field
            // is assigned only after the whole list is built, so a failure on any path leaves it
            // null and the next call starts over from the first path.
            synchronized (this) {
                if (eventDefinitionsList == null) {
                    ArrayList<EventDefinitions> eventDefList = new ArrayList<EventDefinitions>();
                    if (eventDefs != null) {
                        for (int i = 0; i < eventDefs.size(); i++) {
                            String location = eventDefs.get(i);
                            InputStream is = Thread.currentThread()
                                    .getContextClassLoader().getResourceAsStream(
                                            location);
                            // A path missing from the classpath aborts the whole load with an
                            // IllegalArgumentException that names that path.
                            if (is == null) {
                                throw new IllegalArgumentException(
                                        "Unable to load event definition from :"
                                                + location);
                            }
                            Reader reader = new InputStreamReader(is);
                            EventDefinitions eventDefinitions = (EventDefinitions) CastorUtils
                                    .unmarshal(reader);
                            // Each parsed object carries the resource path it came from.
                            eventDefinitions.setLocationUrl(location);
                            eventDefList.add(eventDefinitions);
                        }
                    }
                    this.eventDefinitionsList = eventDefList;
                }
            }
        }
        return this.eventDefinitionsList;
    }

    public List<String> getEventDefinition() {
        return eventDefs;
    }

    public RuleConfiguration getConfiguration(String name) {
        return configurations.get(name);
    }

    public Map<String, RuleConfiguration> getConfigurations() {
        return configurations;
    }

    public void setConfigurations(Map<String, RuleConfiguration> configurations) {
        this.configurations = configurations;
    }

}
