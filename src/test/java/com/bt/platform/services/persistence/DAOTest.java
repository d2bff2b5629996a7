/*
 * Exercises the DAO layer on the example server's data sources: a JDBC DAO fetched from
 * DAORegistry for the entered workflow, a HibernateDAO subclass, lookups of unknown DAO classes
 * and data sources, and the hibernate strategy's query-result and batch callbacks. The server is
 * deployed and the workflow files loaded once per class. Each test enters the "DAOMessage"
 * workflow first, and every ExternalSystemMessage row is deleted after it. Rows are written
 * through the shared HibernateDelegator by message, and the two nested DAOs read them back by
 * OBJECTID.
 */
package com.bt.platform.services.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.bt.platform.domain.exceptions.ResourceNotFoundException;
import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.workflow.WorkflowStateC;
import com.bt.platform.services.application.ApplicationGateway;
import com.bt.platform.services.exceptions.NoMatchFoundException;
import com.bt.platform.services.persistence.hibernate.HibernateDAO;
import com.bt.platform.services.persistence.hibernate.HibernateDelegator;
import com.bt.platform.services.persistence.jdbc.AbstractJDBCDAO;
import com.bt.platform.services.persistence.jdbc.AbstractResultSetToEntityTranslator;
import com.bt.platform.services.persistence.jdbc.ResultSetToObjectTranslator;
import com.bt.platform.services.system.configurationloader.EntityWorkflowConfigurationLoaderTaskC;
import com.bt.platform.services.transport.ExternalSystemMessage;
import example.ExampleServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The DAOs of an entity workflow's "DAO SERVICE" on the data sources the example server binds in JNDI, and the
 * result callbacks and batch callbacks of the hibernate persistence strategy.
 */
public class DAOTest
{
	private final HibernateDelegator service = new HibernateDelegator(true);

	@BeforeClass
	public static void deploy() throws Exception
	{
		ExampleServer.deploy();
		// the test resources' workflow files, config/workflow/DAOMessage.xml among them
		new EntityWorkflowConfigurationLoaderTaskC().execute(null);
	}

	@Before
	public void enter()
	{
		// The no-argument getDAO call below relies on this workflow having been entered in the
		// current test.
		ApplicationGateway.enter("DAOMessage");
	}

	@After
	public void cleanUp() throws Exception
	{
		// The HQL bulk delete empties the table, so counts such as the two rows of fetchAll hold
		// in every test.
		service.executeUpdate("delete from " + ExternalSystemMessage.class.getName(), null);
	}

	@Test
	public void theWorkflowsJdbcDaoReadsRowsThroughTheJndiDataSource() throws Exception
	{
		// The id generated when the first message is stored is the key that MessageDAO's fetch
		// statement binds.
		long id = message("p-1").getObjectId();
		message("p-2");
		MessageDAO dao = (MessageDAO) DAORegistry.getInstance().getDAO();
		assertEquals("jdbc/PlatformNonXADS", dao.getDataSourceName());

		assertEquals("p-1", ((ExternalSystemMessage) dao.fetchEntity(id)).getProcessInstanceId());
		assertEquals(2, dao.fetchAll().size());
		try
		{
			// An id 100 past an existing row matches none, so the fetch must throw
			// NoMatchFoundException rather than return anything.
			dao.fetchEntity(id + 100);
			fail();
		}
		catch (NoMatchFoundException expected)
		{
		}
	}

	@Test
	public void aHibernateDaoQueriesOnAConnectionOfTheDataSource() throws Exception
	{
		ExternalSystemMessage message = message("p-1");
		// fetchEntity takes the stored entity; getFetchEntityQuery uses only its objectId.
		Entity fetched = new MessageHibernateDAO().fetchEntity(message);
		assertEquals("p-1", ((ExternalSystemMessage) fetched).getProcessInstanceId());
		// Once the row is removed, the same query finds nothing and the DAO must report
		// NoMatchFoundException.
		service.removeEntity((Object) message);
		try
		{
			new MessageHibernateDAO().fetchEntity(message);
			fail();
		}
		catch (NoMatchFoundException expected)
		{
		}
	}

	@Test
	public void unknownDaoClassesAndDataSourcesAreNotFound() throws Exception
	{
		try
		{
			// A DAO class name that cannot be found comes back as ResourceNotFoundException.
			DAORegistry.getInstance().getDAO("com.example.NoSuchDAO");
			fail();
		}
		catch (ResourceNotFoundException expected)
		{
		}
		try
		{
			// A data source name with nothing bound to it is reported the same way.
			new MessageDAO().getConnection("jdbc/NoSuchDS");
			fail();
		}
		catch (ResourceNotFoundException expected)
		{
		}
	}

	@Test
	public void queryResultsAndBatchUpdatesReachTheirCallbacks() throws Exception
	{
		message("p-1");
		message("p-2");
		// Ordering by processInstanceId fixes the sequence the callback sees, so its list prints
		// as [p-1, p-2].
		QueryC hql = new QueryC("select processInstanceId from " + ExternalSystemMessage.class.getName() + " order by processInstanceId");
		// With a callback set, fetch returns what the callback builds from the
		// IteratorQueryResult; here each selected id is copied into a new list.
		hql.setQueryResultCallback(result -> {
			List<Object> ids = new ArrayList<Object>();
			for (Iterator<?> i = ((IteratorQueryResult) result).getQueryResultIterator(); i.hasNext(); )
			{
				ids.add(i.next());
			}
			return ids;
		});
		assertEquals("[p-1, p-2]", service.fetch(hql).toString());

		SQLQueryC sql = new SQLQueryC("select PROCESSINSTANCEID from EXTERNAL_SYSTEM_MESSAGE where PROCESSINSTANCEID = ?", null);
		// Parameters are keyed by position as a string, "1" for the first ?, so only the p-2 row
		// matches.
		sql.setQueryParameters(java.util.Collections.<String, Object>singletonMap("1", "p-2"));
		sql.setQueryResultCallback(result -> {
			try
			{
				// The callback receives the raw ResultSet and must advance it to the first row
				// before reading column 1.
				ResultSet rs = ((ResultSetQueryResult) result).getQueryResultSet();
				rs.next();
				return java.util.Collections.singletonList(rs.getString(1));
			}
			catch (SQLException e)
			{
				// The lambda cannot throw the checked SQLException, so it is wrapped in an
				// unchecked exception.
				throw new IllegalStateException(e);
			}
		});
		assertEquals("[p-2]", service.fetch(sql).toString());

		final List<String> events = new ArrayList<String>();
		Batch batch = service.createBatch();
		// Only onCreate and onFlush are overridden; the other callbacks keep
		// DefaultBatchUpdateCallback's behaviour.
		batch.setCallback(new BatchUpdateCallback.DefaultBatchUpdateCallback()
		{
			public void onCreate(Object object)
			{
				events.add("create " + ((ExternalSystemMessage) object).getProcessInstanceId());
			}

			public void onFlush()
			{
				events.add("flush");
			}
		});
		batch.createEntity(newMessage("p-3"));
		// The expected events show one onCreate for the added message and then one onFlush after
		// updateBatch.
		batch.updateBatch();
		batch.close();
		assertEquals("[create p-3, flush]", events.toString());
	}

	private ExternalSystemMessage message(String processInstanceId) throws Exception
	{
		// Returns what createEntity returns, whose generated objectId the fetch tests use.
		return (ExternalSystemMessage) service.createEntity((Object) newMessage(processInstanceId));
	}

	private static ExternalSystemMessage newMessage(String processInstanceId)
	{
		ExternalSystemMessage message = new ExternalSystemMessage();
		message.setProcessName("Order");
		message.setProcessInstanceId(processInstanceId);
		message.setWorkflowState(new WorkflowStateC("Failed"));
		return message;
	}

	/**
	 * An application's JDBC DAO of messages.
	 */
	public static class MessageDAO extends AbstractJDBCDAO
	{
		protected PreparedStatement getFetchQueryStatement(Connection conn, Entity fetchEntity) throws SQLException
		{
			// Selects just the two columns the translator reads; the entity's objectId fills the
			// single ? parameter.
			PreparedStatement statement = conn.prepareStatement("select OBJECTID, PROCESSINSTANCEID from EXTERNAL_SYSTEM_MESSAGE where OBJECTID = ?");
			statement.setLong(1, fetchEntity.getObjectId());
			return statement;
		}

		protected ResultSetToObjectTranslator getResultSetToObjectTranslator()
		{
			return new AbstractResultSetToEntityTranslator()
			{
				protected Entity translateToEntity(ResultSet rs, Entity newEntity) throws SQLException
				{
					// The translator fills the blank entity it is handed; only OBJECTID and
					// PROCESSINSTANCEID are copied, and other fields stay as the new entity had
					// them.
					newEntity.setObjectId(rs.getLong("OBJECTID"));
					((ExternalSystemMessage) newEntity).setProcessInstanceId(rs.getString("PROCESSINSTANCEID"));
					return newEntity;
				}
			};
		}

		Collection<?> fetchAll() throws Exception
		{
			// Runs the unfiltered select through the same translator for each row, so after two
			// creates it returns two entities.
			return fetchEntities("select OBJECTID, PROCESSINSTANCEID from EXTERNAL_SYSTEM_MESSAGE");
		}
	}

	/**
	 * An application's Hibernate DAO of messages.
	 */
	public static class MessageHibernateDAO extends HibernateDAO
	{
		protected String getFetchEntityQuery(Entity entity)
		{
			// The objectId is concatenated into the HQL; an id of 42 gives "from
			// ...ExternalSystemMessage where objectId = 42".
			return "from " + ExternalSystemMessage.class.getName() + " where objectId = " + entity.getObjectId();
		}
	}
}
