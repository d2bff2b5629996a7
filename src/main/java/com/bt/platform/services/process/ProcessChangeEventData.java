package com.bt.platform.services.process;

import java.io.Serializable;

/**
 * <p> Tracks the process related changes.
 */
public interface ProcessChangeEventData extends Serializable {

  /**
   * Retrieves the process change event item action
   * @return the process change event item action
   */
  String getProcessChangeEventName();

  /**
   * Retrieves the name of the node that generated this change
   * @return generating node's name
   */
  String getNodeName();

  /**
   * Retrieves the node type that generated this log
   * @return type of the node that generated this tracing
   */
  String getNodeType();
}
