/*
 * Business service for dispatching process events and notifying an event queue. Both methods
 * declare RemoteException, and the queue notification takes an untyped list of parent process
 * data.
 */
package com.bt.platform.services.process;

import com.bt.platform.services.business.BusinessService;
import com.bt.platform.services.process.event.Event;

import java.rmi.RemoteException;
import java.util.ArrayList;

public interface RemoteProcessExecutionService extends BusinessService{
        
    public void dispatchEvent(Event event) throws ProcessExecutionException,
		RemoteException;
	
	public void notifyEventQueue(ArrayList parentProcessData) throws RemoteException;
}
