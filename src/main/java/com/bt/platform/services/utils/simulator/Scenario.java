package com.bt.platform.services.utils.simulator;

import java.util.ArrayList;
import java.util.List;

/**
 * A recorded scenario: the steps to play back in order, and the messages that
 * went out while it was recorded.
 * 
 */
public class Scenario {

	private List<ScenarioStep> steps = new ArrayList<ScenarioStep>();
	private List<Message> outgoingMessages = new ArrayList<Message>();

	/**
	 * Runs the steps one after the other, in the order they were added.
	 */
	public void run(){
		// Steps run on the calling thread, and an exception from one step stops the rest.
		for(ScenarioStep step : steps){
			step.run();
		}
	}

	public void addStep(ScenarioStep step){
		steps.add(step);
	}

	public void addOutgoingMessage(Message msg){
		outgoingMessages.add(msg);
	}
}
