/*
 * Management interface exposing read-only process counts: total, running, finished and failed.
 */
package com.bt.platform.services.process;

public interface ProcessRuntimeSummaryMBean {
  int getTotalProcessCount();
  int getCurrentRunningProcessCount();
  int getFinishedProcessCount();
  int getFailedProcessCount();
}
