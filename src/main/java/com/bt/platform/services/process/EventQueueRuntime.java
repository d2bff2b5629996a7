/*
 * Audited, persisted entity linking a queued event to a process instance id and a node id.
 */
package com.bt.platform.services.process;

import com.bt.platform.domain.model.Auditable;
import com.bt.platform.domain.model.Entity;

public interface EventQueueRuntime extends Entity, Auditable {
  String getProcessInstanceId();

  String getNodeId();
}
