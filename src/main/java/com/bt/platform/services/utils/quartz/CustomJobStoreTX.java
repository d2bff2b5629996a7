/*
 * Quartz JDBC job store for self-managed transactions that runs single and bulk trigger removal
 * inside executeWithoutLock, each as a TransactionCallback around the base class's
 * connection-taking removeTrigger.
 */
package com.bt.platform.services.utils.quartz;

import com.bt.platform.utils.logger.Logger;

import java.sql.Connection;
import java.util.List;

import org.quartz.JobPersistenceException;
import org.quartz.TriggerKey;
import org.quartz.impl.jdbcjobstore.JobStoreTX;

public final class CustomJobStoreTX extends JobStoreTX {

	private static Logger logger = Logger.getLogger(CustomJobStoreTX.class);

	public CustomJobStoreTX() {
		super();
		logger.info("Quartz Scheduler:Using CustomJobStoreTX");
	}

	/**
	 * Removes the trigger without acquiring the job store lock.
	 */
	@Override
	public boolean removeTrigger(final TriggerKey triggerKey) throws JobPersistenceException {
		return (Boolean) executeWithoutLock(new TransactionCallback() {
			@Override
			public Object execute(Connection conn) throws JobPersistenceException {
				// The boolean is boxed for the callback and unboxed by the cast above.
				return removeTrigger(conn, triggerKey) ? Boolean.TRUE : Boolean.FALSE;
			}
		});
	}

	/**
	 * Removes the triggers without acquiring the job store lock.
	 */
	@Override
	public boolean removeTriggers(final List<TriggerKey> triggerKeys) throws JobPersistenceException {
		return (Boolean) executeWithoutLock(new TransactionCallback() {
			@Override
			public Object execute(Connection conn) throws JobPersistenceException {
				boolean allFound = true;
				for (TriggerKey triggerKey : triggerKeys) {
					// The call precedes allFound so a missing key does not stop later keys being
					// removed; the result is true only when every key was found.
					allFound = removeTrigger(conn, triggerKey) && allFound;
				}
				return allFound ? Boolean.TRUE : Boolean.FALSE;
			}
		});
	}

}
