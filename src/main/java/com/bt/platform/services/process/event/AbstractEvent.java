/*
 * Base event that carries routing data (event name, process name and instance id, channel), a
 * request and reply payload, a status and a set of processing flags. Status starts open and moves
 * through fail, success or invalid, and isStateChanged may be read only once it has left open.
 * Attribute writes go through addAttribute, which turns the seven known flag keys into typed
 * fields and stores every other key, and every null value, in a lazily created map. Subclasses set
 * isValidOnAllSubStates in their constructors and may share the protected logger.
 */
package com.bt.platform.services.process.event;

import com.bt.platform.utils.logger.Logger;

import java.io.Serializable;
import java.util.Calendar;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

/**
 * AbstractEvent that is used as the base event class for all events.
 * 
 */
public abstract class AbstractEvent extends EventObject implements Event,
		Cloneable {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;

	protected final static Logger logger = Logger.getLogger(AbstractEvent.class
			.getName());

	/**
	 * State open
	 */
	public static final String STATUS_OPEN = "O";

	/**
	 * State success
	 */
	public static final String STATUS_SUCCESS = "S";

	/**
	 * State fail
	 */
	public static final String STATUS_FAIL = "F";

	/**
	 * State invalid
	 */
	public static final String STATUS_INVALID = "I";

	/**
	 * Initial capacity for the attributes map, used at each of the three places that create it
	 * lazily.
	 */
	private static final int DEFAULT_SIZE = 4;

	/**
	 * Attribute that sets whether the event is executed asynchronously
	 */
	public static final String ASYNC_ATTRIBUTE_KEY = "isAsync";

	/**
	 * Attribute that sets whether the event is dispatched asynchronously
	 */
	public static final String ASYNC_DISPATCH_ATTRIBUTE_KEY = "isAsyncDispatch";

	/**
	 * Attribute that sets whether the caller waits for the completion of the
	 * event
	 */
	public static final String WAIT_ATTRIBUTE_KEY = "isWait";

	/**
	 * Attribute that sets the timeout used while waiting for the completion
	 * of the event
	 */
	public static final String WAIT_TIMEOUT_ATTRIBUTE_KEY = "WaitTimeout";

	/**
	 * Attribute that returns if event is part of event store/persistence or
	 * not
	 */
	public static final String PERSISTENT_ATTRIBUTE_KEY = "isPersistent";

	/**
	 * Attribute that returns if event can be marked for resubmission to the
	 * queue incase of a failure
	 */
	public static final String ALLOW_RESUBMISSION_KEY = "isAllowResubmission";

	/**
	 * Attribute that returns if the event has to be part of a transaction
	 */
	public static final String TRANSACTED_KEY = "isTransacted";

	/**
	 * The Default source constant <DefaultSource>. Could be used as default
	 * event source
	 */
	public static final String DEFAULT_SOURCE = "<DefaultSource>";

	protected String eventName;

	protected String processInstanceId;

	protected String processName;

	/**
	 * Default channel until setChannel replaces it.
	 */
	protected String channel = "DefaultInternalChannel";

	protected Object request;

	protected Object reply;

	/**
	 * Null until the first map write or a call to getAttributes; never holds a flag key with a
	 * non-null value, since those go to typed fields.
	 */
	protected Map<String, Object> attributes;

	/**
	 * Resubmission, persistence and transactions default to true, while async, async dispatch and
	 * wait default to false.
	 */
	private boolean isAllowResubmission = true;
	
	private boolean isPersistent = true;
	
	/**
	 * Protected so subclass constructors can mark an event as valid on all substates.
	 */
	protected boolean isValidOnAllSubStates = false;

	private boolean isAsync;

	private boolean isAsyncDispatch;

	private boolean isWait;

	private boolean isTransacted = true;

	/**
	 * Boxed so an unset timeout stays null and getWaitTimeout can report -1 for it.
	 */
	private Long waitTimeout;

	/**
	 * Every event starts open, and isStateChanged throws until this changes.
	 */
	protected String status = STATUS_OPEN;

	private Calendar submitTime;

	private boolean isStateChanged;

	public AbstractEvent(String eventName, String processInstanceId,
			String processName, Object source) {
		// EventObject rejects a null source with IllegalArgumentException, so DEFAULT_SOURCE
		// stands in for it.
		super(source != null ? source : DEFAULT_SOURCE);
		if (eventName != null) {
			this.eventName = eventName;
		} else {
			// A null name falls back to the runtime class's simple name, so a KillEvent built
			// without a name is named "KillEvent".
			this.eventName = getClass().getSimpleName();
		}
		this.processInstanceId = processInstanceId;
		this.processName = processName;
	}

	public AbstractEvent(String processInstanceId, String processName,
			Object source) {
		this(null, processInstanceId, processName, source);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Event#getProcessInstanceId()
	 */
	@Override
	public String getProcessInstanceId() {
		return processInstanceId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Event#setProcessInstanceId(java.lang.String)
	 */
	@Override
	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Event#getProcessName()
	 */
	@Override
	public String getProcessName() {
		return processName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Event#setProcessName(java.lang.String)
	 */
	@Override
	public void setProcessName(String processName) {
		this.processName = processName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Event#getRequest()
	 */
	@Override
	public Object getRequest() {
		return request;
	}

	/**
	 * Set the request data associated with the event
	 * 
	 * @param request
	 */
	public void setRequest(Serializable request) {
		// Both overloads store into the same field; the compiler picks this one when the
		// argument's static type is Serializable.
		this.request = request;
	}

	/**
	 * Set the request data associated with the event
	 * 
	 * @param request
	 */
	public void setRequest(Object request) {
		this.request = request;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see Event#getReply()
	 */
	@Override
	public Object getReply() {
		return reply;
	}

	/**
	 * Set the reply data associated with the event
	 * 
	 * @param reply
	 */
	public void setReply(Serializable reply) {
		this.reply = reply;
	}

	/**
	 * Set the reply data associated with the event
	 * 
	 * @param reply
	 */
	public void setReply(Object reply) {
		this.reply = reply;
	}

	@Override
	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	@Override
	public String getEventName() {
		return eventName;
	}

	@Override
	public boolean isAsync() {
		return isAsync;
	}

	@Override
	public void setAsync(boolean isAsync) {
		this.isAsync = isAsync;
	}

	@Override
	public boolean isAsyncDispatch() {
		return this.isAsyncDispatch;
	}

	public void setAsyncDispatch(boolean isAsyncDispatch) {
		this.isAsyncDispatch = isAsyncDispatch;
	}

	@Override
	public boolean isWait() {
		return isWait;
	}

	public void setWait(boolean isWait) {
		this.isWait = isWait;
	}

	
	@Override
	public long getWaitTimeout() {
		// Returns -1 when no timeout was set; after setWaitTimeout(5000) it returns 5000.
		return (waitTimeout != null) ? waitTimeout : -1;
	}

	public void setWaitTimeout(long waitTimeout) {
		this.waitTimeout = waitTimeout;
	}

	@Override
	public boolean isAllowResubmission() {
		return isAllowResubmission;
	}

	public void setAllowResubmission(boolean isAllowResubmission) {
		this.isAllowResubmission = isAllowResubmission;
	}

	@Override
	public boolean isPersistent() {
		return isPersistent;
	}

	public void setPersistent(boolean isPersistent) {
		this.isPersistent = isPersistent;
	}

	@Override
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public void fail() {
		this.status = STATUS_FAIL;
	}

	@Override
	public void success() {
		this.status = STATUS_SUCCESS;
	}

	@Override
	public void invalid() {
		this.status = STATUS_INVALID;
	}

	@Override
	public boolean isFailed() {
		// Invalid counts as failed, so an event marked invalid() gives true here and from
		// isInvalid.
		return (STATUS_FAIL.equals(status) || STATUS_INVALID.equals(status));
	}

	@Override
	public boolean isSucceeded() {
		return STATUS_SUCCESS.equals(status);
	}

	@Override
	public boolean isInvalid() {
		return STATUS_INVALID.equals(status);
	}
	
	@Override
	public boolean isTransacted() {
		return isTransacted;
	}

	public void setTransacted(boolean isTransacted) {
		this.isTransacted = isTransacted;
	}

	public void setSubmitTime(Calendar submitTime) {
		this.submitTime = submitTime;
	}

	@Override
	public Calendar getSubmitTime() {
		return submitTime;
	}

	@Override
	public void addAttribute(String name, Object value) {
		
		// For flag keys, a Boolean is used as is, and any other value is cast to String and parsed
		// with Boolean.valueOf, so only "true" in any case gives true. A value of another type
		// throws ClassCastException.
		if (value != null) {
			if (ASYNC_ATTRIBUTE_KEY.equals(name)){
				if (value instanceof Boolean) {
					setAsync((Boolean) value);
				} else {
					setAsync(Boolean.valueOf((String) value));
				}
			} else if (ASYNC_DISPATCH_ATTRIBUTE_KEY.equals(name)) {
				if (value instanceof Boolean) {
					setAsyncDispatch((Boolean) value);
				} else {
					setAsyncDispatch(Boolean.valueOf((String) value));
				}
			} else  if (WAIT_ATTRIBUTE_KEY.equals(name)) {
				if (value instanceof Boolean) {
					setWait((Boolean) value);
				} else {
					setWait(Boolean.valueOf((String) value));
				}
			} else if (WAIT_TIMEOUT_ATTRIBUTE_KEY.equals(name)) {
				// The value must be a Long such as 5000L, because an Integer or a String fails the
				// cast.
				setWaitTimeout((Long) value);
			}  else  if (PERSISTENT_ATTRIBUTE_KEY.equals(name)){
				if (value instanceof Boolean) {
					setPersistent((Boolean) value);
				} else {
					setPersistent(Boolean.valueOf((String) value));
				}
			} else if (ALLOW_RESUBMISSION_KEY.equals(name)) {
				if (value instanceof Boolean) {
					setAllowResubmission((Boolean) value);
				} else {
					setAllowResubmission(Boolean.valueOf((String) value));
				}
			} else if (TRANSACTED_KEY.equals(name)) {
				if (value instanceof Boolean) {
					setTransacted((Boolean) value);
				} else {
					setTransacted(Boolean.valueOf((String) value));
				}
			} else {
				// Unknown keys go to the map, and a repeated name overwrites the earlier value.
				if (attributes == null) {
					attributes = new HashMap<String, Object>(DEFAULT_SIZE);
				}
				attributes.put(name, value);
			}
		} else {
			// A null value skips flag routing entirely, so addAttribute("isAsync", null) leaves
			// the async flag unchanged and puts a null entry in the map.
			if (attributes == null) {
				attributes = new HashMap<String, Object>(DEFAULT_SIZE);
			}
			attributes.put(name, null);
		}
	}

	/**
	 * Routes each entry through addAttribute so that flag keys in the map still set the typed
	 * fields; a null map is ignored.
	 */
	public void addAttributes(Map<String, Object> attrs) {
		if (attrs != null) {
			for(Map.Entry<String, Object> entry : attrs.entrySet()) {
				addAttribute(entry.getKey(), entry.getValue());
			}
		}
	}

	@Override
	public Object removeAttribute(String name) {
		if (attributes != null) {
			// Flag values never reach the map, so removing a flag key returns null and leaves the
			// flag as it was.
			return attributes.remove(name);
		}
		return null;
	}

	@Override
	public Object getAttribute(String name) {
		// Flags cannot be read back here: after addAttribute("isAsync", true) this returns null
		// for "isAsync".
		return (attributes != null) ? attributes.get(name) : null;
	}

	public void setAttribute(String name, Object value) {
		addAttribute(name, value);
	}

	@Override
	public Map<String, Object> getAttributes() {
		// Returns the live map, so writes made directly to it bypass the flag routing in
		// addAttribute.
		if (attributes == null) {
			attributes = new HashMap<String, Object>(DEFAULT_SIZE);
		}
		return attributes;
	}

	public void setAttributes(Map<String, Object> attributes) {
		// Installs the given map as is, without routing flag keys; passing null returns to the
		// lazy, empty state.
		this.attributes = attributes;
	}

	@Override
	public boolean isStateChanged() {
		if (STATUS_OPEN.equals(status)) {
			// Precondition: call only after fail, success, invalid or setStatus has moved the
			// event out of open.
			throw new IllegalStateException("Event not processed");
		}
		return isStateChanged;
	}

	public void setStateChanged(boolean isStateChanged) {
		this.isStateChanged = isStateChanged;
	}

	@Override
	public boolean isValidOnAllSubStates() {
		return isValidOnAllSubStates;
	}

	public void setValidOnAllSubStates(boolean isValidOnAllSubStates) {
		this.isValidOnAllSubStates = isValidOnAllSubStates;
	}	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so the copy shares its attributes map, request and
		// reply with the original.
		return super.clone();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getClass().getName() + ":" + eventName + " Channel:" + channel
				+ " Process:" + processName + ":" + processInstanceId;
	}

}
