/*
 * Records message traffic into a Scenario and replays scenarios. startRecording creates a fresh
 * Scenario and sets the flag, so it must come first. While the flag is set, each incoming message
 * becomes a SendMessageStep and each outgoing message is stored on that Scenario.
 */
package com.bt.platform.services.utils.simulator;

/**
 * The default impl
 * 
 */
public class ScenarioManager {
	
	private boolean isRecording;
	private Scenario currentScenario;
	
	public void startRecording(){
		currentScenario = new Scenario();
		isRecording = true;
	}
	
	public void stopRecording(){
		if(currentScenario != null){
		}
		isRecording = false;
	}
	
	public void run(Scenario scenario){
		// Replaces the recorded scenario, so any later recording calls add to this one.
		currentScenario = scenario;
		currentScenario.run();
	}
	
	public void recordIncomingMessage(Message msg){
		if(isRecording){
			ScenarioStep s = new SendMessageStep();
			s.setMessage(msg); 
			currentScenario.addStep(s);
		}
	}
	
	public void recordOutgoingMessage(Message msg){
		if(isRecording){
			currentScenario.addOutgoingMessage(msg);
		}
	}
	
	public void interceptIncomingMessages(){
	}
	
	public void interceptOutgoingMessages(){
	}
}
