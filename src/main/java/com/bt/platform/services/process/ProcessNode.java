package com.bt.platform.services.process;

import com.bt.platform.services.process.config.NodeDefinition;
import com.bt.platform.services.process.config.TransitionDefinition;

/**
 * <p> This is the core interface that encapsulates the idea of a
 * node within a state machine. The node executes an embedded logic and
 * depending upon this logic, decides whether the process should halt
 * at the node or should continue on to another node when a transition
 * is triggered.
 * </p>
 */
public interface ProcessNode {

  /**
   * Returns the name of the node. For states the name represents the
   * MAIN state of the process state machine. While for the other
   * process nodes, this method returns the cataloged name specified at
   * configuration time.
   * @return process node identifier
   */
  String getName();

  /**
   * Is only valid if the node is executed probably from some parent state
   */
  public NodeDefinition getNodeDefinition();

  /**
   * Executed whenever this node is entered by any process execution
   * instance. This method will be called ONLY once per execution of
   * a process execution thread.
   * @throws ProcessExecutionException
   */
  void enter() throws ProcessExecutionException;

  /**
   * Executed whenever this node is seen by any process execution
   * instance. The execute method will not be called in recursive
   * transitions in the state machine, i.e. if the next computed
   * transition exists in the set of the already transitioned ones.
   * @throws ProcessExecutionException
   */
  void execute() throws ProcessExecutionException;

  /**
   * Called only after the blocking thread enters a non-joined
   * state or end-state
   * @throws ProcessExecutionException
   */
  void exit() throws ProcessExecutionException;

  /**
   * Transition to follow after this node executes.
   */
  TransitionDefinition getNextTransition();

  /**
   * Process instance that owns this node.
   */
  Process getProcess();
}
