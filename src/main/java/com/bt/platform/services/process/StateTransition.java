package com.bt.platform.services.process;

import com.bt.platform.services.process.event.Event;

/**
 * <p> A state transition pair whcih also has additional information on the
 * method that was invoked to cause the state change.
 */
public interface StateTransition {

  /**
   * Retrieves the event that caused the state change
   * @return event that caused the state transition
   */
  Event getEvent();

  /**
   * Retrieves the state from which the state transition started
   * @return from state
   */
  State getFromState();

  /**
   * Retrieves the state to which the state change has to ultimately take
   * @return to state
   */
  State getToState();
}
