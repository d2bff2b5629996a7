package com.bt.platform.services.scheduler;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;

/**
 * Task context built from a Quartz firing. The parameters are copied from the job data map when
 * the context is created, so the context can outlive the firing (for example as an event request).
 */
public class TaskContextImpl implements TaskContext, Serializable {
    private static final long serialVersionUID = 1L;

    private final Map<String, Object> parameters;

    /**
     * Constructor.
     * 
     * @param context
     */
    public TaskContextImpl(JobExecutionContext context) {
        // This is a private copy, so later changes to the Quartz data map do not show through this
        // context.
        parameters = new HashMap<String, Object>();
        // The merged map holds the job's entries overlaid with those of the firing trigger.
        JobDataMap dataMap = context.getMergedJobDataMap();
        // A firing without a data map gives an empty context, not a null map.
        if (dataMap != null) {
            for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
                parameters.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public Object getParameter(String name) {
        return parameters.get(name);
    }

    public Map<String, Object> getParameters() {
        // This is a read-only view, so callers cannot change what later getParameter calls return.
        return Collections.unmodifiableMap(parameters);
    }

    public String toString() {
        return "TaskContext" + parameters;
    }
}
