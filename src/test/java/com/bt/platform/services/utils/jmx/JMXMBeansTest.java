/*
 * Reads and changes the process engine's MBeans on the platform MBean server through getAttribute,
 * invoke and registerMBean, as a JMX client would. ProcessTestSupport.load runs once first, so the
 * TestOrder process and its MBeans exist. The first test compares counters before and after one
 * process instance. The second test registers a ProcessRuntimeMonitor directly and through
 * DynamicJMXMBean, and unregisters it in finally so a failed assertion does not leave it on the
 * server. The third test registers the SampleSettings MBean twice, as two nodes would, and follows
 * an attribute change into the local copy.
 */
package com.bt.platform.services.utils.jmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bt.platform.services.process.ProcessTestSupport;
import com.bt.platform.services.process.event.StateChangeEvent;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.services.rules.RuleExecutionContext;
import com.bt.platform.services.utils.jmx.tasks.AbstractMBeanRegistrationTask;
import com.bt.platform.services.utils.mbean.config.MBeanRegistry;

import java.lang.management.ManagementFactory;
import java.util.Arrays;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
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
		// Read first, because earlier tests may already have run instances, so only the increase
		// of one is checked.
		int total = (Integer) server.getAttribute(summary, "TotalProcessCount");
		int finished = (Integer) server.getAttribute(summary, "FinishedProcessCount");
		StateChangeEvent submit = new StateChangeEvent("Submit", "jmx-1", "TestOrder", "test");
		// Both events run asynchronously, so awaitEnd is needed before the counters are read.
		submit.setAsync(true);
		StateChangeEvent cancel = new StateChangeEvent("Cancel", "jmx-1", "TestOrder", "test");
		cancel.setAsync(true);
		ProcessExecutionEngine.getInstance().run(submit);
		ProcessExecutionEngine.getInstance().run(cancel);
		// Submit starts instance jmx-1 and Cancel ends it, adding one to the total and one to the
		// finished count.
		assertTrue(ProcessTestSupport.awaitEnd("TestOrder", "jmx-1"));
		assertEquals(total + 1, server.getAttribute(summary, "TotalProcessCount"));
		assertEquals(finished + 1, server.getAttribute(summary, "FinishedProcessCount"));

		ObjectName pool = new ObjectName("DefaultDomain:type=ProcessExecutor,name=TestOrder");
		assertEquals("TestOrder", server.getAttribute(pool, "ThreadPoolName"));
		assertTrue((Long) server.getAttribute(pool, "TaskCount") >= 1);
	}

	@Test
	public void aProcessRuntimeMonitorIsReadAsItselfAndThroughADynamicJMXMBean() throws Exception
	{
		// The constructor also puts the monitor into the rule context's global attributes under
		// TestOrder-RuntimeMonitor.
		ProcessRuntimeMonitor monitor = new ProcessRuntimeMonitor("TestOrder");
		assertSame(monitor, RuleExecutionContext.getGlobalAttribute("TestOrder-RuntimeMonitor"));
		// Times in milliseconds: 2000, 6000 and 1000 give a maximum of 6.0 and an average of 3.0,
		// so the attributes are seconds. The minimum, 1000, belongs to instance c.
		monitor.updateFinishedProcessCount(2000, "a");
		monitor.updateFinishedProcessCount(6000, "b");
		monitor.updateFinishedProcessCount(1000, "c");
		ObjectName name = new ObjectName("test:type=Monitor,name=TestOrder");
		server.registerMBean(monitor, name);
		try
		{
			assertEquals(6.0f, server.getAttribute(name, "MaxMilestoneTime"));
			assertEquals("c", server.getAttribute(name, "MinMilestoneProcessInstanceId"));
			assertEquals(3.0f, server.getAttribute(name, "AverageMilestoneTime"));
			assertTrue((Long) server.getAttribute(name, "TaskCount") >= 0);
		}
		finally
		{
			server.unregisterMBean(name);
		}

		ObjectName dynamic = new ObjectName("test:type=Dynamic,name=TestOrder");
		server.registerMBean(new DynamicJMXMBean(monitor), dynamic);
		try
		{
			// The signature array names the parameter types the operation is looked up by.
			server.invoke(dynamic, "updateFailedProcessCount", new Object[] {"d"}, new String[] {String.class.getName()});
			MBeanAttributeInfo[] attributes = server.getMBeanInfo(dynamic).getAttributes();
			// The dynamic MBean's info lists the monitor's attributes, so a client can find them.
			assertTrue(Arrays.asList(attributes).toString().contains("name=LastFailedProcessInstanceId"));
			assertEquals("d", server.getAttribute(dynamic, "LastFailedProcessInstanceId"));
			assertEquals(1L, server.getAttribute(dynamic, "FailedProcessCount"));
			// resetCounters takes no arguments, so both parameter and signature are null.
			server.invoke(dynamic, "resetCounters", null, null);
			assertEquals(0L, server.getAttribute(dynamic, "FailedProcessCount"));
			try
			{
				// An unknown attribute throws AttributeNotFoundException and does not return null.
				server.getAttribute(dynamic, "Nothing");
				fail();
			}
			catch (AttributeNotFoundException expected)
			{
			}
		}
		finally
		{
			server.unregisterMBean(dynamic);
		}
	}

	@Test
	public void registeredSettingsAreChangedThroughJMXMBeanUtilsAndMirroredOntoTheLocalMBean() throws Exception
	{
		String name = "test:type=Property,name=sample";
		AbstractMBeanRegistrationTask.main(new String[0]);
		assertEquals("http://a", JMXMBeanUtils.getAttribute(name, "Url", null));
		JMXMBeanUtils.setAttribute(name, "Url", "http://b");
		// a second node: the MBean is there, so the local one takes its values and follows its changes
		AbstractMBeanRegistrationTask.main(new String[0]);
		SampleSettings local = (SampleSettings) MBeanRegistry.getInstance().getMBean(SampleSettings.class.getName() + "MBean");
		assertEquals("http://b", local.getUrl());
		JMXMBeanUtils.setAttribute(name, "Url", "http://c");
		assertEquals("http://c", local.getUrl());
		// flushData gives the values as properties under their keys, so Url appears as sample.url.
		assertEquals("http://c", JMXMBeanUtils.flushData(name).getProperty("sample.url"));
		// For an unknown attribute, getAttribute here returns the given default, null.
		assertNull(JMXMBeanUtils.getAttribute(name, "Nothing", null));
	}
}
