/*
 * Starts DefaultApplication through ApplicationLauncher.main once before all tests and then checks
 * what the launcher did with its startup tasks. The three nested Task classes write their names
 * into the shared static list ran when executed. FailingTask's class cannot be initialised, so it
 * never gets to execute. A handler on the launcher's logger keeps every record that carries a
 * throwable in errors. The tests only read these two lists and the launcher's application after
 * launch() has waited for the deployment.
 */
package com.bt.platform.services.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bt.platform.services.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts DefaultApplication through the launcher's main, with the startup tasks of
 * config/launcher-startuptask.properties in the test resources.
 */
public class ApplicationLauncherTest
{
	/**
	 * Static, because the launcher creates the task objects itself; a static list is the only
	 * state the test and those tasks both reach.
	 */
	static final List<String> ran = new ArrayList<String>();
	static final List<LogRecord> errors = new ArrayList<LogRecord>();
	static final Logger launcherLog = Logger.getLogger(ApplicationLauncher.class.getName());

	public static class FirstTask implements Task
	{
		public Object execute(Object[] args)
		{
			ran.add("First");
			return null;
		}
	}

	public static class FailingTask implements Task
	{
		static
		{
			// The if (true) is there because Java rejects a static initializer that cannot
			// complete normally. The throw makes initialising the class fail with
			// ExceptionInInitializerError, so execute is never reached.
			if (true) throw new IllegalStateException("cannot start");
		}

		public Object execute(Object[] args)
		{
			ran.add("Failing");
			return null;
		}
	}

	public static class LastTask implements Task
	{
		public Object execute(Object[] args)
		{
			ran.add("Last");
			return null;
		}
	}

	@BeforeClass
	public static void launch() throws Exception
	{
		launcherLog.addHandler(new Handler()
		{
			public void publish(LogRecord record)
			{
				// Only records with a throwable count, so ordinary progress messages of the
				// launcher do not change the single expected error.
				if (record.getThrown() != null) errors.add(record);
			}
			public void flush() {}
			public void close() {}
		});
		Thread main = new Thread(() -> ApplicationLauncher.main(new String[] {DefaultApplication.class.getName()}));
		// As a daemon, this thread does not keep the JVM alive if main blocks or never returns.
		main.setDaemon(true);
		main.start();
		long end = System.currentTimeMillis() + 30000;
		Application app;
		// Waits for an application whose deployment time is set, for at most 30000 ms. On timeout
		// the tests fail on their own assertions, not here.
		while (((app = ApplicationLauncher.getInstance().getApplication()) == null || app.getLastDeploymentTime() == null)
				&& System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
		}
	}

	@Test
	public void deploysTheApplicationAfterItsStartupTasks()
	{
		Application app = ApplicationLauncher.getInstance().getApplication();
		assertEquals("DefaultApplication:dev", app.toString());
		assertTrue(ran.contains("First"));
	}

	@Test
	public void failingTaskIsLoggedByClassNameAndTheNextStillRuns()
	{
		assertEquals(1, errors.size());
		assertTrue(errors.get(0).getMessage().endsWith(FailingTask.class.getName()));
		assertTrue(errors.get(0).getThrown() instanceof ExceptionInInitializerError);
		// Only First and Last appear, in that order: the failure was logged and the launcher went
		// on to the next task.
		assertEquals("[First, Last]", ran.toString());
	}
}
