/*
 * Quartz JDBC job store for container-managed transactions that runs trigger remove, pause, resume
 * and replace, single and bulk removal included, through executeWithoutLock. Each override wraps
 * the base class's connection-taking method in a TransactionCallback and, where a result is
 * needed, boxes the boolean and casts it back.
 */
package com.bt.platform.services.utils.quartz;

import com.bt.platform.utils.logger.Logger;

import java.sql.Connection;
import java.util.List;

import org.quartz.JobPersistenceException;
import org.quartz.TriggerKey;
import org.quartz.impl.jdbcjobstore.JobStoreCMT;
import org.quartz.spi.OperableTrigger;

public final class CustomJobStoreCMT extends JobStoreCMT {

	private static Logger logger = Logger.getLogger(CustomJobStoreCMT.class);

	public CustomJobStoreCMT() {
		super();
		// Logged at construction so the log shows which store Quartz instantiated.
		logger.info("Quartz Scheduler:Using CustomJobStoreCMT");
	}

	/*
	 * The trigger operations below run without acquiring the job store lock.
	 */
	@Override
	public boolean removeTrigger(final TriggerKey triggerKey) throws JobPersistenceException {
		return (Boolean) executeWithoutLock(new TransactionCallback() {
			@Override
			public Object execute(Connection conn) throws JobPersistenceException {
				return removeTrigger(conn, triggerKey) ? Boolean.TRUE : Boolean.FALSE;
			}
		});
	}

	@Override
	public void pauseTrigger(final TriggerKey triggerKey) throws JobPersistenceException {
		executeWithoutLock(new TransactionCallback() {
			@Override
			public Object execute(Connection conn) throws JobPersistenceException {
				pauseTrigger(conn, triggerKey);
				// Void operations return null from the callback, which the caller discards.
				return null;
			}
		});
	}

	@Override
	public void resumeTrigger(final TriggerKey triggerKey) throws JobPersistenceException {
		executeWithoutLock(new TransactionCallback() {
			@Override
			public Object execute(Connection conn) throws JobPersistenceException {
				resumeTrigger(conn, triggerKey);
				return null;
			}
		});

	}

	@Override
	public boolean replaceTrigger(final TriggerKey triggerKey, final OperableTrigger newTrigger)
			throws JobPersistenceException {
		return (Boolean) executeWithoutLock(new TransactionCallback() {
			@Override
			public Object execute(Connection conn) throws JobPersistenceException {
				return replaceTrigger(conn, triggerKey, newTrigger) ? Boolean.TRUE : Boolean.FALSE;
			}
		});
	}

	@Override
	public boolean removeTriggers(final List<TriggerKey> triggerKeys) throws JobPersistenceException {
		return (Boolean) executeWithoutLock(new TransactionCallback() {
			@Override
			public Object execute(Connection conn) throws JobPersistenceException {
				boolean allFound = true;
				for (TriggerKey triggerKey : triggerKeys) {
					// removeTrigger is evaluated before allFound, so every key is removed even
					// after a miss: for keys [missing, present] the second is still deleted and
					// false is returned; an empty list returns true.
					allFound = removeTrigger(conn, triggerKey) && allFound;
				}
				return allFound ? Boolean.TRUE : Boolean.FALSE;
			}
		});
	}

}
