package com.bt.platform.services;

import com.bt.platform.services.business.ejb.CreateService_k5o040_LocalHomeImpl;
import com.bt.platform.services.business.ejb.FetchService_jpfh6u_LocalHomeImpl;
import com.bt.platform.services.business.ejb.RemoveService_qgme1c_LocalHomeImpl;
import com.bt.platform.services.business.ejb.UpdateService_45tg0g_LocalHomeImpl;
import com.bt.platform.services.process.ejb.ProcessExecutionServiceBean_6urfhy_HomeImpl;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * What the application server's deployment does for the EJB services, once per JVM, in the tests' in-memory JNDI
 * tree (jndi.properties): the homes of the generated beans under the names the code looks up, the JTA transaction
 * manager (Narayana, its object store in memory) at javax/transaction/TransactionManager, the beans'
 * environment under java:comp/env, and the data sources of platform/dao/DAOMBean on the tests' H2 database.
 */
public final class EjbDeployment
{
	private static boolean isDeployed;

	public static synchronized void deploy() throws NamingException
	{
		if (isDeployed)
		{
			return;
		}
		System.setProperty("CoordinatorEnvironmentBean.transactionStatusManagerEnable", "false");
		System.setProperty("ObjectStoreEnvironmentBean.objectStoreType", "com.arjuna.ats.internal.arjuna.objectstore.VolatileStore");
		System.setProperty("ObjectStoreEnvironmentBean.stateStore.objectStoreType", "com.arjuna.ats.internal.arjuna.objectstore.VolatileStore");
		System.setProperty("ObjectStoreEnvironmentBean.communicationStore.objectStoreType", "com.arjuna.ats.internal.arjuna.objectstore.VolatileStore");
		Context ctx = new InitialContext();
		ctx.createSubcontext("javax").createSubcontext("transaction");
		ctx.bind("javax/transaction/TransactionManager", com.arjuna.ats.jta.TransactionManager.transactionManager());
		ctx.createSubcontext("ejb");
		ctx.bind(RegistryServiceLookupHelper.registryServiceLookupname, new RegistryService_wkkt74_LocalHomeImpl());
		ctx.bind(RegistryService.DEFAULT_CREATE_SERVICE_LOOKUP_NAME, new CreateService_k5o040_LocalHomeImpl());
		ctx.bind(RegistryService.DEFAULT_UPDATE_SERVICE_LOOKUP_NAME, new UpdateService_45tg0g_LocalHomeImpl());
		ctx.bind(RegistryService.DEFAULT_REMOVE_SERVICE_LOOKUP_NAME, new RemoveService_qgme1c_LocalHomeImpl());
		ctx.bind("ejb/FetchService", new FetchService_jpfh6u_LocalHomeImpl());
		ctx.bind("ejb/ProcessExecutionService", new ProcessExecutionServiceBean_6urfhy_HomeImpl());
		ctx.createSubcontext("java:comp").createSubcontext("env");
		ctx.bind("java:comp/env/Channel", "Orders");
		org.h2.jdbcx.JdbcDataSource dataSource = new org.h2.jdbcx.JdbcDataSource();
		dataSource.setURL("jdbc:h2:mem:persistence;MODE=Oracle;DB_CLOSE_DELAY=-1");
		dataSource.setUser("sa");
		ctx.createSubcontext("jdbc");
		ctx.bind("jdbc/PlatformDS", dataSource);
		ctx.bind("jdbc/PlatformNonXADS", dataSource);
		isDeployed = true;
	}
}
