/*
 * Drives TestMilestone and TestSLA instances through the engine and checks the scheduler's
 * milestone tasks and the texts RecordingAction records. Tasks are looked up by instance id joined
 * to the milestone name with an underscore, under the process name as group, such as sla-1_Reply
 * in TestSLA. The SLA tests first put a gold SLA definition into DynamicMilestoneDefCache through
 * putGoldSLA, and only then start the instance. Timeouts are set in seconds and checked as
 * millisecond windows from a time taken before the events. Recorded texts are cleared before each
 * test.
 */
package com.bt.platform.services.process.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bt.platform.services.process.ProcessTestSupport;
import com.bt.platform.services.process.RecordingAction;
import com.bt.platform.services.process.event.StateChangeEvent;
import com.bt.platform.services.process.event.milestone.ResumeMilestoneClockEvent;
import com.bt.platform.services.process.event.milestone.SuspendMilestoneClockEvent;
import com.bt.platform.services.scheduler.SchedulerService;
import com.bt.platform.services.scheduler.SchedulerServiceFactory;
import com.bt.platform.services.scheduler.config.TaskConfig;
import com.bt.platform.utils.cache.CacheManager;

import java.util.HashSet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Milestones of states and processes, their clocks suspended and resumed, and dynamic milestone
 * definitions of an SLA, through the test definitions test-milestone and test-sla.
 */
public class MilestoneTest
{
	private final ProcessExecutionEngine engine = ProcessExecutionEngine.getInstance();
	private final SchedulerService scheduler = SchedulerServiceFactory.getSchedulerInstance(false);

	@BeforeClass
	public static void load() throws Exception
	{
		ProcessTestSupport.load();
	}

	@Before
	public void clear()
	{
		RecordingAction.texts.clear();
	}

	@Test
	public void aMissedStateMilestonePostsItsMissedEventToTheInstance() throws Exception
	{
		engine.run(new StateChangeEvent("Begin", "miss-1", "TestMilestone", "test"));
		assertTrue(ProcessTestSupport.awaitEnd("TestMilestone", "miss-1"));
		// Exactly one late text: the missed event ran once on the instance.
		assertEquals("[late]", RecordingAction.texts.toString());
	}

	@Test
	public void aMissedProcessMilestonePostsItsMissedEventOnlyWhereItsConditionHolds() throws Exception
	{
		engine.run(new StateChangeEvent("Park", "whole-1", "TestMilestone", "test"));
		assertTrue(ProcessTestSupport.awaitEnd("TestMilestone", "whole-1"));
		assertEquals("[overdue]", RecordingAction.texts.toString());
		assertFalse(scheduler.isTaskScheduled("miss-1_Whole", "TestMilestone"));
	}

	@Test
	public void aSuspendedClockHoldsTheMilestoneUntilItIsResumed() throws Exception
	{
		engine.run(new StateChangeEvent("Park", "held-1", "TestMilestone", "test"));
		// The clock is suspended while the instance is still in the state before Next.
		engine.run(new SuspendMilestoneClockEvent("held-1", "TestMilestone", "test"));
		engine.run(new StateChangeEvent("Next", "held-1", "TestMilestone", "test"));
		// After Next, the Reply milestone's task exists but is held as suspended.
		assertTrue(scheduler.isTaskSuspended("held-1_Reply", "TestMilestone"));
		// Resuming lets the held milestone fire, so the instance reaches its end through the
		// missed event.
		engine.run(new ResumeMilestoneClockEvent("held-1", "TestMilestone", "test"));
		assertTrue(ProcessTestSupport.awaitEnd("TestMilestone", "held-1"));
		assertEquals("[late]", RecordingAction.texts.toString());
	}

	@Test
	public void anSLAsDynamicDefinitionReplacesTheTimeoutAndMeetingTheMilestoneCancelsIt() throws Exception
	{
		// Draft is a sub-milestone of Reply with a 30 second timeout, against Reply's 60.
		MilestoneDefinitionRuntimeC draft = milestone("Draft", 30L);
		draft.setParentName("Reply");
		putGoldSLA(milestone("Reply", 60L), draft);

		// Start is taken before Begin, so the measured delay includes the time the two events
		// take.
		long start = System.currentTimeMillis();
		engine.run(new StateChangeEvent("Begin", "sla-1", "TestSLA", "test"));
		engine.run(new StateChangeEvent("Go", "sla-1", "TestSLA", "test"));
		// the first sub-state's definition stands for the milestone, its name suffixes the missed event
		TaskConfig task = scheduler.getScheduledTask("sla-1_Reply", "TestSLA");
		long fireIn = task.getNextFireDate().getTime() - start;
		// Draft's 30 seconds win over Reply's 60: 30 becomes 30000 ms, and the delay must fall in
		// [30000, 40000).
		assertTrue(String.valueOf(fireIn), fireIn >= 30000 && fireIn < 40000);
		// The EVENT parameter is Late suffixed with the sub-state's name, Draft.
		assertEquals("Late_Draft", task.getParameters().get("EVENT"));
		engine.run(new StateChangeEvent("Answer", "sla-1", "TestSLA", "test"));
		assertTrue(ProcessTestSupport.awaitEnd("TestSLA", "sla-1"));
		// Answer meets the milestone, so its task is no longer scheduled.
		assertFalse(scheduler.isTaskScheduled("sla-1_Reply", "TestSLA"));
	}

	@Test
	public void reEnteringAStateOnARestartClockMilestonesEventRestartsItUnderTheSLAsDefinition() throws Exception
	{
		putGoldSLA(milestone("Chase", 60L));
		engine.run(new StateChangeEvent("Begin", "sla-2", "TestSLA", "test"));
		engine.run(new StateChangeEvent("Go", "sla-2", "TestSLA", "test"));
		// Taken just before Remind, so the delay is measured from the restart and not from Begin.
		long remindedAt = System.currentTimeMillis();
		StateChangeEvent remind = new StateChangeEvent("Remind", "sla-2", "TestSLA", "test");
		engine.run(remind);
		assertEquals("S", remind.getStatus());
		// the met milestone's task was cancelled and scheduled anew
		long fireIn = scheduler.getScheduledTask("sla-2_Chase", "TestSLA").getNextFireDate().getTime() - remindedAt;
		// Chase's 60 seconds from the SLA apply anew: 60000 ms after Remind, within a 10 second
		// window.
		assertTrue(String.valueOf(fireIn), fireIn >= 60000 && fireIn < 70000);
		engine.run(new StateChangeEvent("Answer", "sla-2", "TestSLA", "test"));
		assertTrue(ProcessTestSupport.awaitEnd("TestSLA", "sla-2"));
		// Reaching the end removes the Chase task.
		assertFalse(scheduler.isTaskScheduled("sla-2_Chase", "TestSLA"));
	}

	/**
	 * A runtime milestone definition of TestSLA; the timeout is in seconds, as the asserted
	 * windows show.
	 */
	private static MilestoneDefinitionRuntimeC milestone(String name, long timeout)
	{
		MilestoneDefinitionRuntimeC def = new MilestoneDefinitionRuntimeC();
		def.setProcessName("TestSLA");
		def.setName(name);
		def.setTimeout(timeout);
		return def;
	}

	/**
	 * Wraps each definition in its own map entry of one gold SLA and stores it under key gold,
	 * replacing any SLA an earlier test left there.
	 */
	private static void putGoldSLA(MilestoneDefinitionRuntimeC... defs)
	{
		ProcessSLADefinitionRuntimeC gold = new ProcessSLADefinitionRuntimeC();
		gold.setKey("gold");
		// A fresh set is given before the entries are added through getSlaDefMap.
		gold.setSlaDefMap(new HashSet<ProcessSLADefinitionMapRuntimeC>());
		for (MilestoneDefinitionRuntimeC def : defs)
		{
			ProcessSLADefinitionMapRuntimeC map = new ProcessSLADefinitionMapRuntimeC();
			map.setMilestoneDef(def);
			gold.getSlaDefMap().add(map);
		}
		CacheManager.getInstance().getCache("DynamicMilestoneDefCache").put("gold", gold);
	}
}
