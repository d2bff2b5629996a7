package com.bt.platform.services.process;

import com.bt.platform.domain.model.Auditable;
import com.bt.platform.domain.model.Entity;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.impl.EventRuntimeData;

/**
 * <p> This interface is used to access the database model of a process event.
 * It is used to establish the details of both ASYNCHRONOUS/SYNCHRONOUS user
 * initiated events and TIMER based events. For ASYNCHRONOUS/SYNCHRONOUS
 * it is guaranteed that getEventRuntimeData() will return a non-null object. TIMER based
 * events do not necessarily have a null value returned.
 * @see StateTransitionRuntime
 */
public interface EventRuntime extends Auditable, Entity {

  /**
   * Retrieves the name of the event
   * @return name of the event
   */
  String getEventName();

  /**
   * Retrieves the type of the event
   * @return type of the event
   */
  String getEventType();

  /**
   * Retrieves the channel via which the event propagated through
   * @return channel of the event
   */
  String getChannel();

  /**
   * Retrieves the name of the owning process
   * @return process name
   */
  String getProcessName();

  /**
   * Retrieves the instance id of the owning process
   * @return process instance id
   */
  String getProcessInstanceId();

  /**
   * Indicates whether the event caused an illegal transition
   * @return whether the state transition fails or not
   */
  boolean isFailed();

  /**
   * Retrieves the custom event data runtim object
   * @return a reference to the event data
   * @see EventRuntimeData
   */
  EventRuntimeData getEventRuntimeData();

  /**
   * Rebuilds the runtime event as an Event object.
   */
  Event toEvent();

  /**
   * Attribute keys under which an event's runtime status and id are stored.
   */
  public static final String EVENT_RUNTIME_STATUS_ATTRIBUTE_KEY = "_EventRuntimeStatus";
  public static final String EVENT_RUNTIME_ID_ATTRIBUTE_KEY = "_EventRuntimeId";
}
