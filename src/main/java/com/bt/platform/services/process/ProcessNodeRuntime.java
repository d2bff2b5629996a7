package com.bt.platform.services.process;

import com.bt.platform.domain.model.Auditable;
import com.bt.platform.domain.model.Entity;

/**
 * <p> Database schema equivalence of a process execution tracer.
 */
public interface ProcessNodeRuntime extends Entity, Auditable {

  /**
   * Retrieves the node name
   * @return name of the process node
   */
  String getNodeName();

  /**
   * Retrieves the process to which this node belongs to
   * @return process to which this node belongs to
   */
  ProcessRuntime getProcessRuntime();
}
