package com.bt.platform.services.persistence.graph;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GraphPersistenceServiceTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	static Graph g;

	@BeforeClass
	public static void startGraph() throws Exception {
		System.setProperty("graph.dir", folder.getRoot().getPath());
		new GraphServerStartupTask().execute(null);
		g = SchemaManager.getInstance().getGraph("TestSchema1");
	}

	@Test
	public void savesReadsAndTraverses() {
		Customer ann;
		try (Connection c = g.connection()) {
			ann = g.getSchema().createElement(Customer.class);
			ann.setName("Ann");
			PurchaseOrder o = g.getSchema().createElement(PurchaseOrder.class);
			o.setAmount(500);
			ann.getOrders().add(o);
			g.save(ann);
		}
		String id = ann.getElementId();
		try (Connection c = g.connection()) {
			ann = g.getElement(id);
			assertEquals("Ann", ann.getName());
			assertEquals(500, ann.getOrders().get(0).getAmount());
			List<Object> res = new ArrayList<>();
			for (Object o : g.query(new TraversalQuery("g.V.has('name',name).out('places').amount", "name", "Ann"))) res.add(o);
			System.out.println("RES " + res);
		}
	}
}
