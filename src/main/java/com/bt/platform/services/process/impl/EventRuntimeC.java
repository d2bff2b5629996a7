/*
 * Stores an event as a persistent runtime row and rebuilds an event from it. The constructor
 * copies the name, class name, process fields, channel and status from the event. With saveRequest
 * true it also keeps the request and attributes in an EventRuntimeData linked back to this row.
 * toEvent reloads the stored class, which needs a public constructor taking three Strings and an
 * Object. It then puts the row id and status back as "_EventRuntimeId" and "_EventRuntimeStatus",
 * so a rebuilt event can be saved again under the same id.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.domain.model.AuditableEntityC;
import com.bt.platform.domain.workflow.WorkflowStateC;
import com.bt.platform.services.process.EventRuntime;
import com.bt.platform.services.process.event.AbstractEvent;
import com.bt.platform.services.process.event.Event;

import java.lang.reflect.Constructor;
import java.util.Calendar;

public class EventRuntimeC extends AuditableEntityC implements EventRuntime {

	private String eventName;
	private String eventType;
	private String channel;
	private String processInstanceId;
	private String processName;
	private EventRuntimeData data;
	
	public EventRuntimeC(Event event, boolean saveRequest){
		// An event rebuilt by toEvent carries its row id here, so saving it again reuses that id
		// instead of leaving it unset.
		Long objectId = (Long)event.getAttribute("_EventRuntimeId");
		if(objectId != null){
			setObjectId(objectId);
		}
		this.eventName = event.getEventName();
		// The full class name is stored so that toEvent can load the same event class again.
		this.eventType = event.getClass().getName();
		this.processInstanceId = event.getProcessInstanceId();
		this.processName = event.getProcessName();
		this.channel = event.getChannel();
		
		setWorkflowState(new WorkflowStateC(event.getStatus()));
		if(saveRequest){
			data = new EventRuntimeData(event.getRequest(),event.getAttributes());
			if(objectId != null){
				// The data row takes the event row's id when one exists.
				data.setObjectId(objectId);
			}
			data.setEventRuntime(this);
		}
		setCreationTimestamp(Calendar.getInstance());
	}

	public EventRuntimeC(Event event){
		this(event,false);
	}
	
	public EventRuntimeC(){
		
	}
	
	public EventRuntimeC(long objectId){
		super(objectId);
	}
	
	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
	

	public String getEventType(){
		return this.eventType;
	}
	
	public void setEventType(String eventType){
		this.eventType = eventType;
	}
	
	public String getChannel(){
		return this.channel;
	}
	
	public void setChannel(String channel){
		this.channel = channel;
	}
	
	public boolean isFailed() {
		String status = getWorkflowState().getStatus();
		// Statuses "F" and "I" both count as failed; any other value, including null, gives false.
		if("F".equals(status) || "I".equals(status)){
			return true;
		}
		return false;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}
	
	public String getProcessInstanceId(){
		return processInstanceId;
	}
	
	public void setProcessInstanceId(String processInstanceId){
		this.processInstanceId = processInstanceId;
	}

	public void setEventRuntimeData(EventRuntimeData data){
		this.data = data;
	}
	
	public EventRuntimeData getEventRuntimeData() {
		return data;
	}
	
	public Event toEvent(){
		try {
			// Loaded through the thread's context class loader, so event classes visible only to
			// that loader can still be found.
			Class eventClass = Class.forName(eventType, true, Thread.currentThread().getContextClassLoader());
			Constructor constructor = eventClass.getConstructor(new Class[]{String.class, String.class, String.class, Object.class});
			AbstractEvent event = (AbstractEvent)constructor.newInstance(new Object[]{
				eventName,
				processInstanceId,
				processName,
				"EventRuntimeSource"					
			});
			event.setChannel(channel);
			// Request and attributes are restored only when runtime data was saved, which is not
			// the case when the object was built with saveRequest false.
			if(data != null){
				event.setRequest(data.getRequest());
				event.setAttributes(data.getAttributes());
			}
			event.addAttribute("_EventRuntimeId", objectId);
			event.addAttribute("_EventRuntimeStatus",getWorkflowState().getStatus());
			return event;
		}catch(Exception ex){
			throw new RuntimeException("Unable to construct event from EventRuntime");
		}
	}
}
