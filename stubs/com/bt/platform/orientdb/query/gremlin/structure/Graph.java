/*
 * Stand-in for the maker's graph database library (not served by any registry): a schema's graph of elements over
 * the thread's OrientDB database (see GraphSchema); every operation works in the database's current transaction.
 */
package com.bt.platform.orientdb.query.gremlin.structure;

import com.bt.platform.domain.model.graph.Element;
import com.orientechnologies.orient.core.command.OCommandRequest;
import com.orientechnologies.orient.core.id.ORID;

import java.util.Map;

public interface Graph {

	GraphSchema getSchema();

	/** By record id (ORID) or its text; null when there is no such record. */
	Element getElement(Object elementKey);

	Element getElement(String elementId);

	Element getElement(Object elementKey, boolean ignoreCache);

	Element getElement(String elementId, boolean ignoreCache);

	/** Runs the command with named parameters; records of schema classes come back as elements. */
	Iterable<?> query(OCommandRequest command, Map<String, Object> params);

	/** Runs a Gremlin script with the parameters bound. */
	Object execute(String script, Map<String, Object> params);

	/** Saves the element's record and the new records it links to. */
	Element save(Element element);

	void delete(Element element);

	void delete(ORID elementKey);
}
