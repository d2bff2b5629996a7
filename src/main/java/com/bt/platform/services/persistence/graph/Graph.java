/*
 * Declares the graph persistence operations: looking up elements by key or id with an optional
 * cache bypass, running queries and scripts, saving and deleting, and reaching the schema and the
 * thread's connection, either beginning a transaction or not.
 */
package com.bt.platform.services.persistence.graph;

import com.bt.platform.domain.model.graph.Element;
import com.bt.platform.services.persistence.Query;

import java.util.Map;

public interface Graph {
	
	public GraphSchema getSchema();
	
	public <T extends Element> T getElement(Object elementKey);
	
	public <T extends Element> T getElement(String elementId);
	
	public <T extends Element> T getElement(Object elementKey,boolean ignoreCache);
	
	public <T extends Element> T getElement(String elementId,boolean ignoreCache);
	
	public Iterable<?> query(Query query);
	
	public Object execute(String script,Map<String,Object> params);
	
	public Element save(Element element);
	
	public void delete(Element element);
	
	public void delete(Object elementKey);
	
	public Connection connection();
	
	public Connection connection(boolean beginTx);

}
