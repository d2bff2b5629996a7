/*
 * RMI remote interface that takes a remote event request and returns a response. SERVICE_NAME
 * holds a fixed name string for it, and every call may fail with RemoteException.
 */
package com.bt.platform.services.process;

import com.bt.platform.services.process.impl.rmi.RemoteEventRequest;
import com.bt.platform.services.process.impl.rmi.RemoteEventResponse;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RemoteProcessExecutionEngine extends Remote {
  public static final String SERVICE_NAME = "RemoteProcessExecutionEngine";

  public RemoteEventResponse run(RemoteEventRequest remoteEvent) throws
      RemoteException;
}
