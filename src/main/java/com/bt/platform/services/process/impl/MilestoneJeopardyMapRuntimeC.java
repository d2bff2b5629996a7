/*
 * Links one milestone definition to one jeopardy definition. MilestoneDefinitionRuntimeC keeps a
 * set of these links as its map.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.domain.model.AuditableEntityC;

/**
 * Runtime structure mapping a milestone definition to a jeopardy definition
 */
public class MilestoneJeopardyMapRuntimeC extends AuditableEntityC {
	/**
	 * Both ends are plain references set through the setters, and nothing here keeps them
	 * consistent with the milestone's own set.
	 */
	private MilestoneDefinitionRuntimeC milestoneDef;
	private JeopardyDefinitionRuntimeC jeopardyDef;

	public MilestoneDefinitionRuntimeC getMilestoneDef() {
		return milestoneDef;
	}

	public void setMilestoneDef(MilestoneDefinitionRuntimeC milestoneDef) {
		this.milestoneDef = milestoneDef;
	}

	public JeopardyDefinitionRuntimeC getJeopardyDef() {
		return jeopardyDef;
	}

	public void setJeopardyDef(JeopardyDefinitionRuntimeC jeopardyDef) {
		this.jeopardyDef = jeopardyDef;
	}
}
