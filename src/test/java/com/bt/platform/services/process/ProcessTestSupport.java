package com.bt.platform.services.process;

import com.bt.platform.services.process.impl.ProcessDefinitionLoaderTask;
import com.bt.platform.services.process.impl.ProcessManager;
import com.bt.platform.services.system.configurationloader.DomainXMLMappingLoaderTaskC;

/**
 * Runs the startup tasks the process tests rest on, once per JVM: the Castor mappings, then the
 * process and event definitions of config/process/ProcessRepositories in the test resources.
 */
public final class ProcessTestSupport
{
	private static boolean isLoaded;

	/**
	 * Synchronized so test classes run in parallel cannot start the loaders twice. The flag is set
	 * only after both loaders succeed, so a failed load is tried again by the next caller.
	 */
	public static synchronized void load() throws Exception
	{
		if (!isLoaded)
		{
			// The Castor mappings load first, ahead of the process definitions.
			new DomainXMLMappingLoaderTaskC().execute(null);
			new ProcessDefinitionLoaderTask().execute(null);
			isLoaded = true;
		}
	}

	/**
	 * Waits (up to 10 s) until the instance has reached its end state and is gone.
	 */
	public static boolean awaitEnd(String processName, String processInstanceId) throws InterruptedException
	{
		// Polls every 20 ms for up to 10 s. It returns false if the instance still exists at the
		// deadline, and callers assert on that.
		long end = System.currentTimeMillis() + 10000;
		while (ProcessManager.getInstance().getProcess(processName, processInstanceId) != null && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
		}
		return ProcessManager.getInstance().getProcess(processName, processInstanceId) == null;
	}
}
