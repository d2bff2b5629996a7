/*
 * Saves, reads, queries and deletes elements of the TestSchema1 graph built once by
 * GraphTestSupport, each inside a connection taken from the graph and reached again through
 * Connection's static methods. A connection closed plainly, as at the end of the
 * try-with-resources blocks, keeps its work, because the next connection reads it back; closing
 * with true discards uncommitted saves. After each test any connection still open on the thread is
 * closed that way, so leftovers do not spill into the next test. The last tests move one thread
 * between two graphs and reach the OrientDB server over its binary port.
 */
package com.bt.platform.services.persistence.graph;

import static org.junit.Assert.*;

import com.bt.platform.services.persistence.QueryC;
import com.orientechnologies.orient.client.remote.OServerAdmin;
import com.orientechnologies.orient.core.id.ORecordId;
import com.orientechnologies.orient.core.metadata.schema.OClass;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The graph of schema TestSchema1 as GraphServerStartupTask makes it (see GraphTestSupport): elements saved and read
 * back through the graph service and the thread's connection, SQL and Gremlin (traversal) queries, the transaction a
 * connection owns, deletes; and a thread moving on to the graph of schema TestSchema2, in a database of its own.
 */
public class GraphPersistenceServiceTest {

	/**
	 * Every test shares this graph, set once before the first test.
	 */
	static Graph g;

	@BeforeClass
	public static void startGraph() throws Exception {
		g = GraphTestSupport.graph();
	}

	@After
	public void closeConnection() {
		// Tests that open a connection without try-with-resources leave it to this step, which
		// closes it with the same rollback flag the rollback test checks.
		GraphPersistenceService.closeCurrent(true);
	}

	/**
	 * The elements come from the schema but stay unsaved; each amount becomes one PurchaseOrder
	 * appended in order, so customer("Ann", 500, 70) has two orders, 500 then 70.
	 */
	private static Customer customer(String name, int... amounts) {
		Customer c = g.getSchema().createElement(Customer.class);
		c.setName(name);
		for (int amount : amounts) {
			PurchaseOrder o = g.getSchema().createElement(PurchaseOrder.class);
			o.setAmount(amount);
			c.getOrders().add(o);
		}
		return c;
	}

	/**
	 * Query results are only Iterable, so they are copied into a list that can be sized and
	 * indexed.
	 */
	private static List<Object> list(Iterable<?> result) {
		List<Object> list = new ArrayList<Object>();
		result.forEach(list::add);
		return list;
	}

	@Test
	public void startupMakesTheSchemaAndElementsAreSavedReadAndTraversed() {
		Customer ann;
		try (Connection c = g.connection()) {
			// The static Connection.connection() reaches the database of the connection opened
			// just above without using c, and the schema there must already hold Customer as a
			// subclass of the vertex class "V".
			OClass cls = Connection.connection().getMetadata().getSchema().getClass("Customer");
			assertTrue("schema class made as a vertex class", cls.isSubClassOf("V"));
			assertNotNull(Connection.getSchemaDefinition().getClassDefinition("ProcessVertex"));
			ann = customer("Ann", 500, 70);
			g.save(ann);
		}
		// The element id given by the save is read after the connection closed and used to load
		// the customer in a fresh one.
		String id = ann.getElementId();
		try (Connection c = g.connection()) {
			Customer read = g.getElement(id);
			assertEquals("Ann", read.getName());
			// The orders come back in insertion order, index 1 holding 70, and each order links
			// back to its customer.
			assertEquals(70, read.getOrders().get(1).getAmount());
			assertEquals(read, read.getOrders().get(0).getCustomer());

			// The named parameter :name is bound from the pair "name", "Ann".
			List<Object> bySql = list(g.query(new QueryC("select from Customer where name = :name", "name", "Ann")));
			assertEquals(1, bySql.size());
			assertEquals("Ann", ((Customer) bySql.get(0)).getName());

			// A traversal ending in a property returns plain values, here [500, 70] in order,
			// while the next one, ending on vertices, maps them back to PurchaseOrder elements.
			List<Object> amounts = list(g.query(new TraversalQuery("g.V.has('name',name).out('places').amount", "name", "Ann")));
			assertEquals(List.of(500, 70), amounts);
			List<Object> orders = list(g.query(new TraversalQuery("g.V.has('name','Ann').out('places').has('amount',70)")));
			assertEquals(70, ((PurchaseOrder) orders.get(0)).getAmount());
		}
	}

	@Test
	public void closingWithRollbackDropsTheConnectionsWorkAndSaveCommitsOnlyItsOwnTransaction() {
		// Opened with false, the connection's save is expected to commit by itself, so "Committed"
		// survives the close with true that follows.
		Connection c = g.connection(false);
		g.save(customer("Committed"));
		c.close(true);
		// This connection is kept in no variable; closeCurrent(true) finds it through the thread,
		// drops the uncommitted "RolledBack" save and leaves no current connection.
		g.connection();
		g.save(customer("RolledBack"));
		GraphPersistenceService.closeCurrent(true);
		assertNull(Connection.current());
		try (Connection c2 = g.connection()) {
			assertEquals(1, list(g.query(new QueryC("select from Customer where name = 'Committed'"))).size());
			assertEquals(0, list(g.query(new QueryC("select from Customer where name = 'RolledBack'"))).size());
		}
	}

	@Test
	public void deleteRemovesTheRecordAndTheLinksBackToIt() {
		Customer bob;
		try (Connection c = g.connection()) {
			bob = customer("Bob", 1, 2);
			g.save(bob);
		}
		try (Connection c = g.connection()) {
			bob = g.getElement(bob.getElementId());
			PurchaseOrder first = bob.getOrders().get(0);
			// Delete takes either an element or a record id built from an element id; after both,
			// the reloaded customer must have no orders left, so the links to them are gone too.
			g.delete(bob.getOrders().get(1));
			g.delete(new ORecordId(first.getElementId()));
		}
		try (Connection c = g.connection()) {
			bob = g.getElement(bob.getElementId());
			assertEquals(0, bob.getOrders().size());
			// Truncating Customer removes all customer records, checked by the empty query in the
			// next connection.
			g.getSchema().truncate(Customer.class);
		}
		try (Connection c = g.connection()) {
			assertEquals(0, list(g.query(new QueryC("select from Customer"))).size());
		}
	}

	@Test
	public void aThreadMovingToTheSecondSchemasGraphSavesInThatGraphsDatabase() {
		Graph g2 = SchemaManager.getInstance().getGraph("TestSchema2");
		// The first connection is never closed before the thread opens one on g2; after
		// closeCurrent() each graph's query finds only its own customer, so both saves persisted,
		// each in its own database.
		g.connection();
		g.save(customer("InGraph1"));
		g2.connection();
		Customer two = g2.getSchema().createElement(Customer.class);
		two.setName("InGraph2");
		g2.save(two);
		GraphPersistenceService.closeCurrent();
		String names = "select from Customer where name in ['InGraph1', 'InGraph2']";
		try (Connection c = g.connection()) {
			List<Object> found = list(g.query(new QueryC(names)));
			assertEquals(1, found.size());
			assertEquals("InGraph1", ((Customer) found.get(0)).getName());
		}
		try (Connection c = g2.connection()) {
			List<Object> found = list(g2.query(new QueryC(names)));
			assertEquals(1, found.size());
			assertEquals("InGraph2", ((Customer) found.get(0)).getName());
		}
	}

	@Test
	public void startupStartsTheServerOfOrientdbHome() throws Exception {
		// The port and root password are those GraphTestSupport wrote into the server
		// configuration; a non-null database list shows the server accepted the login.
		OServerAdmin admin = new OServerAdmin("remote:127.0.0.1:" + GraphTestSupport.serverPort());
		try {
			admin.connect("root", GraphTestSupport.ROOT_PASSWORD);
			assertNotNull(admin.listDatabases());
		} finally {
			admin.close();
		}
	}
}
