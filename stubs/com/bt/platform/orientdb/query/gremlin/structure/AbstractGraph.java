/*
 * Stand-in for the maker's graph database library (not served by any registry): a schema graph that is also an
 * Apache TinkerPop Graph, so GraphFactory opens it from a configuration. Plain stand-in on the TinkerPop side: the
 * callers reach elements only through the schema graph's own methods, so TinkerPop's vertex, edge, transaction,
 * computer and variable access are not supported (a faithful TinkerPop structure over OrientDB would outgrow all its
 * callers).
 */
package com.bt.platform.orientdb.query.gremlin.structure;

import java.util.Iterator;

import org.apache.commons.configuration.Configuration;
import org.apache.tinkerpop.gremlin.process.computer.GraphComputer;
import org.apache.tinkerpop.gremlin.structure.Edge;
import org.apache.tinkerpop.gremlin.structure.Transaction;

public abstract class AbstractGraph implements org.apache.tinkerpop.gremlin.structure.Graph, Graph {
	private final Configuration configuration;

	protected AbstractGraph(Configuration configuration) {
		this.configuration = configuration;
	}

	public Configuration configuration() {
		return configuration;
	}

	public org.apache.tinkerpop.gremlin.structure.Vertex addVertex(Object... keyValues) {
		throw org.apache.tinkerpop.gremlin.structure.Graph.Exceptions.vertexAdditionsNotSupported();
	}

	public <C extends GraphComputer> C compute(Class<C> graphComputerClass) {
		throw org.apache.tinkerpop.gremlin.structure.Graph.Exceptions.graphComputerNotSupported();
	}

	public GraphComputer compute() {
		throw org.apache.tinkerpop.gremlin.structure.Graph.Exceptions.graphComputerNotSupported();
	}

	public Iterator<org.apache.tinkerpop.gremlin.structure.Vertex> vertices(Object... vertexIds) {
		throw new UnsupportedOperationException("TinkerPop vertices are not supported: use getElement");
	}

	public Iterator<Edge> edges(Object... edgeIds) {
		throw new UnsupportedOperationException("TinkerPop edges are not supported: elements hold their relations");
	}

	public Transaction tx() {
		throw org.apache.tinkerpop.gremlin.structure.Graph.Exceptions.transactionsNotSupported();
	}

	public Variables variables() {
		throw org.apache.tinkerpop.gremlin.structure.Graph.Exceptions.variablesNotSupported();
	}

	/** The graph holds no resources: databases belong to the threads that open them. */
	public void close() {
	}
}
