/*
 * Schedules the counting task of SchedulerServiceTest from XML files and waits for its runs
 * through that class's shared counters. The mappings are loaded once before the tests, since
 * scheduleTaskFromXml reads the files through them. Each test takes the count of "xml.task" before
 * scheduling, because that counter is shared and keeps earlier runs.
 */
package com.bt.platform.services.scheduler;

import static com.bt.platform.services.scheduler.SchedulerServiceTest.awaitRuns;
import static com.bt.platform.services.scheduler.SchedulerServiceTest.runs;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bt.platform.services.system.configurationloader.DomainXMLMappingLoaderTaskC;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tasks scheduled from XML files through the default Castor mapping, loaded as at the program's start.
 */
public class SchedulerServiceManagerTest {
    @BeforeClass
    public static void loadMappings() throws Exception {
        new DomainXMLMappingLoaderTaskC().execute(null);
    }

    @Test
    public void aTaskFromXmlRunsAndIsReplacedWhenScheduledAgain() throws Exception {
        int before = runs("xml.task");
        SchedulerServiceManager.scheduleTaskFromXml("scheduler/tasks.xml");
        // Scheduling the same file a second time replaces the task instead of failing, and the
        // task runs once more.
        awaitRuns("xml.task", before + 1);
        SchedulerServiceManager.scheduleTaskFromXml("scheduler/tasks.xml");
        awaitRuns("xml.task", before + 2);
        // The task is cancelled so the non-persistent scheduler no longer holds it for other
        // tests.
        SchedulerServiceFactory.getNonPersistentSchedulerInstance().cancelTask("task", "xml");
    }

    @Test
    public void aCustomSchedulerRunsTheTasksOfAnXmlFile() throws Exception {
        SchedulerService custom = SchedulerServiceFactory.addCustomSchedulerInstance("custom", "scheduler/custom-quartz.properties");
        int before = runs("xml.task");
        SchedulerServiceManager.scheduleTaskFromXml("scheduler/tasks.xml", "custom");
        awaitRuns("xml.task", before + 1);
        assertTrue(custom.isTaskScheduled("task", "xml"));
        // The task went only to the named scheduler, not to the default non-persistent one.
        assertFalse(SchedulerServiceFactory.getNonPersistentSchedulerInstance().isTaskScheduled("task", "xml"));
        // shutdown stops the custom scheduler, so it no longer runs tasks after this test.
        custom.shutdown();
    }

    @Test
    public void anInvalidEntrySchedulesNothing() {
        try {
            SchedulerServiceManager.scheduleTaskFromXml("scheduler/invalid-tasks.xml");
            fail("scheduled an invalid configuration");
        } catch (SchedulerException e) {
            // Even the valid entry of the file is absent afterwards, so one bad entry keeps the
            // whole file from being scheduled.
            assertFalse(SchedulerServiceFactory.getNonPersistentSchedulerInstance().isTaskScheduled("valid", "invalid-xml"));
        }
    }
}
