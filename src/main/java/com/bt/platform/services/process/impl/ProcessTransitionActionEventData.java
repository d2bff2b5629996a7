/*
 * Carries the details of one transition action for process change notifications. The fields are
 * package-visible and have no setters, so code in this package fills them directly. getNodeName
 * and getNodeType report the action's name and class rather than the from and to node names.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.ProcessChangeEventData;

public class ProcessTransitionActionEventData implements ProcessChangeEventData {

    private static final long serialVersionUID = 1L;
    String processChangeEventName;
    String transitionActionClass;
    String transitionActionName;
    String fromNodeName;
    String toNodeName;
    boolean isComposite;
    int sequenceNo;
    String branchId;
    
    @Override
    public String getProcessChangeEventName() {
        return processChangeEventName;
    }
    @Override
    public String getNodeName() {
        return transitionActionName;
    }
    @Override
    public String getNodeType() {
        return transitionActionClass;
    }

    public String getTransitionActionClass() {
        return transitionActionClass;
    }
    public String getFromNode() {
        return fromNodeName;
    }

    public String getToNode() {
        return toNodeName;
    }
    
    public int getSequenceNo() {
        return sequenceNo;
    }

    public boolean isComposite() {
        return isComposite;
    }
    
    public String getBranchId() {
        return branchId;
    }

}
