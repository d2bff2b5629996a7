package com.bt.platform.services.process;

import com.bt.platform.domain.model.Auditable;
import com.bt.platform.domain.model.Entity;

/**
 * <p> A method level tracker for a state transition between the "from-state"
 * and the "to-state". The database persistence of such event transition also
 * stores the event details along with its EventType and the ItemType that it
 * actually facilitated between.
 */
public interface StateTransitionRuntime extends Auditable, Entity {
  /**
   * From-state and to-state are stored as state names, not State objects.
   */
  String getFromState();

  String getToState();

  String getSubState();

  ProcessRuntime getProcess();

  EventRuntime getEvent();

  /**
   * Milestone figures recorded at this transition.
   */
  MilestoneRuntime getMilestone();
}
