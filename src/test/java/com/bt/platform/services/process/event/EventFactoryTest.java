package com.bt.platform.services.process.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bt.platform.services.process.ProcessTestSupport;
import com.bt.platform.services.process.impl.ProcessExecutionEngine;

import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 3: the event definitions of config/process/test-events.xml (loaded by ProcessDefinitionLoaderTask)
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
		HashMap<String, Object> request = request("withdrawn", "channel-1");
		Event event = EventFactory.getInstance().createEvent("TestOrders", request, "test");
		assertEquals("Cancel", event.getEventName());
		assertEquals("TestOrder:channel-1", event.getProcessName() + ":" + event.getProcessInstanceId());
		assertEquals("TestOrders", event.getChannel());
		assertEquals(request, event.getRequest());
		Event submit = EventFactory.getInstance().createEvent("TestOrders", request("new", "channel-1"), "test");
		ProcessExecutionEngine.getInstance().run(submit);
		assertTrue(submit.isSucceeded());
	}

	@Test(expected = NoEventMatchException.class)
	public void aRequestNoRuleMatchesIsRefused() throws Exception
	{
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
