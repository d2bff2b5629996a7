/*
 * Process node that exposes a set of child process names.
 */
package com.bt.platform.services.process;

import java.util.Set;

public interface Fork extends ProcessNode {
  Set<String> getChildProcesses();
}
