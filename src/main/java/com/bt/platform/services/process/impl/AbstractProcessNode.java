/*
 * Base class for process nodes, holding the node's definition and the process it belongs to. enter
 * and exit run the definition's enter or exit transition actions through the owning process, which
 * must be a ProcessC, and raise isEntering or isExiting while those actions run. The helper
 * methods reach the current thread's execution context through ProcessExecutionEngine. Two nodes
 * are equal when their names match.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.services.process.ProcessExecutionContext;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.ProcessNode;
import com.bt.platform.services.process.config.NodeDefinition;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.utils.logger.Logger;

public abstract class AbstractProcessNode
  implements ProcessNode
{
  protected NodeDefinition nodeDef;
  private com.bt.platform.services.process.Process process;
  private boolean isEntering;
  private boolean isExiting;
  protected static final Logger logger = Logger.getLogger(AbstractProcessNode.class);

  public AbstractProcessNode(NodeDefinition nodeDef, com.bt.platform.services.process.Process process) {
    this.nodeDef = nodeDef;
    this.process = process;
  }

  public String getName()
  {
    return this.nodeDef.getName();
  }

  public NodeDefinition getNodeDefinition() {
    return this.nodeDef;
  }

  public com.bt.platform.services.process.Process getProcess() {
    return this.process;
  }

  public boolean isEntering()
  {
    return this.isEntering;
  }

  public boolean isExiting() {
    return this.isExiting;
  }

  public void enter() throws ProcessExecutionException {
    this.isEntering = true;
    // The owning process must be a ProcessC, because the transition actions are run through that
    // class; any other Process implementation makes this cast throw ClassCastException.
    ProcessC process = (ProcessC)getProcess();
    process.executeTransitionActions(this.nodeDef.getNodeEnterTransitionActions(), null);
    this.isEntering = false;
  }

  public void exit() throws ProcessExecutionException {
    this.isExiting = true;
    ProcessC process = (ProcessC)getProcess();
    process.executeTransitionActions(this.nodeDef.getNodeExitTransitionActions(), null);
    this.isExiting = false;
  }

  protected final com.bt.platform.services.process.Process getCurrentProcess() {
    // Works only when the engine's current context is a ProcessExecutionContextC.
    ProcessExecutionContextC ctx = (ProcessExecutionContextC)getProcessExecutionContext();
    return ctx.getCurrentProcess();
  }

  protected final ProcessExecutionContext getProcessExecutionContext() {
    return ProcessExecutionEngine.currentContext();
  }

  /**
   * Any exception from the engine is logged and swallowed here, so a caller never learns that the
   * post failed; AbstractTransitionAction.postEvent propagates the exception instead.
   */
  protected final void postEvent(Event event) {
    try {
      ProcessExecutionEngine.getInstance().run(event);
    }
    catch (Exception e) {
      logger.error("Unable to post message", e);
    }
  }

  void release()
  {
  }

  public boolean equals(Object o) {
    // Only names are compared, so a node equals any ProcessNode with the same name, whatever its
    // class or process.
    if ((o != null) && ((o instanceof ProcessNode)) && (this.nodeDef.getName().equals(((ProcessNode)o).getName())))
    {
      return true;
    }
    return false;
  }

  public int hashCode() {
    return this.nodeDef.toString().hashCode();
  }

  public String toString() {
    return this.nodeDef.toString();
  }
}
