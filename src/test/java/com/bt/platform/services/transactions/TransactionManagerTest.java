/*
 * Exercises the TransactionManager singleton and TransactionInterceptor against the JTA manager
 * that ExampleServer.deploy makes available once per class. Each test starts transactions by
 * attribute name and checks which Transaction is current, and its status, after each end. The
 * interceptor test registers attributes for entity Order with TransactionAttributeManager, then
 * proxies an anonymous Orders whose place method records every completion status in the shared
 * static outcomes list.
 */
package com.bt.platform.services.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.bt.platform.domain.application.ApplicationContext;
import com.bt.platform.domain.workflow.EntityWorkflowConfiguration;
import com.bt.platform.services.Service;
import example.ExampleServer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The platform's transaction manager over the JTA transaction manager of JNDI, and the interceptor that runs a
 * service's methods in transactions by the attributes given for them.
 */
public class TransactionManagerTest
{
	/**
	 * As the assertions below show, starts and ends pair up like a stack: each endTransaction
	 * undoes the most recent startTransaction and brings back whatever was current before it.
	 */
	private final TransactionManager tm = TransactionManager.getInstance();

	@BeforeClass
	public static void deploy() throws Exception
	{
		ExampleServer.deploy();
	}

	@After
	public void endAll()
	{
		// Passing false ends any transaction a failed test left open without committing it, so
		// nothing leaks into the next test.
		tm.endAllTransactions(false);
	}

	public interface Orders extends Service
	{
		void place(boolean fail) throws Exception;
	}

	/** The outcome of each transaction the service ran in (Status.STATUS_COMMITTED or _ROLLEDBACK), in order. */
	static final List<Integer> outcomes = new ArrayList<Integer>();

	@Test
	public void aServiceBehindTheInterceptorRunsInATransactionThatAnUncheckedFailureRollsBack() throws Exception
	{
		EntityWorkflowConfiguration config = new EntityWorkflowConfiguration();
		config.setName("Order");
		// Gives the application context a workflow configuration named Order, the same entity name
		// that both descriptors below are registered under.
		ApplicationContext.setEntityWorkflowConfiguration(config);
		// place(boolean) gets Required, while cancel gets lowercase required, which the last
		// assertion shows is not recognised and falls back to Supports.
		TransactionAttributeManager.getInstance().addTransactionAttributes(Arrays.asList(
				transaction("Required", method("Order", "place", "boolean")),
				transaction("required", method("Order", "cancel"))));
		Orders orders = (Orders) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Orders.class},
				new TransactionInterceptor(new Orders()
				{
					public void place(boolean fail) throws Exception
					{
						final List<Integer> outcomes = TransactionManagerTest.outcomes;
						// This only works because the interceptor has already begun a transaction
						// for place; afterCompletion then reports whether that transaction
						// committed or rolled back.
						tm.getTransaction().registerSynchronization(new Synchronization()
						{
							public void beforeCompletion()
							{
							}

							public void afterCompletion(int status)
							{
								outcomes.add(status);
							}
						});
						if (fail)
						{
							// An unchecked exception escaping the method makes the interceptor
							// roll back, which gives STATUS_ROLLEDBACK as the second outcome.
							throw new IllegalStateException("failed");
						}
					}
				}));
		// The list is static and survives across runs, so it is emptied before the two calls are
		// counted.
		outcomes.clear();
		orders.place(false);
		try
		{
			orders.place(true);
			fail();
		}
		catch (IllegalStateException expected)
		{
		}
		// The first call commits and the second rolls back, and afterwards no transaction is left
		// current.
		assertEquals(Arrays.asList(Status.STATUS_COMMITTED, Status.STATUS_ROLLEDBACK), outcomes);
		assertNull(tm.getTransaction());
		// an attribute of no known name counts as Supports
		assertEquals("Supports", TransactionAttributeManager.getInstance().getTransactionAttribute("Order", "cancel", new String[0]));
	}

	@Test
	public void requiredJoinsTheTransactionAndRequiresNewRunsItsOwnBesideIt() throws Exception
	{
		tm.startTransaction("Required");
		Transaction outer = tm.getTransaction();
		assertNotNull(outer);
		// A second Required joins the first, so the same transaction comes back, and ending it
		// with true leaves it active because the outer start still owns it.
		tm.startTransaction("Required");
		assertSame(outer, tm.getTransaction());
		tm.endTransaction(true);
		assertEquals(Status.STATUS_ACTIVE, outer.getStatus());

		// RequiresNew sets the outer transaction aside and starts another; ending it with false
		// rolls back only the inner one and restores the outer.
		tm.startTransaction("RequiresNew");
		Transaction inner = tm.getTransaction();
		assertNotSame(outer, inner);
		tm.endTransaction(false);
		assertEquals(Status.STATUS_ROLLEDBACK, inner.getStatus());
		assertSame(outer, tm.getTransaction());

		// NotSupported runs with no transaction at all; its end brings the outer one back.
		tm.startTransaction("NotSupported");
		assertNull(tm.getTransaction());
		tm.endTransaction(true);
		assertSame(outer, tm.getTransaction());
		// This last end matches the first start, so it commits the outer transaction.
		tm.endTransaction(true);
		assertEquals(Status.STATUS_COMMITTED, outer.getStatus());
		assertNull(tm.getTransaction());
	}

	@Test
	public void mandatoryWantsATransactionAndNeverNone()
	{
		try
		{
			tm.startTransaction("Mandatory");
			fail();
		}
		catch (MandatoryTransactionException expected)
		{
		}
		tm.startTransaction("Required");
		try
		{
			// Never is refused while a transaction is current; the Required one left open here is
			// ended by the @After hook.
			tm.startTransaction("Never");
			fail();
		}
		catch (NoTransactionException expected)
		{
		}
	}

	private static TransactionDescriptor transaction(String attribute, MethodDescriptor method)
	{
		TransactionDescriptor transaction = new TransactionDescriptor();
		transaction.setName(attribute);
		transaction.setMethodDescriptors(Arrays.asList(method));
		return transaction;
	}

	private static MethodDescriptor method(String entityName, String name, String... parameterTypes)
	{
		MethodDescriptor method = new MethodDescriptor();
		method.setEntityName(entityName);
		method.setName(name);
		// Parameter types are given as type names: place's list holds boolean and cancel's is
		// empty.
		method.setMethodParamaters(Arrays.asList(parameterTypes));
		return method;
	}
}
