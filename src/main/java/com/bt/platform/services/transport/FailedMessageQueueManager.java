/*
 * Eager singleton whose one default FailedMessageQueue is a DBFailedMessageQueue built at class
 * load and returned to every caller.
 */
package com.bt.platform.services.transport;

public final class FailedMessageQueueManager
{
	private static FailedMessageQueueManager instance = new FailedMessageQueueManager();
	private static FailedMessageQueue queue = new DBFailedMessageQueue();

	private FailedMessageQueueManager()
	{
	}

	public static FailedMessageQueueManager getInstance()
	{
		return instance;
	}

	public FailedMessageQueue getDefaultMessageQueue()
	{
		return queue;
	}

}
