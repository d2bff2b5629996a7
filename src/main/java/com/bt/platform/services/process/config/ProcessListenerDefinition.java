/*
 * Serializable bean describing a listener on another process: the listened process name, an
 * optional instance id, the context attribute names of interest, the owning ProcessDefinition and
 * a filter Condition. It only stores these values through plain getters and setters.
 */
package com.bt.platform.services.process.config;

import com.bt.platform.services.rules.Condition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProcessListenerDefinition implements Serializable {
    private String listenedProcessName;
    private String processInstanceId;
    /**
     * Starts as an empty list, so the getter returns a non-null list until the setter replaces it.
     */
    private List<String> ctxAttributeNames = new ArrayList<String>();
    private ProcessDefinition processDefinition;
    private Condition filterCondition;

    public ProcessListenerDefinition() {

    }

    public String getListenedProcessName() {
        return listenedProcessName;
    }

    public void setListenedProcessName(String processName) {
        listenedProcessName = processName;
    }

    public String getProcessInstanceId() {
        return processInstanceId;
    }

    public void setProcessInstanceId(String processInstanceId) {
        this.processInstanceId = processInstanceId;
    }

    public List<String> getCtxAttributeNames() {
        return ctxAttributeNames;
    }

    public void setCtxAttributeNames(List<String> ctxAttributeNames) {
        // Stores the caller's list reference itself, so later changes the caller makes to that
        // list show through the getter.
        this.ctxAttributeNames = ctxAttributeNames;
    }

    public ProcessDefinition getProcessDefinition() {
        return processDefinition;
    }

    public void setProcessDefinition(ProcessDefinition processDefinition) {
        this.processDefinition = processDefinition;
    }

    public Condition getFilterCondition() {
        return filterCondition;
    }

    public void setFilterCondition(Condition condition) {
        filterCondition = condition;
    }
}
