/*
 * A scenario step that, when run, only applies the inherited delay and wait.
 */
package com.bt.platform.services.utils.simulator;

public class SendMessageStep extends ScenarioStep {

	@Override
	protected void runStep() {
	}

}
