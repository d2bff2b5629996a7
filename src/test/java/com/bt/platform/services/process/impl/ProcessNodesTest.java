/*
 * Drives the shared process engine with StateChangeEvents on the test definitions loaded once, and
 * checks the texts RecordingAction collects, cleared before each test. Tests that start
 * asynchronous work wait for the instance to end through ProcessTestSupport.awaitEnd before
 * asserting. The listener test passes a ProcessStateChangeEventQueue to a watching instance
 * through its initial context attributes and reads the notifications the watched process produces
 * from that queue.
 */
package com.bt.platform.services.process.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bt.platform.services.process.ProcessTestSupport;
import com.bt.platform.services.process.RecordingAction;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.event.ProcessStateChangeNotificationEvent;
import com.bt.platform.services.process.event.StateChangeEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Fork/join, call and exception-handler nodes and process listeners, through the test definitions
 * test-fork, test-part, test-call, test-watch and test-actions.
 */
public class ProcessNodesTest
{
	/**
	 * The engine is a singleton, so every test here runs on the same instance.
	 */
	private final ProcessExecutionEngine engine = ProcessExecutionEngine.getInstance();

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

	@Test
	public void theForkStartsItsChildrenAndTheJoinWaitsForTheirEnds() throws Exception
	{
		engine.run(new StateChangeEvent("Begin", "fork-1", "TestFork", "test"));
		assertTrue(ProcessTestSupport.awaitEnd("TestFork", "fork-1"));
		// The children's texts are checked only by content, with no order, but the total of three
		// leaves room for just one text per child and the join's.
		assertTrue(RecordingAction.texts.toString(), RecordingAction.texts.contains("part fork-1-a"));
		assertTrue(RecordingAction.texts.toString(), RecordingAction.texts.contains("part fork-1-b"));
		assertTrue(RecordingAction.texts.contains("joined"));
		assertEquals(3, RecordingAction.texts.size());
	}

	@Test
	public void aChildsOwnInheritedAttributesReachNeitherTheParentsNorTheOtherChildren() throws Exception
	{
		// The map is a mutable copy; after the instance ends it must still equal {shared=x}, so
		// child a's own attributes under "aAttrs" were not written into the inherited map.
		Map<String, Object> inherited = new HashMap<String, Object>(Map.of("shared", "x"));
		StateChangeEvent begin = new StateChangeEvent("Begin", "fork-2", "TestFork", "test");
		begin.addAttribute(Event.INITIAL_PROCESS_CONTEXT_ATTRIBUTES,
				new HashMap<String, Object>(Map.of("_InheritedAttributes", inherited, "aAttrs", Map.of("only", "a"))));
		engine.run(begin);
		assertTrue(ProcessTestSupport.awaitEnd("TestFork", "fork-2"));
		assertEquals(Map.of("shared", "x"), inherited);
	}

	@Test
	public void theCallNodeKeepsTheReplyOfTheCalledProcess() throws Exception
	{
		engine.run(new StateChangeEvent("Ask", "call-1", "TestCall", "test"));
		// The call node records the called part's text and then the reply it kept, in this exact
		// order.
		assertEquals("[part part-called, reply part part-called]", RecordingAction.texts.toString());
	}

	@Test
	public void theExceptionHandlerTakesOverWhenAnActionFails() throws Exception
	{
		StateChangeEvent fail = new StateChangeEvent("Fail", "fail-1", "TestActions", "test");
		engine.run(fail);
		// The event is flagged failed and the handler's text is the only one recorded.
		assertTrue(fail.isFailed());
		assertEquals("[handled]", RecordingAction.texts.toString());
	}

	@Test
	public void aListenerProcessIsToldOfTheStateChangesOfTheProcessItListensTo() throws Exception
	{
		ProcessStateChangeEventQueue queue = new ProcessStateChangeEventQueue();
		// The queue goes in a mutable list under "_ProcessStateChangeEventListener" in the
		// watcher's initial context attributes.
		List<Object> listeners = new ArrayList<Object>(Collections.singletonList(queue));
		StateChangeEvent watch = new StateChangeEvent("Watch", "watch-1", "TestWatch", "test");
		Map<String, Object> attrs = new HashMap<String, Object>();
		attrs.put("_ProcessStateChangeEventListener", listeners);
		watch.addAttribute(Event.INITIAL_PROCESS_CONTEXT_ATTRIBUTES, attrs);
		engine.run(watch);

		// The watched process runs as its own instance; its state changes reach the queue
		// registered by the watcher.
		engine.run(new StateChangeEvent("Go", "watched-1", "TestWatched", "test"));
		List<String> seen = new ArrayList<String>();
		ProcessStateChangeNotificationEvent first = null;
		// Each poll waits up to 5 seconds; the loop stops after four state changes or on the first
		// timeout, which returns null.
		for (ProcessStateChangeNotificationEvent e; seen.size() < 4 && (e = queue.poll(5000)) != null; )
		{
			if (!(e.getEventData() instanceof StateC.ProcessStateChangeEventData))
			{
				continue; // the actions' begin and end
			}
			// The first state notification is kept to check which instance triggered it.
			first = first == null ? e : first;
			StateC.ProcessStateChangeEventData data = (StateC.ProcessStateChangeEventData)e.getEventData();
			// Only the last segment of the event name is kept, so a name ending in
			// ".StateEnterEvent" becomes "StateEnterEvent", followed by from>to.
			seen.add(e.getEventName().substring(e.getEventName().lastIndexOf('.') + 1) + " " + data.getFromStateName() + ">" + data.getToStateName());
		}
		// the start state is entered with no previous state
		assertEquals("[StateEnterEvent null>Start, StateExitEvent null>Start, StateEnterEvent Start>End, StateExitEvent Start>End]", seen.toString());
		assertEquals("watched-1", first.getTriggeredProcessInstanceId());
		assertEquals("watched-1", first.getTriggeredProcessContextAttribute("_processInstanceId"));
		// The watcher is still a live instance after the watched one ended.
		assertNotNull(ProcessManager.getInstance().getProcess("TestWatch", "watch-1"));
		engine.run(new StateChangeEvent("Stop", "watch-1", "TestWatch", "test"));
		// After "Stop" ends the watcher, an immediate poll must find nothing left in the queue.
		assertNull(queue.poll(0));
	}
}
