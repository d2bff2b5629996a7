package com.bt.platform.services.scheduler;

import java.util.Map;

/**
 * The parameters a task was scheduled with, as seen by one run of the task.
 */
public interface TaskContext {
    /**
     * Get a parameter of the task.
     * 
     * @param name
     * @return Object, null when the task has no such parameter
     */
    Object getParameter(String name);

    /**
     * Get all parameters of the task.
     * 
     * @return Map<String, Object>
     */
    Map<String, Object> getParameters();
}
