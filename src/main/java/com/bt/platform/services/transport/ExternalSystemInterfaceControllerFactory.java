/*
 * Keeps one process-wide registry that hands out one controller per channel name. It creates the
 * controller on first request and returns the same instance afterwards, so per-channel state such
 * as the failure count persists across callers. Map access is synchronized on the map itself.
 * Channel names come straight from the shared channel manager, independent of the cache.
 */
package com.bt.platform.services.transport;

import com.bt.platform.services.transport.jms.JMSUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ExternalSystemInterfaceControllerFactory
{
	private static ExternalSystemInterfaceControllerFactory instance = new ExternalSystemInterfaceControllerFactory();
	private Map<String,ExternalSystemInterfaceController> interfaceControllers = new HashMap<String,ExternalSystemInterfaceController>();


	private ExternalSystemInterfaceControllerFactory()
	{
	}


	/**
	 *
	 * @return ExternalSystemInterfaceControllerFactory
	 */
	public static ExternalSystemInterfaceControllerFactory getInstance()
	{
		return instance;
	}


	/**
	 *
	 * @param channelName String
	 * @return ExternalSystemInterfaceController
	 */
	public ExternalSystemInterfaceController getInterfaceController(String channelName)
	{
		//programmatic cache
		ExternalSystemInterfaceController controller;
		synchronized (interfaceControllers)
		{
			controller = interfaceControllers.get(channelName);
		}
		if (controller == null)
		{
			// Re-checked under the lock so that two threads which both missed the first lookup do
			// not each create and store a controller for the same channel.
			synchronized (interfaceControllers)
			{
				controller = interfaceControllers.get(channelName);
				if (controller == null)
				{
					controller = createInterfaceController(channelName);
					interfaceControllers.put(channelName,controller);
				}
			}
		}

		return controller;
	}


	/**
	 * @return List of channel names that we have configured for this environment
	 */
	public List<String> getChannels()
	{
		return JMSUtils.getChannelManager().getAllChannels();
	}


	/**
	 *
	 * @param channelName String
	 * @return ExternalSystemInterfaceController
	 */
	private ExternalSystemInterfaceController createInterfaceController(String channelName)
	{
		return new ExternalSystemInterfaceControllerC(channelName);
	}
}
