/*
 * Turns a proxied method call into an event and returns the event's reply as the call's result.
 * The method, given as a MethodProxy or a name, and the target object are added as selection
 * criteria. The call's parameters go to generateEvent on the configured channel, and the engine
 * runs the event.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.event.EventFactory;
import com.bt.platform.services.process.event.EventGenerator;
import com.bt.platform.utils.reflect.MethodCallback;
import com.bt.platform.utils.reflect.MethodProxy;

/**
 * Callback method to execute Processes.
 * It generates method call event and sends it for ProcessExecutionEngine for processing. 
 * 
 */
public class ExecuteProcessMethodCallback implements MethodCallback {
	private static final String METHOD_KEY = "_method";
	private static final String OBJECT_KEY = "_object";
	/**
	 * Used unless the constructor that takes a channel name sets another.
	 */
	private String channelName = "DefaultInternalChannel";
	
	public ExecuteProcessMethodCallback() {
	}

	public ExecuteProcessMethodCallback(String channelName){
		this.channelName = channelName;
	}
	
	public Object invoke(Object object, MethodProxy method,
			Object[] parameters) throws Throwable {
		EventGenerator eventGenerator = EventFactory.getInstance().getEventGenerator();
		eventGenerator.addEventSelectionCriteria(METHOD_KEY,method);
		eventGenerator.addEventSelectionCriteria(OBJECT_KEY,object);
		Event event = eventGenerator.generateEvent(channelName,parameters,"MethodCallBack");
		ProcessExecutionEngine.getInstance().run(event);
		// The reply is read only after run returns. The two overloads differ only in what is
		// stored under "_method".
		return event.getReply();
	} 

	public Object invoke(Object object, String methodName, Object[] parameters) throws Throwable {
		EventGenerator eventGenerator = EventFactory.getInstance().getEventGenerator();
		eventGenerator.addEventSelectionCriteria(METHOD_KEY,methodName);
		eventGenerator.addEventSelectionCriteria(OBJECT_KEY,object);
		Event event = eventGenerator.generateEvent(channelName,parameters,"MethodCallBack");
		ProcessExecutionEngine.getInstance().run(event);
		return event.getReply();
	} 
	
}
