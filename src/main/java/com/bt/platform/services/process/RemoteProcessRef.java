/*
 * Reference to a process by name and instance id, through which an event can be run on that
 * process.
 */
package com.bt.platform.services.process;

import com.bt.platform.services.process.event.Event;

import java.rmi.RemoteException;

public interface RemoteProcessRef {

  String getProcessInstanceId();

  String getProcessName();

  void run(Event event) throws ProcessExecutionException, RemoteException;
}
