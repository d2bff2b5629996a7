/*
 * Auditable entity that pairs one SLA definition with one milestone definition;
 * ProcessSLADefinitionRuntimeC walks a set of these and reads each linked milestone definition to
 * build its per-process milestone lookup.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.domain.model.AuditableEntityC;

public class ProcessSLADefinitionMapRuntimeC extends AuditableEntityC {
	private ProcessSLADefinitionRuntimeC slaDef; 
	private MilestoneDefinitionRuntimeC milestoneDef;
	
	
	public ProcessSLADefinitionRuntimeC getSlaDef() {
		return slaDef;
	}
	public void setSlaDef(ProcessSLADefinitionRuntimeC slaDef) {
		this.slaDef = slaDef;
	}
	public MilestoneDefinitionRuntimeC getMilestoneDef() {
		return milestoneDef;
	}
	public void setMilestoneDef(MilestoneDefinitionRuntimeC milestoneDef) {
		this.milestoneDef = milestoneDef;
	}
}
