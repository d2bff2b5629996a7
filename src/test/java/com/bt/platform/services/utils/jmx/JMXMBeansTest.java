package com.bt.platform.services.utils.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bt.platform.services.process.ProcessTestSupport;
import com.bt.platform.services.process.event.StateChangeEvent;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The process engine's MBeans and the JMX helpers, read and changed on the platform MBean server as a JMX client does.
 */
public class JMXMBeansTest
{
	private static final MBeanServer server = ManagementFactory.getPlatformMBeanServer();

	@BeforeClass
	public static void load() throws Exception
	{
		ProcessTestSupport.load();
	}

	@Test
	public void theEngineCountsInstancesAndShowsItsPoolsOnThePlatformServer() throws Exception
	{
		ObjectName summary = new ObjectName("DefaultDomain:type=Dynamic,name=TestOrder-ProcessRuntimeSummary");
		int total = (Integer) server.getAttribute(summary, "TotalProcessCount");
		int finished = (Integer) server.getAttribute(summary, "FinishedProcessCount");
		StateChangeEvent submit = new StateChangeEvent("Submit", "jmx-1", "TestOrder", "test");
		submit.setAsync(true);
		StateChangeEvent cancel = new StateChangeEvent("Cancel", "jmx-1", "TestOrder", "test");
		cancel.setAsync(true);
		ProcessExecutionEngine.getInstance().run(submit);
		ProcessExecutionEngine.getInstance().run(cancel);
		assertTrue(ProcessTestSupport.awaitEnd("TestOrder", "jmx-1"));
		assertEquals(total + 1, server.getAttribute(summary, "TotalProcessCount"));
		assertEquals(finished + 1, server.getAttribute(summary, "FinishedProcessCount"));

		ObjectName pool = new ObjectName("DefaultDomain:type=ProcessExecutor,name=TestOrder");
		assertEquals("TestOrder", server.getAttribute(pool, "ThreadPoolName"));
		assertTrue((Long) server.getAttribute(pool, "TaskCount") >= 1);
	}
}
