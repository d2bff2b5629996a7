package com.bt.platform.services.transport.jms;

import org.apache.activemq.broker.BrokerService;

/**
 * The tests' JMS peer: an embedded ActiveMQ broker named "transports", in memory and reached over vm://, which the
 * JNDI context "activemq" of the tests' config/ServerMBean.properties names.
 */
public final class TestBroker
{
	private static BrokerService broker;

	public static synchronized void start() throws Exception
	{
		if (broker == null)
		{
			broker = new BrokerService();
			broker.setBrokerName("transports");
			broker.setPersistent(false);
			broker.setUseJmx(false);
			broker.setUseShutdownHook(false);
			broker.start();
			broker.waitUntilStarted();
		}
	}

	public static synchronized void stop() throws Exception
	{
		if (broker != null)
		{
			broker.stop();
			broker.waitUntilStopped();
			broker = null;
		}
	}
}
