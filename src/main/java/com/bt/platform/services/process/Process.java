package com.bt.platform.services.process;

import com.bt.platform.services.process.config.ProcessDefinition;
import com.bt.platform.services.process.event.Event;

/**
 * A running instance of a process definition that moves between nodes as events arrive.
 */
public interface Process {

  /**
   * Retrieves the identifier that uniquely identifies a process execution
   * instance
   */
  String getProcessInstanceId();

  /**
   * Retrieve an arbitrary process node
   */
  ProcessNode getProcessNode(String nodeName);

  /**
   * Returns the current process node in the state machine. It will be
   * non-null once the process is initialized
   */
  ProcessNode getCurrentNode();

  /**
   * Returns the current state the process is into
   */
  State getCurrentState();

  /**
   * Returns the just before moved to state
   */
  State getPreviousState();

  /**
   * Retrieves the last event that caused a transition
   */
  Event getCurrentEvent();

  /**
   * Indicates whether the transition was a self transition
   */
  boolean isSelfTransition();

  /**
   * Retrieves the starting node of the process. This would be where this
   * process would start its execution.
   */
  ProcessNode getStartNode();

  /**
   * Node at which the process finishes.
   */
  ProcessNode getEndNode();

  /**
   * Returns the process definition being instantiated
   */
  ProcessDefinition getProcessDefinition();

  /**
   * Retrieves the instance id of the parent process. This field
   * must be non-null if this process was started by another process in an
   * independent process execution thread.
   */
  String getParentProcessInstanceId();

  /**
   * Retrieves the name of the parent process. This field
   * must be non-null if this process was started by another process in an
   * independent process execution thread.
   */
  String getParentProcessName();

  /**
   * Starts execution at the start node.
   */
  void start();

  /**
   * Pauses the process; isSuspended reports the pause until resumeProcess is called.
   */
  void suspendProcess();

  void resumeProcess();

  boolean isRunning();

  boolean isSuspended();

  /**
   * Milestone clock for the whole process, if one is configured.
   */
  public Milestone getMilestone();

  /**
   * Takes the process into a transition controlled by the event
   */
  void transition(Event event) throws
          IllegalStateTransitionException, ProcessExecutionException;
}
