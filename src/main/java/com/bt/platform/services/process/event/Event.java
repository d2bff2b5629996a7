package com.bt.platform.services.process.event;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Map;

/**
 * An event which can be submitted for State change or raising notifications.
 * This event is part of event system of the Process Engine and would be used
 * internally to execute various services.
 * 
 */
public interface Event extends Serializable {

	/* Attribute keys used internally */

	/**
	 * The INITIAL_PROCESS_CONTEXT_ATTRIBUTES attribute , used to set intial
	 * process execution context to processes
	 */
	public static final String INITIAL_PROCESS_CONTEXT_ATTRIBUTES = "_ProcessContextAttributes";

	/**
	 * Returns the name of the event
	 */
	public String getEventName();
	

	/**
	 * Returns the channel name from which the event was originated
	 */
	public String getChannel();

	/**
	 * Returns the processInstanceId for which this event is applicable
	 * 
	 * @return a String representing the processInstanceId of the process
	 *         instance
	 */
	public String getProcessInstanceId();

	/**
	 * Sets the processInstanceId for the event. A processInstanceId can be used
	 * by the process engine to uniquely identify the process instance
	 * 
	 * @param processInstanceId
	 *            A String representing the processInstanceId of the process
	 *            instance
	 */
	public void setProcessInstanceId(String processInstanceId);

	/**
	 * Returns the processName for this event
	 * 
	 * @return a String representing the name of the process
	 */
	public String getProcessName();

	/**
	 * Sets the processName on which this event would be applicable
	 * 
	 * @param processName
	 *            A String representing the processName of the process
	 */
	public void setProcessName(String processName);

	/**
	 * The source of event
	 * 
	 * @return source behind the event
	 */
	public Object getSource();

	/**
	 * The data associated with the event.
	 * 
	 * @return data associated with the event
	 */
	public Object getRequest();

	/**
	 * The reply data which could be set by engine to provide information about
	 * other executed processes
	 * 
	 * @return reply data associated with the event
	 */
	public Object getReply();

	/**
	 * Used in determining if the event is to be executed asynchronously by the
	 * process engine else synchronously
	 */
	public boolean isAsync();

	/**
	 * Set / reset to asynchronous event
	 */
	public void setAsync(boolean isAsync);

	/**
	 * True when the event is handed to the engine asynchronously; distinct from isAsync, which
	 * concerns execution.
	 */
	public boolean isAsyncDispatch();

	/**
	 * Used in determining if the caller is to poll for the completion of the
	 * event in case event is being processed asynchronously.
	 * 
	 * @return true is caller has to wait for event completion else returns false
	 */
	public boolean isWait();

	/**
	 * Milliseconds or other units are up to the engine; -1 means no timeout was set.
	 */
	public long getWaitTimeout();

	public boolean isAllowResubmission();

	public boolean isPersistent();

	public boolean isTransacted();

	public String getStatus();

	public void fail();

	public void success();

	public void invalid();

	public boolean isFailed();

	public boolean isSucceeded();

	public boolean isInvalid();

	/**
	 * Returns all attributes of the event
	 * 
	 * @return A Map of all the attributes of the event
	 */
	public Map<String, Object> getAttributes();

	/**
	 * Returns the named attribute from the event
	 * 
	 * @param name
	 *            A string naming the attribute
	 * @return the attribute value for this attribute name
	 */
	public Object getAttribute(String name);

	/**
	 * Add an attribute to the event
	 * 
	 * @param key
	 *            name of the attribute
	 * @param value
	 *            value of the attribute
	 */
	public void addAttribute(String key , Object value);

	/**
	 * Removes the named attribute from the event
	 * 
	 * @param key
	 *            name of the attribute
	 * @return the removed attribute value
	 */
	public Object removeAttribute(String key);

	/**
	 * Returns the time when this event was submitted
	 * 
	 * @return submit time
	 */
	public Calendar getSubmitTime();

	/**
	 * Implementations may throw IllegalStateException while the event is still open.
	 */
	public boolean isStateChanged();

	/**
	 * True when the event applies regardless of the process's current sub-state.
	 */
	public boolean isValidOnAllSubStates();

	/**
	 * Creates and returns a copy of this event.
	 * 
	 * @exception CloneNotSupportedException
	 *                if the object's class does not support the Cloneable
	 *                interface. Subclasses that override the clone method can
	 *                also throw this exception to indicate that an instance
	 *                cannot be cloned.
	 */
	public Object clone() throws CloneNotSupportedException;
}
