/*
 * Runs events of process TestPersistence through the engine and checks how many
 * ExternalSystemMessage rows the persistence actions leave in the tests' database. The class-wide
 * load comes first, the recorded texts are emptied before each test, and every message row is
 * deleted after it, so each count starts from zero. The helper run puts a message and, when an id
 * is given, query parameters into the initial process context, runs the event and returns it for
 * status checks.
 */
package com.bt.platform.services.process.actions.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bt.platform.domain.workflow.WorkflowStateC;
import com.bt.platform.services.persistence.QueryC;
import com.bt.platform.services.persistence.hibernate.HibernateDelegator;
import com.bt.platform.services.process.ProcessTestSupport;
import com.bt.platform.services.process.RecordingAction;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.event.StateChangeEvent;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.services.transport.ExternalSystemMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The persistence transition actions in a local transaction, run by the events of TestPersistence
 * (test-persistence.xml) on the tests' database.
 */
public class PersistenceActionsTest
{
	/**
	 * HQL count over the entity's class name; fetch returns a one-element list whose Long is
	 * compared with 2L and 0L below.
	 */
	private static final String COUNT = "select count(*) from " + ExternalSystemMessage.class.getName();

	/**
	 * Reads and clears the same table the actions write to.
	 */
	private final HibernateDelegator store = new HibernateDelegator(true);

	@BeforeClass
	public static void load() throws Exception
	{
		ProcessTestSupport.load();
	}

	@Before
	public void clear()
	{
		RecordingAction.texts.clear();
	}

	@After
	public void cleanUp() throws Exception
	{
		// Deletes every message row with no parameters, so the next test's counts start at zero.
		store.executeUpdate("delete from " + ExternalSystemMessage.class.getName(), null);
	}

	@Test
	public void storedMessagesAreReadBackAndRemovedByTheActions() throws Exception
	{
		run("Store", "p-1");
		run("Store", "p-2");
		assertEquals("[stored 1, stored 1]", RecordingAction.texts.toString());
		assertEquals(2L, store.fetch(new QueryC(COUNT)).get(0));

		// Run with a null id, so no QueryParameters attribute is set; both rows stored above are
		// gone afterwards.
		run("Remove", null);
		assertEquals(0L, store.fetch(new QueryC(COUNT)).get(0));
	}

	@Test
	public void aFailedActionRollsTheLocalTransactionBack() throws Exception
	{
		// StoreAndFail records its store and then fails the event.
		StateChangeEvent event = run("StoreAndFail", "p-1");
		assertTrue(event.isFailed());
		assertEquals("[stored 1]", RecordingAction.texts.toString());
		// A count of zero after the recorded store shows the insert was rolled back with the local
		// transaction.
		assertEquals(0L, store.fetch(new QueryC(COUNT)).get(0));
	}

	private static StateChangeEvent run(String eventName, String processInstanceId) throws Exception
	{
		// The event's instance id is null; the id passed in goes only into the message and the
		// query parameters.
		StateChangeEvent event = new StateChangeEvent(eventName, null, "TestPersistence", "test");
		Map<String, Object> attrs = new HashMap<String, Object>();
		ExternalSystemMessage message = new ExternalSystemMessage();
		message.setProcessName("Order");
		message.setProcessInstanceId(processInstanceId);
		message.setWorkflowState(new WorkflowStateC("Failed"));
		attrs.put("message", message);
		if (processInstanceId != null)
		{
			// Binds the query parameter id to the instance id in a mutable map.
			attrs.put("QueryParameters", new HashMap<String, Object>(java.util.Collections.singletonMap("id", processInstanceId)));
		}
		event.addAttribute(Event.INITIAL_PROCESS_CONTEXT_ATTRIBUTES, attrs);
		ProcessExecutionEngine.getInstance().run(event);
		return event;
	}
}
