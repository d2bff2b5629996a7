/*
 * Drives the transition actions of the TestActions and TestMoreActions process definitions by
 * running StateChangeEvents through ProcessExecutionEngine. Results are checked through
 * RecordingAction's static text and thread lists, which are cleared before each test. The
 * definitions are loaded once per class through ProcessTestSupport.load. run sends a TestActions
 * event with no instance id and, when an attribute name is given, a one-entry map of initial
 * process-context attributes; more sends a TestMoreActions event to a named instance.
 */
package com.bt.platform.services.process.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.bt.platform.services.process.IllegalStateTransitionException;
import com.bt.platform.services.process.ProcessTestSupport;
import com.bt.platform.services.process.RecordingAction;
import com.bt.platform.services.process.actions.transfomers.OutputType;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.event.StateChangeEvent;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;
import com.bt.platform.services.process.impl.ProcessManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The transition actions, run by the events of TestActions (test-actions.xml) and TestMoreActions
 * (test-more-actions.xml).
 */
public class TransitionActionsTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		ProcessTestSupport.load();
	}

	@Before
	public void clear()
	{
		// Both lists are static and shared by every test, so they are emptied to make the expected
		// contents exact.
		RecordingAction.texts.clear();
		RecordingAction.threads.clear();
	}

	@Test
	public void theLoopRunsItsActionsOncePerElementOfAnIterator() throws Exception
	{
		// The iterator goes into the initial context under "items"; its two elements give two
		// texts, in order.
		run("Loop", "items", Arrays.asList("x", "y").iterator());
		assertEquals("[x, y]", RecordingAction.texts.toString());
	}

	@Test
	public void theConcurrenceRunsItsActionsOnThePoolAndWaitsForThem() throws Exception
	{
		run("Concur", null, null);
		assertEquals(2, RecordingAction.texts.size());
		assertTrue(RecordingAction.texts.containsAll(Arrays.asList("c1", "c2")));
		// Both recorded threads differ from the test thread, and both texts are already there when
		// run returns, so run waited for them.
		assertNotSame(Thread.currentThread(), RecordingAction.threads.get(0));
		assertNotSame(Thread.currentThread(), RecordingAction.threads.get(1));
	}

	@Test
	public void theRuleTransformerResultsGoToTheirOutputTypesInOrder() throws Exception
	{
		StateChangeEvent event = new StateChangeEvent("Transform", null, "TestActions", "test");
		Map<String, Object> attrs = new HashMap<String, Object>();
		attrs.put("InputObjects", Arrays.asList("in"));
		// The request holds the two String output types in order, alpha then zeta.
		event.setRequest(new java.util.ArrayList<OutputType>(Arrays.asList(output("alpha"), output("zeta"))));
		event.addAttribute(Event.INITIAL_PROCESS_CONTEXT_ATTRIBUTES, attrs);
		ProcessExecutionEngine.getInstance().run(event);
		// The single recorded text "ZinA" is what Transform's actions made from the input "in" and
		// the two outputs.
		assertEquals("[ZinA]", RecordingAction.texts.toString());
	}

	@Test
	public void methodScriptAndRulesActionsRunAndARuleSkipsAnAction() throws Exception
	{
		long start = System.currentTimeMillis();
		run("Invoke", null, null);
		assertEquals("[invoked, script arg, rule]", RecordingAction.texts.toString());
		// Besides the three texts, the run must take at least 1000 ms.
		assertTrue(System.currentTimeMillis() - start >= 1000);
	}

	@Test
	public void anInstrumentedNodeRunsItsRuleOnEnter() throws Exception
	{
		// Once the definition's node is instrumented, sending Mark to a new instance records the
		// single text "rule".
		ProcessManager.getInstance().getProcessDefinition("TestMoreActions").instrumentNodeEnter("mark", "Marked", "rules/actions.xml", "mark");
		more("Mark", "instrumented");
		assertEquals("[rule]", RecordingAction.texts.toString());
		// A last Next is sent to the instance this test used.
		more("Next", "instrumented");
	}

	@Test
	public void aSelfEventAndASwitchedContextReachTheirInstances() throws Exception
	{
		// Begin sent to instance "self" takes it to its end; awaitEnd polls for up to ten seconds.
		more("Begin", "self");
		assertTrue(ProcessTestSupport.awaitEnd("TestMoreActions", "self"));
		more("Park", "parked");
		// Switch goes to TestActions, yet the texts show "next" and then "parked", the second from
		// the parked TestMoreActions instance.
		run("Switch", null, null);
		assertEquals("[next, parked]", RecordingAction.texts.toString());
		more("Next", "parked");
	}

	@Test
	public void aSuspendedInstanceRefusesEventsUntilResumed() throws Exception
	{
		// Park, Blink and Pause take instance "held" into the suspended state checked below.
		more("Park", "held");
		more("Blink", "held");
		more("Pause", "held");
		assertTrue(ProcessManager.getInstance().getProcess("TestMoreActions", "held").isSuspended());
		try
		{
			// Next must be refused while the instance is suspended; reaching the next line fails
			// the test, and the catch resumes the instance.
			more("Next", "held");
			assertFalse("event run on a suspended instance", true);
		}
		catch (IllegalStateTransitionException e)
		{
			ProcessExecutionEngine.getInstance().resume("TestMoreActions", "held");
		}
		// After the resume the same event is accepted and the instance reaches its end.
		more("Next", "held");
		assertTrue(ProcessTestSupport.awaitEnd("TestMoreActions", "held"));
	}

	private static void more(String eventName, String instanceId) throws Exception
	{
		// Sends an event to the given TestMoreActions instance, with no attributes.
		ProcessExecutionEngine.getInstance().run(new StateChangeEvent(eventName, instanceId, "TestMoreActions", "test"));
	}

	private static OutputType output(String varName)
	{
		OutputType type = new OutputType();
		type.setClassName("java.lang.String");
		type.setVarName(varName);
		return type;
	}

	private static void run(String eventName, String attrName, Object value) throws Exception
	{
		// Every TestActions event is sent with a null instance id.
		StateChangeEvent event = new StateChangeEvent(eventName, null, "TestActions", "test");
		if (attrName != null)
		{
			Map<String, Object> attrs = new HashMap<String, Object>();
			attrs.put(attrName, value);
			event.addAttribute(Event.INITIAL_PROCESS_CONTEXT_ATTRIBUTES, attrs);
		}
		ProcessExecutionEngine.getInstance().run(event);
	}
}
