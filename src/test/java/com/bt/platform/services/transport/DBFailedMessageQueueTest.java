/*
 * Adds three failed messages to the default queue of FailedMessageQueueManager, counts them in
 * total and by process name, finds one by process, channel and instance id, and reads one back by
 * object id. It then removes them all so the database table ends empty.
 */
package com.bt.platform.services.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/**
 * The failed-message queue of FailedMessageQueueManager keeps its messages in the test database through the
 * Hibernate delegator.
 */
public class DBFailedMessageQueueTest
{
	@Test
	public void queuesFindsAndRemovesFailedMessages() throws Exception
	{
		FailedMessageQueue queue = FailedMessageQueueManager.getInstance().getDefaultMessageQueue();
		ExternalSystemMessage message = message("Orders", "order-1");
		queue.addMessage(message);
		queue.addMessage(message("Orders", "order-2"));
		queue.addMessage(message("Billing", "bill-1"));

		assertEquals(3, queue.size());
		// Two of the three messages are under process Orders; the Billing one counts only toward
		// the total.
		assertEquals(2, queue.size("Orders"));
		List<ExternalSystemMessage> found = queue.getMessages("Orders", "OrderChannel", "order-2");
		assertEquals(1, found.size());
		assertEquals("order-2", found.get(0).getProcessInstanceId());
		// A search result comes back without its request payload, while getMessage below returns
		// the stored map.
		assertNull(found.get(0).getRequest());

		ExternalSystemMessage stored = queue.getMessage(message.getObjectId());
		// The stored message has workflow status Failed even though the test never sets a status.
		assertEquals("Failed", stored.getWorkflowState().getStatus());
		assertEquals(5000, ((HashMap<?, ?>) stored.getRequest()).get("amount"));

		// Removes everything getMessages returns, leaving size zero for the next run.
		queue.removeMessages(queue.getMessages());
		assertEquals(0, queue.size());
	}

	private static ExternalSystemMessage message(String processName, String processInstanceId)
	{
		ExternalSystemMessage message = new ExternalSystemMessage();
		message.setProcessName(processName);
		message.setProcessInstanceId(processInstanceId);
		message.setChannelName("OrderChannel");
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("amount", 5000);
		message.setRequest(request);
		return message;
	}
}
