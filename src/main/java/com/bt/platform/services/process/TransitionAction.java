package com.bt.platform.services.process;

import com.bt.platform.services.process.config.TransitionActionDefinition;
import com.bt.platform.services.process.event.Event;

import java.util.Set;

/**
 * <p> This interface is used to define the actions that would be executed
 * in a transition. It has an execute method which injects an Event object
 * to introduce and pass the context information in which the action was
 * executed. The method throws a ProcessExecutionException which is then
 * wrappered by exception of a subclass like TransitionExecutionException.
 * </p>
 */
public interface TransitionAction {

	/**
	 * Call back method that gets injected with an event object which carries the state
	 * transition context that has phased this operation.
	 * @param event the event that was transitioning the process state
	 * @throws ProcessExecutionException
	 */
	void execute(Event event) throws ProcessExecutionException;

	/**
	 * Retrieves the value set on process runtime by the action
	 * @param key
	 * @return value set upon the action method call exit
	 */
	public Object getParameterValue(String key);

	/**
	 * Retrieves the value set on process runtime by the action
	 * @param key
	 * @return value set upon the action method call exit
	 */
	public String getParameterValueAsString(String key);

	/**
	 * Names of the parameters this action has set.
	 */
	public Set<String> getParameterNames();

	/**
	 * Retrieves the specification configured at the transition level
	 * @return configuration object
	 */
	public TransitionActionDefinition getTransitionDefinition();
}
