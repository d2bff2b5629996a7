package com.bt.platform.services.process.impl;

import com.bt.platform.domain.model.EntityC;
import com.bt.platform.services.process.EventRuntime;

import java.util.Map;

/**
 * Request and attributes of an event, saved beside its {@link EventRuntime} so the event can be
 * rebuilt later. It shares the object id of its event runtime when that one is known.
 */
public class EventRuntimeData extends EntityC {

	private static final long serialVersionUID = 1L;

	private Object request;
	private Map<String, Object> attributes;
	private EventRuntime eventRuntime;

	/**
	 * Default constructor
	 */
	public EventRuntimeData() {
	}

	/**
	 * The request and the attribute map are kept as given, not copied.
	 */
	public EventRuntimeData(Object request, Map<String, Object> attributes) {
		this.request = request;
		this.attributes = attributes;
	}

	public Object getRequest() {
		return request;
	}

	public void setRequest(Object request) {
		this.request = request;
	}

	public Map<String, Object> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, Object> attributes) {
		this.attributes = attributes;
	}

	/**
	 * The event runtime this data belongs to.
	 */
	public EventRuntime getEventRuntime() {
		return eventRuntime;
	}

	/**
	 * Takes the object id of an event runtime whose id is known.
	 */
	public void setEventRuntime(EventRuntime eventRuntime) {
		this.eventRuntime = eventRuntime;
		if (eventRuntime != null && eventRuntime.getObjectId() != 0) {
			setObjectId(eventRuntime.getObjectId());
		}
	}
}
