/*
 * Reaches the process execution EJB the way a remote caller does: the example server is deployed
 * and the definitions loaded once, then the home is looked up in JNDI and create() yields the
 * service. One test dispatches Submit for TestOrder instance ejb-1 and reads the new state back
 * through ProcessManager. The other expects the engine's ProcessExecutionException for an unknown
 * process to surface at the caller.
 */
package com.bt.platform.services.process.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.ProcessTestSupport;
import com.bt.platform.services.process.RemoteProcessExecutionService;
import com.bt.platform.services.process.event.StateChangeEvent;
import com.bt.platform.services.process.impl.ProcessManager;
import example.ExampleServer;

import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The process execution EJB as a remote node's engine reaches it: its home from JNDI, an object created from it,
 * an event dispatched through the bean into the engine.
 */
public class ProcessExecutionServiceBeanTest
{
	private static RemoteProcessExecutionService service;

	@BeforeClass
	public static void deploy() throws Exception
	{
		// The server is deployed before the definitions load and before the JNDI lookup of the
		// home.
		ExampleServer.deploy();
		ProcessTestSupport.load();
		service = ((RemoteProcessExecutionServiceHome) new InitialContext().lookup(RemoteProcessExecutionServiceHome.LOOK_UP_NAME)).create();
	}

	@Test
	public void aDispatchedEventRunsThroughTheEngine() throws Exception
	{
		service.dispatchEvent(new StateChangeEvent("Submit", "ejb-1", "TestOrder", "test"));
		// The instance is read in this JVM, so the bean ran the event in the same engine.
		assertEquals("Review", ProcessManager.getInstance().getProcess("TestOrder", "ejb-1").getCurrentState().getName());
	}

	@Test
	public void theEnginesFailureReachesTheCaller() throws Exception
	{
		try
		{
			service.dispatchEvent(new StateChangeEvent("Submit", "ejb-2", "NoSuchProcess", "test"));
			// Reached only if dispatchEvent returns normally for the unknown process.
			fail();
		}
		catch (ProcessExecutionException expected)
		{
		}
	}
}
