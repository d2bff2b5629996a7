/*
 * Stand-in for the maker's domain library (not served by any registry): an element of a schema graph; the graph
 * library backs each one with a database record.
 */
package com.bt.platform.domain.model.graph;

public interface Element {

	/** The id of the element's record, e.g. "#12:0". */
	String getElementId();

	/** Hands this element to the visitor. */
	void accept(Visitor visitor);
}
