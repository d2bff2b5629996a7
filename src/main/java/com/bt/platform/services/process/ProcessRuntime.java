package com.bt.platform.services.process;

import com.bt.platform.domain.model.Auditable;
import com.bt.platform.domain.model.Entity;

import java.util.Set;

/**
 * <p> A database equivalent for a process being executed. This interface
 * is empowered to be retrieved in the process execution thread load and
 * set back into database upon execution completion. Upon initialization
 * this entity would be loaded with the list of state transitions that would
 * have been created for the process and the same has to be updated in the
 * process execution completion step, each time a process participates in
 * a transition taking place at the process level.
 * </p>
 */
public interface ProcessRuntime extends Entity, Auditable {

  /**
   * Retrieves the name of the process specification
   * @return process name
   */
  String getProcessName();

  /**
   * Alphanumeric unique identifier that facilitates the classification of
   * process execution into singular instances.
   * @return instance id that qualifies this process execution
   */
  String getProcessInstanceId();

  /**
   * Is the process execution is running?
   * @return whether thread executing
   */
  boolean isAlive();

  /**
   * Is the process execution suspended?
   * @return whether the process is suspended
   */
  boolean isSuspended();

  /**
   * Allows setting of a suspended flag.
   * @param suspended
   */
  void setSuspended(boolean suspended);

  /**
   * Retrieves the current state this process execution is into
   * If the process exeuction is null, the state will also be null.
   * @return the current state this process execution is into
   */
  String getStatus();


  /**
   * Every transition recorded for this process, used for auditing.
   */
  Set<StateTransitionRuntime> getStateTransitions();

  /**
   * Transition caused by the given event.
   */
  StateTransitionRuntime getStateTransition(EventRuntime event);

  /**
   * Most recent recorded transition.
   */
  StateTransitionRuntime getLastStateTransition();

  /**
   * Retrieves the milestone details that this process is assigned with. This
   * data structure is created only if the process specification reserves a
   * Milestone type to do this kind of tracking
   * @return process execution duration details represented by calendars
   */
  MilestoneRuntime getMilestone();

  /**
   * Retrieves the parent process execution instance that decomposed into this
   * process execution instance. This method will return null if this instance
   * is the root entity of itself
   * @return the instance that created/forked this process instance
   */
  ProcessRuntime getParentProcess();

  /**
   * Retrieves a set of model entries that would be fresh if the process
   * has been initialized. At each subsequent state of the process, the
   * state specific models would be loaded into the process based on a
   * key that the state maintains. At the end of the process execution,
   * these set of models would have to be saved.
   * @return set of map entries
   */
  Set<ModelEntry> getModelEntries();

  /**
   * Retrieves the structure that holds the map of models specific to the
   * state in which the process is currently in.
   * @return state model at the current state of the process
   */
  StateModel getStateModel();
}
