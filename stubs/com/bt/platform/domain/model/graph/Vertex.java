/*
 * Stand-in for the maker's domain library (not served by any registry): an element that is a vertex of the graph.
 */
package com.bt.platform.domain.model.graph;

public interface Vertex extends Element {
}
