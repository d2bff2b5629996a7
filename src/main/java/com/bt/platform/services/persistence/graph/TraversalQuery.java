/*
 * A final QueryC subtype that marks a query string as a graph traversal. Each constructor hands
 * its arguments to the matching QueryC constructor and adds no state.
 */
package com.bt.platform.services.persistence.graph;

import com.bt.platform.services.persistence.QueryC;

import java.util.Map;

public final class TraversalQuery extends QueryC {
		
	public TraversalQuery(String queryString, Map<String, Object> parameters){
		super(queryString, parameters);
	}
	
	public TraversalQuery(String queryString){
		super(queryString);
	}
	
	public TraversalQuery(String queryString, String name, Object value){
		super(queryString, name, value);
	}
}
