package com.bt.platform.services.process;

/**
 * <p> This interface represents a state in the application domain.
 * The state encapsulates the status of the domain at a specific point.
 * </p>
 */
public interface State extends ProcessNode {

  /**
   * Retrieves the sub state of the main state in which this process is present
   * @return sub state in which this process is, on an active basis, if any,
   * or NULL if not in a sub state of the main state
   */
  public String getSubState();

  /**
   * Sets a sub state of the main state in which this process is present
   * @param subState NULL or a valid sub state of the concerned main state
   * of the process
   */
  public void setSubState(String subState);

  /**
   * Returns whether this is the end state of the process
   * @return whether this sub state is a terminal state?
   */
  public boolean isTerminalState();

  /**
   * Returns whether this is a start state of the process
   * @return whether the parent state configures this as a start state
   */
  public boolean isStartState();

  /**
   * Returns whether this is an end-state
   * @return whether this state is set as an end state
   */
  public boolean isEndState();

  /**
   * Retrieves a milestone set at this level
   * @return milestone information
   */
  public Milestone getMilestone();

  /**
   * Retrieves model at this level
   * @return StateModel for this state
   */
  public StateModel getModel();

  /**
   * Sets the state model
   * @param stateModel state model
   */
  public void setModel(StateModel stateModel);
}
