/*
 * Schedules CountingTask on the non-persistent scheduler and on both persistent schedulers. The
 * tests check runs, state queries, suspension, rescheduling, group and whole-service operations,
 * and calendar exclusions. Each task counts its runs in the shared runs map under "group.name".
 * Tasks fire on scheduler threads, so the tests poll those counts with awaitRuns for up to five
 * seconds. The helpers task and every build a task and a recurrence with matching keys, which the
 * service's lookups expect. The persistent schedulers need Quartz's tables in the in-memory H2
 * database, and createQuartzTables creates them once before use.
 */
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
    /**
     * Shared by all tests here and by SchedulerServiceManagerTest. It is a concurrent map because
     * scheduler threads write to it while test threads read it. Counts are never cleared, so tests
     * either use keys of their own or compare against a count taken first.
     */
    static final Map<String, AtomicInteger> runs = new ConcurrentHashMap<String, AtomicInteger>();

    /** Counts its runs under its "key" parameter. */
    public static class CountingTask implements Task {
        public void execute(TaskContext context) {
            // computeIfAbsent creates a key's counter on its first run as one atomic step, so two
            // runs that fire together both get counted.
            runs.computeIfAbsent((String) context.getParameter("key"), k -> new AtomicInteger()).incrementAndGet();
        }
    }

    /**
     * A key that has never run has no entry and counts as 0.
     */
    static int runs(String key) {
        AtomicInteger n = runs.get(key);
        return n == null ? 0 : n.get();
    }

    /** Waits (at most 5 s) until the task of the key has run n times. */
    static void awaitRuns(String key, int n) throws InterruptedException {
        // Polls every 10 ms. On timeout the assertion fails and reports the count reached; a count
        // above n also passes.
        long end = System.currentTimeMillis() + 5000;
        while (runs(key) < n && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(key + " ran " + runs(key) + " times, expected " + n, runs(key) >= n);
    }

    /**
     * The "key" parameter is group.name. For example, task("thrice", "run") counts under
     * "run.thrice", the key the tests wait on.
     */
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
        // The repeat count counts runs after the first: 2 gives three runs 50 ms apart, 0 a single
        // run, and -1 keeps repeating until the task is cancelled.
        recurrence.setRepeatCount(repeatCount);
        return recurrence;
    }

    /**
     * Generic, so the caller gets back the concrete type, for example CronRecurrence for
     * setCronExpression.
     */
    static <R extends Recurrence> R keyed(R recurrence, String name, String group) {
        recurrence.setName(name);
        recurrence.setGroup(group);
        return recurrence;
    }

    /** The test database, as platform/scheduler/persistent*-quartz.properties name it. */
    static final String TEST_DATABASE = "jdbc:h2:mem:platform;MODE=Oracle;DB_CLOSE_DELAY=-1";
    /**
     * Read and set only inside the synchronized method below, so concurrent callers run the script
     * once per JVM.
     */
    private static boolean tablesCreated;

    /** Creates Quartz's tables in the test database of the persistent schedulers, once. */
    public static synchronized void createQuartzTables() throws Exception {
        if (!tablesCreated) {
            // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes,
            // so the tables stay for the schedulers' own connections.
            try (Connection c = DriverManager.getConnection(TEST_DATABASE, "sa", "")) {
                // The script is read from the Quartz jar on the class path.
                c.createStatement().execute("RUNSCRIPT FROM 'classpath:org/quartz/impl/jdbcjobstore/tables_h2.sql'");
            }
            // Set only after the script succeeds, so a failed attempt is tried again by the next
            // caller.
            tablesCreated = true;
        }
    }

    @Test
    public void tasksRunOnceRepeatedlyAndByCronOnTheNonPersistentScheduler() throws Exception {
        SchedulerService service = SchedulerServiceFactory.getNonPersistentSchedulerInstance();
        // Interval 0 and count 0 make a single run straight away.
        service.scheduleTask(task("once", "run"), every("once", "run", 0, 0));
        service.scheduleTask(task("thrice", "run"), every("thrice", "run", 50, 2));
        CronRecurrence cron = keyed(new CronRecurrence(), "cron", "run");
        // Six fields with seconds first, so the task fires every second, well inside awaitRuns' 5
        // s limit.
        cron.setCronExpression("* * * * * ?");
        service.scheduleTask(task("cron", "run"), cron);

        awaitRuns("run.thrice", 3);
        awaitRuns("run.cron", 1);
        // The counts are exact: the one-shot ran once, and thrice stopped after its third run.
        assertEquals(1, runs("run.once"));
        assertEquals(3, runs("run.thrice"));
        // a finished one-shot is gone, the cron task stays
        assertFalse(service.isTaskScheduled("once", "run"));
        assertTrue(service.isTaskScheduled("cron", "run"));
        // Cancelling the cron task keeps it from firing on into later tests.
        service.cancelTask("cron", "run");
    }

    @Test
    public void tasksRunOnThePersistentSchedulersFromTheTestDatabase() throws Exception {
        // Both persistent schedulers use the test database, so the tables must exist before tasks
        // are stored in them.
        createQuartzTables();
        SchedulerService nonXA = SchedulerServiceFactory.getPersistentNonXASchedulerInstance();
        SchedulerService xa = SchedulerServiceFactory.getPersistentSchedulerInstance();
        // Interval 50 ms and count 1 give two runs each, hence awaitRuns with 2.
        nonXA.scheduleTask(task("stored", "nonxa"), every("stored", "nonxa", 50, 1));
        xa.scheduleTask(task("stored", "xa"), every("stored", "xa", 50, 1));
        awaitRuns("nonxa.stored", 2);
        awaitRuns("xa.stored", 2);

        // a task waiting to run is a row of its scheduler in the database
        SimpleRecurrence later = every("parked", "stored", 0, 0);
        // Starting an hour from now keeps the trigger waiting, so its row is still in
        // QRTZ_TRIGGERS when the query runs.
        later.setStartTime(new java.util.Date(System.currentTimeMillis() + 3600000));
        nonXA.scheduleTask(task("parked", "stored"), later);
        try (Connection c = DriverManager.getConnection(TEST_DATABASE, "sa", "");
                java.sql.ResultSet rows = c.createStatement().executeQuery(
                    "SELECT SCHED_NAME FROM QRTZ_TRIGGERS WHERE TRIGGER_NAME = 'parked'")) {
            assertTrue(rows.next());
            // The row's scheduler name shows which of the two persistent schedulers stored the
            // task.
            assertEquals("PlatformPersistentNonXAScheduler", rows.getString(1));
        }
        nonXA.cancelTask("parked", "stored");
    }

    @Test
    public void anInvalidRecurrenceIsRefused() {
        SchedulerService service = SchedulerServiceFactory.getNonPersistentSchedulerInstance();
        CronRecurrence cron = keyed(new CronRecurrence(), "bad", "invalid");
        // "every day" is not a cron expression, so scheduleTask throws InvalidRecurrenceException,
        // and the task must not stay registered.
        cron.setCronExpression("every day");
        try {
            service.scheduleTask(task("bad", "invalid"), cron);
            fail("scheduled with a bad cron expression");
        } catch (InvalidRecurrenceException e) {
            assertFalse(service.isTaskScheduled("bad", "invalid"));
        }
    }

    @Test
    public void aSuspendedTaskDoesNotFireAndResumesWithItsNextFireTimePushedBack() throws Exception {
        SchedulerService service = SchedulerServiceFactory.getNonPersistentSchedulerInstance();
        // Count -1 keeps the task firing every 50 ms until it is cancelled.
        service.scheduleTask(task("paused", "manage"), every("paused", "manage", 50, -1));
        awaitRuns("manage.paused", 1);
        service.suspend("paused", "manage");
        // The 30 ms pause lets a run already under way finish before the count is taken. The
        // following 250 ms, five intervals, must add no runs.
        Thread.sleep(30);
        int suspendedAt = runs("manage.paused");
        Thread.sleep(250);
        assertEquals(suspendedAt, runs("manage.paused"));
        assertTrue(service.isTaskSuspended("paused", "manage"));
        assertTrue(service.getScheduledTask("paused", "manage").isPaused());

        long next = service.getNextFireTime("paused", "manage").getTime();
        // Resuming with 60000 pushes the next fire time back by exactly one minute from its value
        // while suspended.
        service.resume("paused", "manage", 60000);
        assertFalse(service.isTaskSuspended("paused", "manage"));
        assertEquals(next + 60000, service.getNextFireTime("paused", "manage").getTime());

        service.cancelTask("paused", "manage");
        assertFalse(service.isTaskScheduled("paused", "manage"));
        // Once the task is cancelled, both lookups return null instead of throwing.
        assertNull(service.getNextFireTime("paused", "manage"));
        assertNull(service.getScheduledTask("paused", "manage"));
    }

    @Test
    public void aTaskIsListedAndRescheduled() throws Exception {
        SchedulerService service = SchedulerServiceFactory.getNonPersistentSchedulerInstance();
        SimpleRecurrence later = every("later", "listed", 0, 0);
        // An hour ahead keeps the task from firing, so it is still listed with its start time as
        // the next fire date.
        long inAnHour = System.currentTimeMillis() + 3600000;
        later.setStartTime(new java.util.Date(inAnHour));
        service.scheduleTask(task("later", "listed"), later);

        TaskConfig listed = null;
        // The listing may include other tests' tasks, so the wanted one is picked by name and
        // group.
        for (TaskConfig scheduled : service.getScheduledTasks()) {
            if ("later".equals(scheduled.getName()) && "listed".equals(scheduled.getGroup())) {
                listed = scheduled;
            }
        }
        assertEquals(CountingTask.class.getName(), listed.getClassName());
        assertEquals("listed.later", listed.getParameters().get("key"));
        assertEquals(inAnHour, listed.getNextFireDate().getTime());
        assertEquals("[later]", service.getTaskNames("listed").toString());

        // The new recurrence has no start time and replaces the one an hour ahead, so the task
        // then runs at once.
        service.rescheduleTask("later", "listed", every("later", "listed", 0, 0));
        awaitRuns("listed.later", 1);
    }

    @Test
    public void groupsAndTheWholeServiceAreSuspendedResumedAndCancelled() throws Exception {
        SchedulerService service = SchedulerServiceFactory.getNonPersistentSchedulerInstance();
        service.scheduleTask(task("a", "grp"), every("a", "grp", 50, -1));
        service.scheduleTask(task("b", "grp"), every("b", "grp", 50, -1));
        service.suspendTaskGroup("grp");
        assertTrue(service.isTaskSuspended("a", "grp") && service.isTaskSuspended("b", "grp"));
        // A resume delay of 0 moves neither next fire time, so both tasks go on running at their
        // 50 ms interval.
        service.resumeTaskGroup("grp", 0);
        assertFalse(service.isTaskSuspended("a", "grp") || service.isTaskSuspended("b", "grp"));
        awaitRuns("grp.a", 1);
        awaitRuns("grp.b", 1);

        // Suspending the whole service also reports each task as suspended, and resuming it clears
        // that state.
        service.suspendService();
        assertTrue(service.isTaskSuspended("a", "grp"));
        service.resumeService();
        assertFalse(service.isTaskSuspended("a", "grp"));

        service.cancelTaskGroup("grp");
        assertTrue(service.getTaskNames("grp").isEmpty());
        service.scheduleTask(task("c", "grp"), every("c", "grp", 50, -1));
        // cancelAll removes every task of this scheduler, including any left behind by other
        // tests.
        service.cancelAll();
        assertTrue(service.getScheduledTasks().isEmpty());
    }

    @Test
    public void holidaysOfACalendarAreCountedAndSkipped() throws Exception {
        java.util.Calendar holiday = java.util.Calendar.getInstance();
        // Two days ahead at 10 o'clock. The date string is month/day/year with no padding, which
        // is the form getCronList is given below.
        holiday.add(java.util.Calendar.DATE, 2);
        holiday.set(java.util.Calendar.HOUR_OF_DAY, 10);
        long tenOClock = holiday.getTimeInMillis();
        String date = (holiday.get(java.util.Calendar.MONTH) + 1) + "/" + holiday.get(java.util.Calendar.DAY_OF_MONTH)
            + "/" + holiday.get(java.util.Calendar.YEAR);
        // start and end are the midnights that bound that day. end - start is one day's length: 24
        // hours, or 23 or 25 across a daylight-saving change.
        holiday.set(java.util.Calendar.HOUR_OF_DAY, 0);
        holiday.set(java.util.Calendar.MINUTE, 0);
        holiday.set(java.util.Calendar.SECOND, 0);
        holiday.set(java.util.Calendar.MILLISECOND, 0);
        long start = holiday.getTimeInMillis();
        holiday.add(java.util.Calendar.DATE, 1);
        long end = holiday.getTimeInMillis();

        SchedulerService service = SchedulerServiceFactory.getNonPersistentSchedulerInstance();
        // getCronList turns the date string into cron expressions. The first one, in a
        // CronCalendar, excludes the times it matches, here the holiday.
        String cron = SchedulerHelper.getCronList(null, date).get(0);
        service.addCalendar(new com.bt.platform.services.scheduler.calendar.CalendarC("holidays",
            new org.quartz.impl.calendar.CronCalendar(cron)));
        com.bt.platform.services.scheduler.calendar.Calendar calendar = service.getCalendar("holidays");
        // The range reaches an hour past each side of the day, so the excluded part inside it is
        // the whole day.
        assertEquals(end - start, calendar.getExcludedDuration(
            new com.bt.platform.services.scheduler.calendar.Calendar.Range(start - 3600000, end + 3600000)));
        // The range starts an hour before the holiday and lasts 3 hours. The first hour is kept,
        // and the 2 hours falling in the holiday are skipped and made up after it ends, which
        // gives end + 2 hours.
        assertEquals(end + 7200000, calendar.addExcludedDuration(
            new com.bt.platform.services.scheduler.calendar.Calendar.Range(start - 3600000, start + 7200000)));

        SimpleRecurrence onHoliday = every("holiday", "calendar", 0, 0);
        onHoliday.setStartTime(new java.util.Date(tenOClock));
        onHoliday.setCalendarName("holidays");
        // The start falls at 10 o'clock on the excluded day, so the first fire time moves to the
        // end of that day, the next midnight.
        assertEquals(end, service.scheduleTask(task("holiday", "calendar"), onHoliday).getTime());
        assertEquals(end, service.getNextFireTime("holiday", "calendar").getTime());
        service.cancelTask("holiday", "calendar");
        service.removeCalendar("holidays");
        assertFalse(service.getCalendarNames().contains("holidays"));
    }
}
