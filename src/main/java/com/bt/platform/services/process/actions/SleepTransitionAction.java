/*
 * Blocks the executing thread for the configured number of seconds, and only when the inherited
 * RuleName condition lets the action proceed.
 */
package com.bt.platform.services.process.actions;

import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.config.ParameterDescriptor;
import com.bt.platform.services.process.config.ParameterDescriptors;
import com.bt.platform.services.process.event.Event;

public class SleepTransitionAction extends RuleBasedTransitionAction {

	/**
	 * Number of milliseconds in a second.
	 */
	private static final int SEC_TO_MILLIS = 1000;

	@Override
    @ParameterDescriptors({
        @ParameterDescriptor(name="TimeoutInSec", type="java.lang.Integer")
    })
	public void executeAction(Event event) throws ProcessExecutionException {

		// TimeoutInSec has to be set, because a missing value fails when it is unboxed below.
		Integer sleepTime = (Integer) getParameterValue("TimeoutInSec");

		try {
			// A value of 5 sleeps for 5 * 1000 = 5000 ms; an interrupt is printed, and the action
			// then returns normally.
			Thread.sleep(sleepTime.intValue() * SEC_TO_MILLIS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}

}
