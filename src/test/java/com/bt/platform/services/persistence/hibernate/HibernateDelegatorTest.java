/*
 * Tests the registry's "hibernate" persistence service on ExternalSystemMessage rows. It covers
 * the create, update, fetch and remove cycle, an update of the rows a where clause matches, the
 * duration passed to PerformanceMetric, a batch that writes only on updateBatch, and the
 * exceptions for a bad query and an unknown strategy. Every message comes from the message helper
 * with process name "Order" and channel "Orders". After each test all rows are deleted and the
 * service closed, so counts and orderings start from an empty table.
 */
package com.bt.platform.services.persistence.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bt.platform.domain.exceptions.ResourceBundleConfigurationException;
import com.bt.platform.domain.workflow.WorkflowStateC;
import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.persistence.Batch;
import com.bt.platform.services.persistence.PersistenceService;
import com.bt.platform.services.persistence.PersistenceServiceRegistry;
import com.bt.platform.services.persistence.QueryC;
import com.bt.platform.services.transport.ExternalSystemMessage;
import com.bt.platform.services.utils.metric.PerformanceMetric;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;

/**
 * The "hibernate" persistence strategy on the test database (hibernate/h2.cfg.xml of the test resources).
 */
public class HibernateDelegatorTest
{
	private final PersistenceService service = PersistenceServiceRegistry.getInstance().getService("hibernate");

	@After
	public void cleanUp() throws Exception
	{
		service.executeUpdate("delete from " + ExternalSystemMessage.class.getName(), null);
		service.close();
	}

	@Test
	public void createsFetchesUpdatesAndRemovesAnEntity() throws Exception
	{
		ExternalSystemMessage message = (ExternalSystemMessage) service.createEntity((Object) message("p-1", "Failed"));
		message.setChannelName("Retry");
		service.updateEntity((Object) message);
		// Closing after the update and before the fetch means the row is read back as stored, with
		// channel "Retry".
		service.close();

		ExternalSystemMessage fetched = (ExternalSystemMessage) service.fetchEntity(ExternalSystemMessage.class.getName(), message.getObjectId());
		assertEquals("Retry", fetched.getChannelName());
		service.removeEntity((Object) fetched);
		assertEquals(Collections.emptyList(), service.fetchData(" from " + ExternalSystemMessage.class.getName(), null));
	}

	@Test
	public void updatesTheRowsOfAWhereClauseWithTheObjectsProperties() throws Exception
	{
		service.createEntity((Object) message("p-1", "Failed"));
		service.createEntity((Object) message("p-2", "Failed"));
		ExternalSystemMessage template = message("p-1", "Submitted");
		template.setChannelName("Retry");

		// The template's properties are written to each row matching the named-parameter clause;
		// only p-1 matches, so p-2 keeps channel Orders and state Failed.
		service.updateEntity(template, "processInstanceId = :id", Collections.<String, Object>singletonMap("id", "p-1"));

		List<?> rows = service.fetch(new QueryC("select processInstanceId, channelName, workflowState.status from "
				+ ExternalSystemMessage.class.getName() + " order by processInstanceId"));
		// Each row of a multi-column select is an Object[] in select order: id, channel, status.
		assertEquals("[p-1, Retry, Submitted]", java.util.Arrays.toString((Object[]) rows.get(0)));
		assertEquals("[p-2, Orders, Failed]", java.util.Arrays.toString((Object[]) rows.get(1)));
	}

	@Test
	public void queriesAreMeasuredByTheirDuration() throws Exception
	{
		// A one-element array lets the anonymous metric hand the duration back; -1 marks that
		// nothing was measured.
		final long[] measured = {-1};
		new PerformanceMetric()
		{
			{
				// The instance initializer sets the inherited instance field to this subclass, so
				// measurements reach the override below.
				instance = this;
			}

			@Override
			public void measure(String metric, long duration)
			{
				measured[0] = duration;
			}
		};
		Logger metricLogger = Logger.getLogger(PersistenceService.class.getName() + ".metric");
		// The level is set to ALL only for this query; setting null in finally makes the logger
		// inherit its parent's level again.
		metricLogger.setLevel(Level.ALL);
		try
		{
			service.fetch(new QueryC("from " + ExternalSystemMessage.class.getName()));
			// Any duration from 0 up to one minute passes, while the initial -1 fails.
			assertTrue(measured[0] >= 0 && measured[0] < 60000);
		}
		finally
		{
			metricLogger.setLevel(null);
		}
	}

	@Test
	public void aBatchWritesOnlyWhenItIsUpdated() throws Exception
	{
		// A separate delegator outside the registry runs both the batch and the counts.
		PersistenceService autoClose = new HibernateDelegator(true);
		Batch batch = autoClose.createBatch();
		batch.createEntity(message("p-1", "Failed"));
		batch.createEntity(message("p-2", "Failed"));
		// Before updateBatch the two queued messages are not in the table; HQL count returns a
		// Long, hence 0L.
		assertEquals(0L, autoClose.fetch(new QueryC("select count(*) from " + ExternalSystemMessage.class.getName())).get(0));
		batch.updateBatch();
		batch.close();
		// After updateBatch both queued rows are in the table.
		assertEquals(2L, autoClose.fetch(new QueryC("select count(*) from " + ExternalSystemMessage.class.getName())).get(0));
	}

	@Test
	public void failuresComeBackAsServiceExceptions()
	{
		try
		{
			// HQL on an unmapped entity name comes back as FinderException.
			service.fetchData("from NoSuchEntity", null);
			fail();
		}
		catch (FinderException expected)
		{
		}
		try
		{
			// A strategy name the registry has no configuration for throws
			// ResourceBundleConfigurationException.
			PersistenceServiceRegistry.getInstance().getService("jdo");
			fail();
		}
		catch (ResourceBundleConfigurationException expected)
		{
		}
	}

	private static ExternalSystemMessage message(String processInstanceId, String status)
	{
		ExternalSystemMessage message = new ExternalSystemMessage();
		message.setProcessName("Order");
		message.setProcessInstanceId(processInstanceId);
		message.setChannelName("Orders");
		message.setWorkflowState(new WorkflowStateC(status));
		return message;
	}
}
