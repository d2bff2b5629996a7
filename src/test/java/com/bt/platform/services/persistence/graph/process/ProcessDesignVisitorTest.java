/*
 * Follows one process design through ProcessDesignVisitor on the shared test graph.
 * createProcessDesign runs the design rule, whose printed trace shows a sequence group "Fulfil"
 * with children Check and Ship. After the connection is closed, the vertices are read back by
 * element id. The visitor hands out children in order until none remain, and visitEnd is called on
 * each child and then on the group. After each test, any open Connection is closed and the default
 * rule engine is reset.
 */
package com.bt.platform.services.persistence.graph.process;

import static org.junit.Assert.*;

import com.bt.platform.services.persistence.graph.Connection;
import com.bt.platform.services.persistence.graph.GraphTestSupport;
import com.bt.platform.services.rules.RuleEngineProvider;
import com.bt.platform.services.rules.RuleExecutionContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A process design built by the "design" rule of config/rules/processdesigns/Fulfilment.xml through
 * ProcessDesignVisitor (on the graph of schema TestSchema1, see GraphTestSupport), saved, and walked as its children
 * end.
 */
public class ProcessDesignVisitorTest {

	@BeforeClass
	public static void startGraph() throws Exception {
		// Starts the graph once for the class; later calls return the same graph.
		GraphTestSupport.graph();
	}

	@After
	public void reset() {
		// close(true) handles a connection a failed test left open, unlike the plain close()
		// inside the test.
		if (Connection.current() != null) {
			Connection.current().close(true);
		}
		RuleEngineProvider.getInstance().getDefaultRuleEngine().reset();
	}

	@Test
	public void designRuleBuildsAndSavesTheDesignWhichTheVisitorWalks() {
		ProcessDesignVisitor visitor = ProcessDesignVisitor.getInstance("Fulfilment.xml");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is redirected to a buffer only while the design is built, and restored in
		// finally even if building throws, so the rule's printed trace can be compared.
		System.setOut(new PrintStream(printed, true));
		ProcessVertex root;
		try {
			root = visitor.createProcessDesign();
		} finally {
			System.setOut(out);
		}
		assertEquals("Fulfilment.xml-> Fulfil{Check Ship }", printed.toString().trim());
		Connection.current().close();

		// From here on the design is read back by element id after the close, not through the
		// objects createProcessDesign returned.
		SequenceProcessGroupVertex group = (SequenceProcessGroupVertex) visitor.getProcessVertex(root.getElementId());
		assertEquals("Fulfilment.xml", group.getDesign().getName());
		ProcessVertex check = visitor.getNextChild(group);
		assertEquals("Check", check.getName());
		assertEquals(group, check.getParent());
		assertEquals(ProcessVertex.Status.NOT_STARTED, check.getStatus());

		// updateParent on the child just handed out moves the group on; the group is re-read so
		// getNextChild sees its new state, giving Ship and then null.
		visitor.updateParent(check);
		group = (SequenceProcessGroupVertex) visitor.getProcessVertex(root.getElementId());
		ProcessVertex ship = visitor.getNextChild(group);
		assertEquals("Ship", ship.getName());
		assertFalse(visitor.isChildProcessesComplete(group));
		visitor.updateParent(ship);
		group = (SequenceProcessGroupVertex) visitor.getProcessVertex(root.getElementId());
		assertNull(visitor.getNextChild(group));
		assertTrue(visitor.isChildProcessesComplete(group));

		// Statuses are set before visitEnd: Check ends RUNNING and is read back COMPLETE, while
		// Ship ends FAILED and its name is stored under the "ended" attribute.
		check.setStatus(ProcessVertex.Status.RUNNING);
		visitor.visitEnd(check);
		ship.setStatus(ProcessVertex.Status.FAILED);
		visitor.visitEnd(ship);
		assertEquals("Ship", RuleExecutionContext.getAttribute("ended"));
		group = (SequenceProcessGroupVertex) visitor.getProcessVertex(root.getElementId());
		group.setStatus(ProcessVertex.Status.RUNNING);
		// Ending the running group after a failed child leaves the root read back as FAILED once
		// the connection is closed.
		visitor.visitEnd(group);
		Connection.current().close();
		assertEquals(ProcessVertex.Status.COMPLETE, visitor.getProcessVertex(check.getElementId()).getStatus());
		assertEquals(ProcessVertex.Status.FAILED, visitor.getProcessVertex(root.getElementId()).getStatus());
	}
}
