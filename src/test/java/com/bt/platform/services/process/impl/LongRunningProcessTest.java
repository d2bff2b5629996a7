package com.bt.platform.services.process.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bt.platform.services.persistence.PersistenceServiceRegistry;
import com.bt.platform.services.process.ProcessRuntime;
import com.bt.platform.services.process.ProcessTestSupport;
import com.bt.platform.services.process.TransactionAction;
import com.bt.platform.services.process.event.StateChangeEvent;
import com.bt.platform.services.scheduler.SchedulerServiceFactory;
import com.bt.platform.services.scheduler.SchedulerServiceTest;
import com.bt.platform.utils.cache.CacheManager;
import example.ExampleServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A long-running process (TestClaim of the test resources): each event hydrates the instance from the persistence
 * store inside a JTA transaction, and the instance is dehydrated into it before the transaction commits. TestClaims
 * (long running) and TestClaimDesk (short lived) fork it as a child.
 */
public class LongRunningProcessTest
{
	private final ProcessExecutionEngine engine = ProcessExecutionEngine.getInstance();

	@BeforeClass
	public static void load() throws Exception
	{
		ExampleServer.deploy();
		ProcessTestSupport.load();
	}

	@Before
	public void clear()
	{
		// The outcomes list is static, so it is cleared before each test.
		TransactionAction.outcomes.clear();
	}

	@Test
	public void anInstanceLivesInTheStoreBetweenItsEvents() throws Exception
	{
		StateChangeEvent open = event("Open", "claim-1");
		engine.run(open);
		assertEquals("S", open.getStatus());
		// Null because after the event the instance is no longer in memory; it lives only in the
		// store.
		assertNull(ProcessManager.getInstance().getProcess("TestClaim", "claim-1"));
		ProcessRuntime runtime = stored("claim-1");
		assertTrue(runtime.isAlive());
		assertEquals("Assess", runtime.getLastStateTransition().getToState());
		// "committed" is recorded only after the commit, so this also shows the event ran inside a
		// transaction.
		assertEquals("[open committed]", TransactionAction.outcomes.toString());

		engine.run(event("Settle", "claim-1"));
		runtime = stored("claim-1");
		assertFalse(runtime.isAlive());
		assertEquals("End", runtime.getLastStateTransition().getToState());
		assertEquals("[open committed, settle committed]", TransactionAction.outcomes.toString());
	}

	@Test
	public void aFailedActionRollsBackTheEventsTransaction() throws Exception
	{
		engine.run(event("Open", "claim-2"));
		StateChangeEvent reject = event("Reject", "claim-2");
		engine.run(reject);
		assertEquals("F", reject.getStatus());
		// Both the reject and check actions ran in one transaction and both rolled back, while
		// open's earlier commit stands. So the stored instance is still alive in Assess.
		assertEquals("[open committed, reject rolled back, check rolled back]", TransactionAction.outcomes.toString());
		ProcessRuntime runtime = stored("claim-2");
		assertTrue(runtime.isAlive());
		assertEquals("Assess", runtime.getLastStateTransition().getToState());
	}

	@Test
	public void aForkedLongRunningChildIsStoredWithItsParentWhenTheParentIsStoredToo() throws Exception
	{
		engine.run(new StateChangeEvent("Begin", "claims-1", "TestClaims", "test"));
		// The child is forked and stored on another thread, hence the polling.
		ProcessRuntime child = awaitStored("claims-1-a");
		assertEquals("Assess", child.getLastStateTransition().getToState());
		assertEquals("TestClaims", child.getParentProcess().getProcessName());
		assertEquals("claims-1", child.getParentProcess().getProcessInstanceId());

		engine.run(new StateChangeEvent("Begin", "desk-1", "TestClaimDesk", "test"));
		child = awaitStored("desk-1-a");
		assertEquals("Assess", child.getLastStateTransition().getToState());
		// TestClaimDesk is short-lived and never stored, so its child keeps no parent reference.
		assertNull(child.getParentProcess());
	}

	@Test
	public void aStateMilestoneIsStoredWithTheInstanceAndCancelledWhenItsStateIsLeft() throws Exception
	{
		// The Quartz tables must exist before the milestone can be scheduled.
		SchedulerServiceTest.createQuartzTables();
		engine.run(new StateChangeEvent("Open", "claim-m", "TestClaimMilestone", "test"));
		assertEquals("Assess", stored("claim-m").getLastStateTransition().getToState());
		assertTrue(SchedulerServiceFactory.getSchedulerInstance(true, true).isTaskScheduled("claim-m_Decide", "TestClaimMilestone"));
		// the next event reloads the instance, its milestone with it, from the store
		CacheManager.getInstance().getCache("TestClaimMilestone").remove("claim-m");

		StateChangeEvent settle = new StateChangeEvent("Settle", "claim-m", "TestClaimMilestone", "test");
		engine.run(settle);
		assertEquals("S", settle.getStatus());
		assertEquals("End", stored("claim-m").getLastStateTransition().getToState());
		// Leaving Assess must cancel the milestone task even after the instance was reloaded from
		// the store.
		assertFalse(SchedulerServiceFactory.getSchedulerInstance(true, true).isTaskScheduled("claim-m_Decide", "TestClaimMilestone"));
	}

	private static ProcessRuntime awaitStored(String processInstanceId) throws Exception
	{
		// After 10 s this returns null or a runtime without a transition, and the callers'
		// assertions then fail.
		ProcessRuntime runtime = null;
		// the row is created before the child's first transition is stored with it
		for (long end = System.currentTimeMillis() + 10000; (runtime == null || runtime.getLastStateTransition() == null) && System.currentTimeMillis() < end; Thread.sleep(20))
		{
			runtime = stored(processInstanceId);
		}
		return runtime;
	}

	/** The stored runtime, read in this thread's session and then closed (as isProcessRunning does): left open, it keeps
	 *  rows the next event saves other copies of (NonUniqueObjectException) and returns stale copies on a re-read. */
	private static ProcessRuntime stored(String processInstanceId) throws Exception
	{
		try
		{
			return ProcessManager.getInstance().fetchProcess(processInstanceId);
		}
		finally
		{
			PersistenceServiceRegistry.getInstance().getService(null).close();
		}
	}

	private static StateChangeEvent event(String name, String processInstanceId)
	{
		// Every event built here goes to process TestClaim on channel "test".
		return new StateChangeEvent(name, processInstanceId, "TestClaim", "test");
	}
}
