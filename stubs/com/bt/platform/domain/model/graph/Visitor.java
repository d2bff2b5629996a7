/*
 * Stand-in for the maker's domain library (not served by any registry): visits the elements of a graph.
 */
package com.bt.platform.domain.model.graph;

public interface Visitor {

	void visit(Element element);
}
