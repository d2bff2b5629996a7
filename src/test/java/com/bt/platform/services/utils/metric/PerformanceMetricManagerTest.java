/*
 * Starts metric collection for a duration of 1 and checks that a StopMetricCollectionTask was
 * scheduled on the non-persistent scheduler. It then reschedules that task with a SimpleRecurrence
 * carrying only the name, and polls for up to 3000 ms until collection has stopped. Finally it
 * removes the resources.meta file the collection wrote, and the temporary folder.
 */
package com.bt.platform.services.utils.metric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bt.platform.services.scheduler.SchedulerService;
import com.bt.platform.services.scheduler.SchedulerServiceFactory;
import com.bt.platform.services.scheduler.recurrence.SimpleRecurrence;
import com.bt.platform.utils.logger.Level;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PerformanceMetricManagerTest {
    @Test
    public void collectionStopsByTheTaskScheduledForTheEndOfItsDuration() throws Exception {
        File folder = Files.createTempDirectory("metrics").toFile();
        long start = System.currentTimeMillis();
        // The last argument is the duration: the assertion below puts the stop between 60000 ms
        // after start and 60000 ms after now, so 1 means one minute.
        PerformanceMetricManager.startCollection(new File(folder, "metrics.log").getPath(), "metric.test", Level.INFO, null, 1);
        assertTrue(PerformanceMetricManager.isCollectionInProgress());

        SchedulerService scheduler = SchedulerServiceFactory.getNonPersistentSchedulerInstance();
        long stopAt = scheduler.getNextFireTime("StopMetricCollectionTask", "DEFAULT").getTime();
        assertTrue(stopAt >= start + 60000 && stopAt <= System.currentTimeMillis() + 60000);

        // bring the stop forward to now
        SimpleRecurrence now = new SimpleRecurrence();
        now.setName("StopMetricCollectionTask");
        // Task name and group must match the ones startCollection used, or another task would be
        // rescheduled.
        scheduler.rescheduleTask("StopMetricCollectionTask", "DEFAULT", now);
        long end = System.currentTimeMillis() + 3000;
        while (PerformanceMetricManager.isCollectionInProgress() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertFalse(PerformanceMetricManager.isCollectionInProgress());
        // The file must go first, because File.delete does not remove a directory that is not
        // empty.
        assertTrue(new File(folder, "resources.meta").delete());
        folder.delete();
    }
}
