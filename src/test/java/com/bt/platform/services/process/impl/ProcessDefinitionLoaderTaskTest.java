/*
 * Checks what the class-wide load of the test repositories produced, and how definitions are
 * checked. TestOrder is merged from its base and extending definitions, and its actions refer to
 * shared action sets, down to the platform's LogContext. An auto-start instance of TestAuto
 * already waits after the load. A definition with an undefined action reference is loaded directly
 * while a temporary handler on ProcessManager's logger collects the messages of records that carry
 * an exception. Invalid inline XML is unmarshalled with Castor, and validate must throw
 * InvalidConfigurationException whose message holds the expected text.
 */
package com.bt.platform.services.process.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bt.platform.services.config.InvalidConfigurationException;
import com.bt.platform.services.process.ProcessTestSupport;
import com.bt.platform.services.process.config.ClassPathProcessDefinitionRepository;
import com.bt.platform.services.process.config.ProcessDefinition;
import com.bt.platform.services.process.config.ProcessDefinitionC;
import com.bt.platform.services.process.config.StateNodeDefinitionC;
import com.bt.platform.services.process.config.TransitionActionDefinition;
import com.bt.platform.services.process.config.TransitionActionReferenceDefinitionC;
import com.bt.platform.services.utils.xml.castor.CastorUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ProcessDefinitionLoaderTask loads config/process/ProcessRepositories of the test resources.
 */
public class ProcessDefinitionLoaderTaskTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		ProcessTestSupport.load();
	}

	@Test
	public void loadsTheExtendedDefinitionWithTheSharedActionSets()
	{
		ProcessDefinition def = ProcessManager.getInstance().getProcessDefinition("TestOrder");
		// the decision comes from the base definition, the Cancel action from the extending one
		assertNotNull(def.getNodeDefinition("Check"));
		StateNodeDefinitionC review = (StateNodeDefinitionC)def.getNodeDefinition("Review");
		// Sorted through a TreeSet, so the order getDefinedEvents returns does not matter.
		assertEquals("[Approve, Cancel, Escalate]", new java.util.TreeSet<String>(review.getDefinedEvents()).toString());
		// The extending definition's Cancel transition has exactly one action.
		assertEquals(1, review.getTransitionDefinition("Cancel").getTransitionActionDefinitions().size());
		// Audit (config/process/transitionactions.xml) refers to LogContext (the platform's)
		TransitionActionReferenceDefinitionC audit = (TransitionActionReferenceDefinitionC)((StateNodeDefinitionC)def
				.getNodeDefinition("Start")).getTransitionDefinition("Submit").getTransitionActionDefinitions().get(0);
		List<TransitionActionDefinition> auditActions = audit.getTransitionActionDefinitions();
		// The Audit reference expands to two actions, the second a reference to the LogContext
		// set.
		assertEquals(2, auditActions.size());
		assertEquals("LogContext", ((TransitionActionReferenceDefinitionC)auditActions.get(1)).getTransitionActionSetDefinition().getName());
	}

	@Test
	public void startsTheAutoStartInstance()
	{
		// Created by the load in the class setup, with no event sent by this test.
		assertEquals("Waiting", ProcessManager.getInstance().getProcess("TestAuto", "auto-1").getCurrentState().getName());
	}

	@Test
	public void aDefinitionWithAnUndefinedActionRefIsReportedAndTheLoadGoesOn()
	{
		final List<String> reported = new ArrayList<String>();
		Handler handler = new Handler()
		{
			public void publish(LogRecord record)
			{
				// Only records that carry a thrown exception are kept, by their message.
				if (record.getThrown() != null) reported.add(record.getMessage());
			}
			public void flush() {}
			public void close() {}
		};
		// The handler hangs on the logger named after ProcessManager's class.
		Logger log = Logger.getLogger(ProcessManager.class.getName());
		log.addHandler(handler);
		try
		{
			// as ProcessDefinitionLoaderTask does for each repository of ProcessRepositories
			ProcessManager.getInstance().loadProcessDefinition(new ClassPathProcessDefinitionRepository("config/process/test-bad-ref.xml"));
		}
		finally
		{
			// Removed in finally so later logging does not feed the list.
			log.removeHandler(handler);
		}
		// Exactly one such record, and loadProcessDefinition returned normally instead of
		// throwing.
		assertEquals("[Exception in resolving transition action references for process:TestBadRef]", reported.toString());
	}

	@Test
	public void validateRejectsInvalidDefinitions() throws Exception
	{
		// A transition to a node that is not defined.
		assertInvalid("<process name='P'><start><on event='Go'><transition to='Nowhere'/></on></start><end/></process>",
				"Node: Start has transition to undefined node: Nowhere");
		// Start and Wait only loop, and no end node exists.
		assertInvalid("<process name='P'><start><on event='Go'><transition to='Wait'/></on></start>"
				+ "<state name='Wait'><on event='Go'><transition to='Wait'/></on></state></process>", "Process :P has no end node");
		// An end node exists, but no node transitions to it.
		assertInvalid("<process name='P'><start/><end/></process>", "Process :P has no nodes which are transitioning to end");
	}

	private static void assertInvalid(String xml, String message) throws Exception
	{
		// The root element must unmarshal to ProcessDefinitionC, or the cast throws.
		ProcessDefinitionC def = (ProcessDefinitionC)CastorUtils.unmarshal(new StringReader(xml));
		try
		{
			def.validate();
			fail("valid: " + xml);
		}
		catch (InvalidConfigurationException e)
		{
			// Contains allows text around the expected message; the full message is shown on
			// failure.
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}
}
