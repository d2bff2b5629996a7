package com.bt.platform.services.scheduler.config;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes a task to schedule: its identity, the Task class to run and the parameters handed to
 * it. The next fire date and paused flag are filled in only when a scheduled task is read back.
 */
public class TaskConfig implements Serializable {
    /**
     * Parameter values must be serializable too, or serializing a TaskConfig fails.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String group;
    private String className;
    /**
     * Starts empty, so getParameters() is not null unless setParameters(null) was called.
     */
    private Map<String, Object> parameters = new HashMap<String, Object>();
    private Date nextFireDate;
    private boolean paused;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    /**
     * The fully qualified name of the com.bt.platform.services.scheduler.Task to run.
     */
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    /**
     * Adds a parameter, replacing any earlier value under the same key.
     * 
     * @param key
     * @param value
     */
    public void addParameter(String key, Object value) {
        // setParameters(null) may have cleared the map; a fresh map is made here rather than
        // failing.
        if (parameters == null) {
            parameters = new HashMap<String, Object>();
        }
        // A later value under the same key replaces the earlier one. The HashMap also accepts null
        // keys and values.
        parameters.put(key, value);
    }

    public Date getNextFireDate() {
        return nextFireDate;
    }

    public void setNextFireDate(Date nextFireDate) {
        this.nextFireDate = nextFireDate;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public String toString() {
        return "TaskConfig[name=" + name + ", group=" + group + ", className=" + className
            + ", parameters=" + parameters + ", nextFireDate=" + nextFireDate + ", paused=" + paused
            + "]";
    }
}
