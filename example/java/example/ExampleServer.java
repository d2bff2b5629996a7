/*
 * Stand-in for the application server's part (WebLogic hosts the platform's EJBs; it is not rebuilt): what a
 * deployment binds and starts, on served libraries, and no more. In the naming context of jndi.properties
 * (simple-jndi, in memory) it binds the generated homes under the names the code looks up, Narayana's JTA transaction
 * manager (its object store in memory), the data sources of platform/dao/DAOMBean (H2 in memory, Oracle mode) and the
 * JMS connection factory and destinations of the example's config/j2eejms.xml (an embedded ActiveMQ broker, reached
 * over vm://example). Each message bean listens on its channel, which is its env-entry "Channel"; the beans' other
 * env-entries are not bound, so they take their defaults. main then starts the program as ApplicationLauncher does.
 */
package example;

import com.bt.platform.services.RegistryService;
import com.bt.platform.services.RegistryServiceLookupHelper;
import com.bt.platform.services.RegistryService_wkkt74_LocalHomeImpl;
import com.bt.platform.services.business.ejb.CreateService_k5o040_LocalHomeImpl;
import com.bt.platform.services.business.ejb.FetchService_jpfh6u_LocalHomeImpl;
import com.bt.platform.services.business.ejb.RemoveService_qgme1c_LocalHomeImpl;
import com.bt.platform.services.business.ejb.UpdateService_45tg0g_LocalHomeImpl;
import com.bt.platform.services.persistence.DAOMBean;
import com.bt.platform.services.persistence.DAOMBeanRegistry;
import com.bt.platform.services.process.ejb.EventSubscriberBean;
import com.bt.platform.services.process.ejb.ExternalSystemMessageSenderBean;
import com.bt.platform.services.process.ejb.ProcessExecutionServiceBean_6urfhy_HomeImpl;
import com.bt.platform.services.process.ejb.RemoteProcessExecutionServiceHome;
import com.bt.platform.services.transport.jms.JMSUtils;
import com.bt.platform.services.transport.jms.config.MessagingChannelManager;
import com.bt.platform.services.utils.ApplicationLauncher;

import javax.jms.Connection;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.h2.jdbcx.JdbcDataSource;

public final class ExampleServer
{
	/**
	 * Set only as the last step of deploy, once every binding has succeeded; while it is true, a
	 * later call binds nothing.
	 */
	private static boolean isDeployed;

	/**
	 * Deploys, sets the example's message beans listening, then starts the program; the arguments are
	 * ApplicationLauncher's (the application class).
	 */
	public static void main(String[] args) throws Exception
	{
		// The beans and the launched program look up what deploy binds, so it runs first.
		deploy();
		listen("Orders", eventSubscriber("Orders"));
		listen("Deliveries", messageSender("Deliveries"));
		// Runs after both listeners are started, so they are already consuming when the program
		// starts.
		ApplicationLauncher.main(args);
	}

	/** Binds what a deployment binds, once per JVM. */
	public static synchronized void deploy() throws Exception
	{
		if (isDeployed)
		{
			return;
		}
		// These Narayana properties must be set before transactionManager() is first called below,
		// because it reads them when it initialises. VolatileStore keeps the object store in
		// memory, and the transaction status manager is not started.
		System.setProperty("CoordinatorEnvironmentBean.transactionStatusManagerEnable", "false");
		System.setProperty("ObjectStoreEnvironmentBean.objectStoreType", "com.arjuna.ats.internal.arjuna.objectstore.VolatileStore");
		System.setProperty("ObjectStoreEnvironmentBean.stateStore.objectStoreType", "com.arjuna.ats.internal.arjuna.objectstore.VolatileStore");
		System.setProperty("ObjectStoreEnvironmentBean.communicationStore.objectStoreType", "com.arjuna.ats.internal.arjuna.objectstore.VolatileStore");
		Context ctx = new InitialContext();
		// Each subcontext is created before any name under it is bound.
		ctx.createSubcontext("javax").createSubcontext("transaction");
		ctx.bind("javax/transaction/TransactionManager", com.arjuna.ats.jta.TransactionManager.transactionManager());
		ctx.createSubcontext("ejb");
		ctx.bind(RegistryServiceLookupHelper.registryServiceLookupname, new RegistryService_wkkt74_LocalHomeImpl());
		ctx.bind(RegistryService.DEFAULT_CREATE_SERVICE_LOOKUP_NAME, new CreateService_k5o040_LocalHomeImpl());
		ctx.bind(RegistryService.DEFAULT_UPDATE_SERVICE_LOOKUP_NAME, new UpdateService_45tg0g_LocalHomeImpl());
		ctx.bind(RegistryService.DEFAULT_REMOVE_SERVICE_LOOKUP_NAME, new RemoveService_qgme1c_LocalHomeImpl());
		ctx.bind("ejb/FetchService", new FetchService_jpfh6u_LocalHomeImpl());
		ctx.bind(RemoteProcessExecutionServiceHome.LOOK_UP_NAME, new ProcessExecutionServiceBean_6urfhy_HomeImpl());
		// java:comp/env exists but stays empty, so a bean's env-entry lookup finds the context,
		// misses the entry and falls back to its default.
		ctx.createSubcontext("java:comp").createSubcontext("env");

		JdbcDataSource dataSource = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database for the life of the JVM; without it H2
		// drops the data when its last connection closes.
		dataSource.setURL("jdbc:h2:mem:persistence;MODE=Oracle;DB_CLOSE_DELAY=-1");
		dataSource.setUser("sa");
		DAOMBean dao = DAOMBeanRegistry.getInstance().getMBean();
		ctx.createSubcontext("jdbc");
		// The XA and non-XA names get the same data source object.
		ctx.bind(dao.getDataSourceName(), dataSource);
		ctx.bind(dao.getNonXADataSourceName(), dataSource);

		BrokerService broker = new BrokerService();
		broker.setBrokerName("example");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.start();
		// The broker must be running before the factory is used: with create=false the vm
		// transport does not start a broker of its own for "example".
		broker.waitUntilStarted();
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://example?create=false");
		// the object messages carry the platform's own requests
		factory.setTrustAllPackages(true);
		ctx.createSubcontext("jms");
		ctx.bind("jms/ConnectionFactory", factory);
		ctx.bind("jms/OrdersQueue", new ActiveMQQueue("orders"));
		ctx.bind("jms/DeliveriesQueue", new ActiveMQQueue("deliveries"));
		ctx.bind("jms/OrderEventsTopic", new ActiveMQTopic("order.events"));
		isDeployed = true;
	}

	/** Hands each message of the JMS channel (config/j2eejms.xml) to the message bean, as its container does. */
	public static void listen(String channel, MessageListener bean) throws Exception
	{
		MessagingChannelManager channels = JMSUtils.getChannelManager();
		Connection connection = channels.getConnectionFactory(channel).createConnection();
		// With AUTO_ACKNOWLEDGE a message is acknowledged once the bean's onMessage returns; the
		// session delivers one message at a time.
		connection.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(channels.getDestination(channel))
				.setMessageListener(bean);
		// Delivery begins only here, after the listener is set. The connection is kept open for
		// the life of the JVM.
		connection.start();
	}

	/** EventSubscriberBean, its env-entry Channel given, created as its container creates it. */
	public static MessageListener eventSubscriber(final String channel)
	{
		// getChannelName is overridden to stand in for the env-entry "Channel".
		EventSubscriberBean bean = new EventSubscriberBean()
		{
			protected String getChannelName()
			{
				return channel;
			}
		};
		// ejbCreate is called after construction, the order a container uses.
		bean.ejbCreate();
		return bean;
	}

	/** ExternalSystemMessageSenderBean, its env-entry Channel given. */
	public static MessageListener messageSender(final String channel)
	{
		return new ExternalSystemMessageSenderBean()
		{
			protected String getChannelName()
			{
				return channel;
			}
		};
	}
}
