package com.bt.platform.services.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bt.platform.services.scheduler.config.TaskConfig;
import com.bt.platform.services.scheduler.recurrence.CronRecurrence;
import com.bt.platform.services.scheduler.recurrence.Recurrence;
import com.bt.platform.services.scheduler.recurrence.SimpleRecurrence;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * Tasks on the schedulers of SchedulerServiceFactory, configured by the platform's Quartz property files.
 */
public class SchedulerServiceTest {
    static final Map<String, AtomicInteger> runs = new ConcurrentHashMap<String, AtomicInteger>();

    /** Counts its runs under its "key" parameter. */
    public static class CountingTask implements Task {
        public void execute(TaskContext context) {
            runs.computeIfAbsent((String) context.getParameter("key"), k -> new AtomicInteger()).incrementAndGet();
        }
    }

    static int runs(String key) {
        AtomicInteger n = runs.get(key);
        return n == null ? 0 : n.get();
    }

    /** Waits (at most 5 s) until the task of the key has run n times. */
    static void awaitRuns(String key, int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (runs(key) < n && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(key + " ran " + runs(key) + " times, expected " + n, runs(key) >= n);
    }

    static TaskConfig task(String name, String group) {
        TaskConfig task = new TaskConfig();
        task.setName(name);
        task.setGroup(group);
        task.setClassName(CountingTask.class.getName());
        task.addParameter("key", group + "." + name);
        return task;
    }

    /** A simple recurrence keyed like its task, as the service's operations expect. */
    static SimpleRecurrence every(String name, String group, long interval, int repeatCount) {
        SimpleRecurrence recurrence = new SimpleRecurrence();
        keyed(recurrence, name, group);
        recurrence.setRepeatInterval(interval);
        recurrence.setRepeatCount(repeatCount);
        return recurrence;
    }

    static <R extends Recurrence> R keyed(R recurrence, String name, String group) {
        recurrence.setName(name);
        recurrence.setGroup(group);
        return recurrence;
    }

    private static boolean tablesCreated;

    /** Creates Quartz's tables in the test database of the persistent schedulers, once. */
    static synchronized void createQuartzTables() throws Exception {
        if (!tablesCreated) {
            try (Connection c = DriverManager.getConnection("jdbc:h2:mem:platform;MODE=Oracle;DB_CLOSE_DELAY=-1", "sa", "")) {
                c.createStatement().execute("RUNSCRIPT FROM 'classpath:org/quartz/impl/jdbcjobstore/tables_h2.sql'");
            }
            tablesCreated = true;
        }
    }

    @Test
    public void tasksRunOnceRepeatedlyAndByCronOnTheNonPersistentScheduler() throws Exception {
        SchedulerService service = SchedulerServiceFactory.getNonPersistentSchedulerInstance();
        service.scheduleTask(task("once", "run"), every("once", "run", 0, 0));
        service.scheduleTask(task("thrice", "run"), every("thrice", "run", 50, 2));
        CronRecurrence cron = keyed(new CronRecurrence(), "cron", "run");
        cron.setCronExpression("* * * * * ?");
        service.scheduleTask(task("cron", "run"), cron);

        awaitRuns("run.thrice", 3);
        awaitRuns("run.cron", 1);
        assertEquals(1, runs("run.once"));
        assertEquals(3, runs("run.thrice"));
        // a finished one-shot is gone, the cron task stays
        assertFalse(service.isTaskScheduled("once", "run"));
        assertTrue(service.isTaskScheduled("cron", "run"));
        service.cancelTask("cron", "run");
    }

    @Test
    public void tasksRunOnThePersistentSchedulersFromTheTestDatabase() throws Exception {
        createQuartzTables();
        SchedulerService nonXA = SchedulerServiceFactory.getPersistentNonXASchedulerInstance();
        SchedulerService xa = SchedulerServiceFactory.getPersistentSchedulerInstance();
        nonXA.scheduleTask(task("stored", "nonxa"), every("stored", "nonxa", 50, 1));
        xa.scheduleTask(task("stored", "xa"), every("stored", "xa", 50, 1));
        awaitRuns("nonxa.stored", 2);
        awaitRuns("xa.stored", 2);
    }

    @Test
    public void anInvalidRecurrenceIsRefused() {
        SchedulerService service = SchedulerServiceFactory.getNonPersistentSchedulerInstance();
        CronRecurrence cron = keyed(new CronRecurrence(), "bad", "invalid");
        cron.setCronExpression("every day");
        try {
            service.scheduleTask(task("bad", "invalid"), cron);
            fail("scheduled with a bad cron expression");
        } catch (InvalidRecurrenceException e) {
            assertFalse(service.isTaskScheduled("bad", "invalid"));
        }
    }
}
