package com.bt.platform.services.utils.simulator;

/**
 * This abstraction can be implemented for a potential 
 * messaging model
 * 
 * Actual implementation can implement runStep differently
 * 
 * 
 */
public abstract class ScenarioStep {

	//the message to be sent for 
	//or
	//the message against which we need to find a response
	protected Message message; 
	private long delay;
	
	public void run(){
		// A delay of zero or less skips the sleep entirely.
		if(delay > 0){
			try{
				// An interrupt cuts the delay short and the step still runs.
				Thread.sleep(delay);
			}catch(Exception e){
				//ignore
			}
		}
		// The wait always comes after the delay and before the step body.
		waitForCondition();
		runStep();
	}
	
	protected abstract void runStep();

	protected void waitForCondition(){
		
	}

	public void setMessage(Message msg){
		this.message = msg;
	}
}
