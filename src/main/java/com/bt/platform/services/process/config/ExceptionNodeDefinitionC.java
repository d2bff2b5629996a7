/*
 * Decision node definition typed "ExceptionHandler" whose runtime node is an ExceptionHandlerC
 * built from this definition and the owning process.
 */
package com.bt.platform.services.process.config;

import com.bt.platform.services.process.ProcessNode;
import com.bt.platform.services.process.impl.ExceptionHandlerC;

public class ExceptionNodeDefinitionC extends DecisionNodeDefinitionC {

	public static final String EXCEPTION_NODE = "ExceptionHandler";
	
	public ExceptionNodeDefinitionC() {
		super();
		this.type=EXCEPTION_NODE;
	}
	
	public ProcessNode createNode(com.bt.platform.services.process.Process process) {
		return new ExceptionHandlerC(this, process);
	}
	
}
