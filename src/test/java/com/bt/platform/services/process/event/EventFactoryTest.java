/*
 * Checks that EventFactory turns a request map on channel TestOrders into the event its selection
 * rule matches. The request helper builds a map whose type entry picks the rule and whose id entry
 * becomes the process instance id. The Submit event it makes is run to success, and a withdrawn
 * request for the same id yields a KillEvent that ends that instance. A type that no rule matches
 * makes createEvent throw NoEventMatchException.
 */
package com.bt.platform.services.process.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bt.platform.services.process.ProcessTestSupport;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The event definitions of config/process/test-events.xml (loaded by ProcessDefinitionLoaderTask)
 * turn requests on channel TestOrders into events.
 */
public class EventFactoryTest
{
	@BeforeClass
	public static void load() throws Exception
	{
		ProcessTestSupport.load();
	}

	@Test
	public void aRequestBecomesTheEventItsSelectionRuleMatches() throws Exception
	{
		HashMap<String, Object> request = request("new", "channel-1");
		Event submit = EventFactory.getInstance().createEvent("TestOrders", request, "test");
		assertEquals("Submit", submit.getEventName());
		// The request's id entry, channel-1, becomes the instance id of TestOrder.
		assertEquals("TestOrder:channel-1", submit.getProcessName() + ":" + submit.getProcessInstanceId());
		assertEquals("TestOrders", submit.getChannel());
		// The event keeps the request map it was made from.
		assertEquals(request, submit.getRequest());
		ProcessExecutionEngine.getInstance().run(submit);
		assertTrue(submit.isSucceeded());
		// the rule names the class of the event
		Event withdraw = EventFactory.getInstance().createEvent("TestOrders", request("withdrawn", "channel-1"), "test");
		assertTrue(withdraw instanceof KillEvent);
		ProcessExecutionEngine.getInstance().run(withdraw);
		// The KillEvent ends the instance that Submit created.
		assertTrue(ProcessTestSupport.awaitEnd("TestOrder", "channel-1"));
	}

	@Test(expected = NoEventMatchException.class)
	public void aRequestNoRuleMatchesIsRefused() throws Exception
	{
		// No selection rule matches the type unknown.
		EventFactory.getInstance().createEvent("TestOrders", request("unknown", "channel-2"), "test");
	}

	private static HashMap<String, Object> request(String type, String id)
	{
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("type", type);
		request.put("id", id);
		return request;
	}
}
