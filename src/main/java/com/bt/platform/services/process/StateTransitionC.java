package com.bt.platform.services.process;

import com.bt.platform.services.process.event.Event;

/**
 * <p> This class is used to track the transitions made at the state level
 * for daisy chaining the occurance of state transitons so that during
 * background executions, the state transitions can be audited. This clause
 * would be helpful in case the state transitions are loopins.
 */
public final class StateTransitionC implements StateTransition {

  private State fromState;

  private State toState;

  private Event event;

  /**
   * Immutable record of one transition; the values are stored as given, with no null check.
   */
  public StateTransitionC(State fromState, State toState, Event event) {
    this.fromState = fromState;
    this.toState = toState;
    this.event = event;
  }

  public State getFromState() {
    return fromState;
  }

  public State getToState() {
    return toState;
  }

  public Event getEvent() {
    return event;
  }
}
