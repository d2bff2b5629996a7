/*
 * Persistent runtime record of a single process node, holding the node's name and a link to the
 * owning process runtime, with auditing fields inherited from AuditableEntityC.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.domain.model.AuditableEntityC;
import com.bt.platform.services.process.ProcessNode;
import com.bt.platform.services.process.ProcessNodeRuntime;
import com.bt.platform.services.process.ProcessRuntime;

public class ProcessNodeRuntimeC extends AuditableEntityC implements ProcessNodeRuntime{
    private String nodeName;
    private ProcessRuntime processRuntime;
	
    /**
     * Only the node's name is copied; the process runtime link stays null until setProcessRuntime
     * is called.
     */
    public ProcessNodeRuntimeC(ProcessNode node){
        nodeName=node.getName();       
    }
    
    /**
     * Leaves both fields null so that they can be populated later through the setters.
     */
    public ProcessNodeRuntimeC(){
    	
    }
    
	public String getNodeName() {
		return nodeName;
	}
	public ProcessRuntime getProcessRuntime() {
		return this.processRuntime;
		
	}

	public void setNodeName(String nodeName){
		this.nodeName=nodeName;		
	}

	public void setProcessRuntime(ProcessRuntime processRuntime){
		this.processRuntime=processRuntime;
	}	
	
}
