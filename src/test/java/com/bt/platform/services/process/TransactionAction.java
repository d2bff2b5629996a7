package com.bt.platform.services.process;

import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.impl.AbstractTransitionAction;
import com.bt.platform.services.transactions.TransactionManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;

/**
 * Transition action of the test processes: records, once it has ended, how the JTA transaction it ran in ended
 * ("Text committed", "Text rolled back"; "Text none" at once when there is none); fails when its "Fail" parameter is
 * true.
 */
public class TransactionAction extends AbstractTransitionAction
{
	/**
	 * This list is static, so each test clears it before it runs.
	 */
	public static final List<String> outcomes = new CopyOnWriteArrayList<String>();

	public void execute(Event event) throws ProcessExecutionException
	{
		final String text = getParameterValueAsString("Text");
		Transaction transaction = TransactionManager.getInstance().getTransaction();
		try
		{
			if (transaction == null)
			{
				outcomes.add(text + " none");
			}
			else
			{
				// The outcome is added in afterCompletion, so it appears only once the transaction
				// has ended, not when the action runs.
				transaction.registerSynchronization(new Synchronization()
				{
					public void beforeCompletion()
					{
					}

					public void afterCompletion(int status)
					{
						// Any status other than committed is recorded as "rolled back".
						outcomes.add(text + (status == Status.STATUS_COMMITTED ? " committed" : " rolled back"));
					}
				});
			}
		}
		catch (Exception e)
		{
			// A failure to register is reported as a ProcessExecutionException, not as the Fail
			// parameter's IllegalStateException.
			throw new ProcessExecutionException(e, "Unable to register with the transaction");
		}
		// Fail is checked after registration, so a failing action still records its own rollback.
		if ("true".equals(getParameterValueAsString("Fail")))
		{
			throw new IllegalStateException("failed");
		}
	}
}
