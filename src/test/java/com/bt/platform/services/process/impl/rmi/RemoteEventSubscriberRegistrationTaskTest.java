/*
 * Starts the engine's RMI listener once for the class, on a loopback port the OS picks. The tests
 * then send process events through the remote path and check what comes back to the sender. The
 * class setup must run first, because it writes the chosen port and the client URL into the server
 * configuration MBean before the registration task reads them. Both tests share one registry and
 * the process definitions loaded by ProcessTestSupport, and the subscriber is closed after all of
 * them.
 */
package com.bt.platform.services.process.impl.rmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bt.platform.services.process.ProcessInstantiationException;
import com.bt.platform.services.process.ProcessTestSupport;
import com.bt.platform.services.process.event.StateChangeEvent;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.services.process.impl.ProcessManager;
import com.bt.platform.utils.config.DynamicPropertyDescriptorMBean;

import java.net.InetAddress;
import java.net.ServerSocket;

import javax.management.Attribute;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * RemoteEventSubscriberRegistrationTask binds the engine in an RMI registry on a free port of
 * 127.0.0.1; ProcessExecutionEngine.runRemote sends events to it through RemoteProcessExecutionEngineClient.
 */
public class RemoteEventSubscriberRegistrationTaskTest
{
	@BeforeClass
	public static void listen() throws Exception
	{
		ProcessTestSupport.load();
		int port;
		// Binding port 0 lets the OS choose a free port. The socket is closed at once, so the
		// registration task below can bind the same number.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			port = socket.getLocalPort();
		}
		// Both attributes carry the same port, so the registry the task binds and the "test" URL
		// that runRemote uses point at one place.
		DynamicPropertyDescriptorMBean serverMBean = (DynamicPropertyDescriptorMBean)RemoteProcessExecutionEngineClient.serverMBean;
		serverMBean.setAttribute(new Attribute("config.rmi.listen.port", String.valueOf(port)));
		serverMBean.setAttribute(new Attribute("config.rmi.server.test.url", "rmi://127.0.0.1:" + port));
		// execute gets null and takes its settings from the MBean attributes, so it must follow
		// the two setAttribute calls above.
		new RemoteEventSubscriberRegistrationTask().execute(null);
	}

	@AfterClass
	public static void close()
	{
		RemoteEventSubscriber.close();
	}

	@Test
	public void anEventSentOverRmiRunsAndReturnsItsStatusAndReply() throws Exception
	{
		StateChangeEvent submit = new StateChangeEvent("Submit", "rmi-1", "TestOrder", "test");
		// runRemote fills in the event object passed to it, so status, reply and the failed flag
		// are read from that same object afterwards.
		ProcessExecutionEngine.getInstance().runRemote(submit, "test");
		assertEquals("S", submit.getStatus());
		assertEquals("enter Review", submit.getReply());
		// The instance is looked up in this JVM's ProcessManager, so the remote run changed the
		// state held here.
		assertEquals("Review", ProcessManager.getInstance().getProcess("TestOrder", "rmi-1").getCurrentState().getName());
	}

	@Test
	public void theRemoteEnginesRefusalReachesTheSender() throws Exception
	{
		// No process named NoSuchProcess is loaded, so the remote engine cannot create an instance
		// for it.
		StateChangeEvent event = new StateChangeEvent("Submit", "x", "NoSuchProcess", "test");
		try
		{
			ProcessExecutionEngine.getInstance().runRemote(event, "test");
			fail("event for an unknown process accepted");
		}
		catch (ProcessInstantiationException e)
		{
			// The refusal comes back twice: the exception is raised to the sender, and the event
			// is also marked failed.
			assertTrue(event.isFailed());
		}
	}
}
