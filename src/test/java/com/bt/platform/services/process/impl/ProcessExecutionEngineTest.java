/*
 * Drives TestOrder instances through ProcessExecutionEngine.run and checks their states, statuses,
 * replies and the ordered texts and threads that RecordingAction records. Each test uses its own
 * instance id, so instances left in the shared ProcessManager by other tests do not interfere.
 * Both recorded lists are cleared before each test. The tests cover sync runs, the decision's
 * branches, the extending definition, a reload through JMX, async ordering on the process's pool,
 * invalid and suspended events, kill, a failing entry, broadcast and an unknown process.
 */
package com.bt.platform.services.process.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bt.platform.services.process.IllegalStateTransitionException;
import com.bt.platform.services.process.ProcessInstantiationException;
import com.bt.platform.services.process.ProcessTestSupport;
import com.bt.platform.services.process.RecordingAction;
import com.bt.platform.services.process.event.BroadcastEvent;
import com.bt.platform.services.process.event.KillEvent;
import com.bt.platform.services.process.event.StateChangeEvent;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;

import javax.management.Attribute;
import javax.management.ObjectName;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Events drive instances of TestOrder (test-order.xml extended by test-order-ext.xml) through
 * ProcessExecutionEngine.run.
 */
public class ProcessExecutionEngineTest
{
	private final ProcessExecutionEngine engine = ProcessExecutionEngine.getInstance();

	@BeforeClass
	public static void load() throws Exception
	{
		ProcessTestSupport.load();
	}

	@Before
	public void clear()
	{
		RecordingAction.texts.clear();
		RecordingAction.threads.clear();
	}

	@Test
	public void syncEventsRunTheActionsFromStartToEndWithTheReply() throws Exception
	{
		StateChangeEvent submit = event("Submit", "sync-1");
		engine.run(submit);
		// Status S and the reply set on entering Review.
		assertEquals("S", submit.getStatus());
		assertEquals("enter Review", submit.getReply());
		assertEquals("Review", ProcessManager.getInstance().getProcess("TestOrder", "sync-1").getCurrentState().getName());
		engine.run(event("Approve", "sync-1"));
		// The whole ordered trace across Submit and Approve, ending in End through the decision's
		// default branch.
		assertEquals("[enter Start, exit Start, audit, enter Review, exit Review, default branch, enter End]", RecordingAction.texts.toString());
		assertTrue(ProcessTestSupport.awaitEnd("TestOrder", "sync-1"));
	}

	@Test
	public void theDecisionTakesTheBranchWhoseConditionHolds() throws Exception
	{
		engine.run(event("Submit", "large-1"));
		StateChangeEvent approve = event("Approve", "large-1");
		// An amount of 500 exceeds the decision's threshold of 100, so the other branch leads to
		// Manual.
		approve.setRequest(new HashMap<String, Object>(Collections.singletonMap("amount", 500)));
		engine.run(approve);
		assertEquals("Manual", ProcessManager.getInstance().getProcess("TestOrder", "large-1").getCurrentState().getName());
	}

	@Test
	public void theExtendingDefinitionRunsUnderItsNameThroughABaseNodeAndOneOfItsOwn() throws Exception
	{
		engine.run(event("Submit", "ext-1"));
		engine.run(event("Escalate", "ext-1"));
		assertEquals("Escalated", ProcessManager.getInstance().getProcess("TestOrder", "ext-1").getCurrentState().getName());
		engine.run(event("Done", "ext-1"));
		assertTrue(ProcessTestSupport.awaitEnd("TestOrder", "ext-1"));
	}

	@Test
	public void aNewInstanceRunsTheReloadedDefinition() throws Exception
	{
		// This instance was created under the definition in force before the reload.
		engine.run(event("Submit", "reload-0"));
		Path base = Paths.get(getClass().getResource("/config/process/test-order.xml").toURI());
		String xml = new String(Files.readAllBytes(base), StandardCharsets.UTF_8);
		try
		{
			// Raises the threshold from 100 to 1000, so an amount of 500 now takes the default
			// branch to End.
			Files.write(base, xml.replace("rhs=\"100\"", "rhs=\"1000\"").getBytes(StandardCharsets.UTF_8));
			reload();
			engine.run(event("Submit", "reload-1"));
			StateChangeEvent approve = event("Approve", "reload-1");
			approve.setRequest(new HashMap<String, Object>(Collections.singletonMap("amount", 500)));
			engine.run(approve);
			assertTrue(ProcessTestSupport.awaitEnd("TestOrder", "reload-1"));
		}
		finally
		{
			// The file is restored and reloaded in finally, so later tests see the threshold of
			// 100 again.
			Files.write(base, xml.getBytes(StandardCharsets.UTF_8));
			reload();
		}
	}

	/** As a JMX client does: the repository's MBean attribute UpdateConfiguration set to true. */
	private static void reload() throws Exception
	{
		// The attribute belongs to the extending definition's repository, under which TestOrder
		// runs.
		ManagementFactory.getPlatformMBeanServer().setAttribute(new ObjectName(
				"DefaultDomain:name=config/process/test-order-ext.xml,type=Dynamic"), new Attribute("UpdateConfiguration", "true"));
	}

	@Test
	public void asyncEventsOfOneInstanceRunInTurnOnThePoolOfTheProcess() throws Exception
	{
		StateChangeEvent submit = event("Submit", "async-1");
		submit.setAsync(true);
		StateChangeEvent cancel = event("Cancel", "async-1");
		cancel.setAsync(true);
		engine.run(submit);
		// Both are queued for the same instance; the trace shows Cancel ran only after Submit left
		// Start and entered Review.
		engine.run(cancel);
		assertTrue(ProcessTestSupport.awaitEnd("TestOrder", "async-1"));
		assertEquals("[enter Start, exit Start, audit, enter Review, exit Review, cancelled, enter End]", RecordingAction.texts.toString());
		// The first action ran on a pool thread, not on the test's thread.
		assertNotSame(Thread.currentThread(), RecordingAction.threads.get(0));
	}

	@Test
	public void anInvalidEventIsKeptAndReplayedOnceItsStateIsReached() throws Exception
	{
		StateChangeEvent approve = event("Approve", "invalid-1");
		approve.setAsync(true);
		try
		{
			// Start has no Approve transition, so the async event is refused with an exception.
			engine.run(approve);
			fail("Approve accepted by the start state");
		}
		catch (IllegalStateTransitionException e)
		{
			// Marked invalid and kept; it is replayed once Submit reaches Review, which leads to
			// the default branch checked below.
			assertTrue(approve.isInvalid());
		}
		engine.run(event("Submit", "invalid-1"));
		assertTrue(ProcessTestSupport.awaitEnd("TestOrder", "invalid-1"));
		assertTrue(RecordingAction.texts.toString(), RecordingAction.texts.contains("default branch"));
	}

	@Test
	public void aSuspendedInstanceKeepsItsEventsUntilResumed() throws Exception
	{
		engine.run(event("Submit", "suspend-1"));
		// Suspended while in Review, after Submit ran.
		engine.suspend("TestOrder", "suspend-1");
		StateChangeEvent cancel = event("Cancel", "suspend-1");
		cancel.setAsync(true);
		try
		{
			engine.run(cancel);
			fail("event run on a suspended instance");
		}
		catch (IllegalStateTransitionException e)
		{
			// The refused Cancel left the instance in Review.
			assertEquals("Review", ProcessManager.getInstance().getProcess("TestOrder", "suspend-1").getCurrentState().getName());
		}
		// Resuming releases the kept Cancel, which ends the instance.
		engine.resume("TestOrder", "suspend-1");
		assertTrue(ProcessTestSupport.awaitEnd("TestOrder", "suspend-1"));
		assertTrue(RecordingAction.texts.contains("cancelled"));
	}

	@Test
	public void aKillEventEndsTheInstanceFromAnyState() throws Exception
	{
		engine.run(event("Submit", "kill-1"));
		KillEvent kill = new KillEvent("kill-1", "TestOrder", "test");
		engine.run(kill);
		assertEquals("S", kill.getStatus());
		// The last recorded text is the End state's entry.
		assertEquals("enter End", RecordingAction.texts.get(RecordingAction.texts.size() - 1));
		assertTrue(ProcessTestSupport.awaitEnd("TestOrder", "kill-1"));
	}

	/**
	 * The timeout fails the test if the failing entry keeps the run from ending.
	 */
	@Test(timeout = 10000)
	public void anEventWhoseTargetStateFailsOnEntryFailsAndTheRunEnds() throws Exception
	{
		engine.run(new StateChangeEvent("Go", "fail-1", "TestFailEnter", "test"));
		StateChangeEvent next = new StateChangeEvent("Next", "fail-1", "TestFailEnter", "test");
		engine.run(next);
		// Next fails because its target state fails on entry.
		assertEquals("F", next.getStatus());
	}

	@Test
	public void aBroadcastEventRunsOnEachInstanceWhoseIdMatches() throws Exception
	{
		engine.run(event("Submit", "bcast-1"));
		// The instance id is a regular expression; bcast-.* matches bcast-1.
		engine.run(new BroadcastEvent("Cancel", "bcast-.*", "TestOrder", "test"));
		assertTrue(ProcessTestSupport.awaitEnd("TestOrder", "bcast-1"));
	}

	@Test(expected = ProcessInstantiationException.class)
	public void anEventForAnUnknownProcessIsRefused() throws Exception
	{
		// No process is defined under this name.
		engine.run(new StateChangeEvent("Submit", "x", "NoSuchProcess", "test"));
	}

	private static StateChangeEvent event(String name, String processInstanceId)
	{
		return new StateChangeEvent(name, processInstanceId, "TestOrder", "test");
	}
}
