/*
 * Exposes the local process engine to other nodes over RMI. listen creates or reuses the registry
 * on the configured RMI port and binds one exported instance under the name
 * RemoteProcessExecutionEngine, the path the client appends to a node's URL. run executes each
 * incoming event locally, and close unbinds and unexports the instance that listen stored in the
 * static field.
 */
package com.bt.platform.services.process.impl.rmi;

import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.RemoteProcessExecutionEngine;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.utils.logger.Logger;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

public final class RemoteEventSubscriber extends UnicastRemoteObject implements RemoteProcessExecutionEngine {

    private static Logger logger = Logger.getLogger(RemoteEventSubscriber.class);
    
    private static RemoteEventSubscriber eventSubscriber = null;

    /**
     * The UnicastRemoteObject constructor exports the object on an anonymous port, so it can take
     * calls as soon as it is bound.
     */
    protected RemoteEventSubscriber() throws RemoteException {
        super();
    }
    
    /**
     * A ProcessExecutionException is wrapped in a RemoteException with it as cause; RMI delivers
     * that to the caller inside a ServerException.
     */
    public RemoteEventResponse run(RemoteEventRequest request) throws RemoteException {
        try {
            Event event = request.getEvent();
            ProcessExecutionEngine.getInstance().run(event);
            // Status and reply are read after run, so they hold what the engine set on the event.
            return new RemoteEventResponse(event.getStatus(), event.getReply());
        } catch (ProcessExecutionException e) {
            throw new RemoteException("ProcessExecutionException in remote node:", e);
        }
    }
    
    public static void listen() {
        Registry registry = null;
        try {
            registry =  LocateRegistry.createRegistry(RemoteProcessExecutionEngineClient.serverMBean.getRMIListenPort());
            logger.info("RMI registry created");
        } catch (RemoteException e) {
            // createRegistry fails if a registry is already exported in this JVM or the port is
            // taken. getRegistry only builds a local reference without contacting the registry, so
            // an unreachable registry shows up at rebind instead.
            logger.error("RMI registry already exists");
            try {
                registry =  LocateRegistry.getRegistry(RemoteProcessExecutionEngineClient.serverMBean.getRMIListenPort());
            } catch(RemoteException ex) {
                logger.error("RMI registry creating failed");
                throw new RuntimeException("RMI registry creating failed",ex);
            }
        }

        try {
            eventSubscriber = new RemoteEventSubscriber();
            registry.rebind("RemoteProcessExecutionEngine", eventSubscriber);
            logger.info("RemoteEventSubscriber bound");
        } catch (Exception e) {
            logger.info("Failed to bind RemoteEventSubcriber", e);
            throw new RuntimeException("Failed to bind RemoteEventSubcriber", e);
        }
    }

    public static void close() {
        try {
            logger.info("Shutting down RemoteEventSubscriber...");
            Registry registry = LocateRegistry.getRegistry(RemoteProcessExecutionEngineClient.serverMBean.getRMIListenPort());
            registry.unbind("RemoteProcessExecutionEngine");
            UnicastRemoteObject.unexportObject(eventSubscriber, true);
            logger.info("RemoteEventSubscriber shutdown");
        } catch (Exception e) {
            logger.error("Exception in RMI close", e);
        }
    }
}
