/*
 * Stand-in for the maker's graph database library (not served by any registry): a Gremlin (Groovy) command, run by
 * OrientDB's Gremlin executor over the database it is issued on.
 */
package com.bt.platform.orientdb.query.gremlin;

import com.orientechnologies.orient.core.command.OCommandManager;
import com.orientechnologies.orient.graph.gremlin.OCommandGremlin;
import com.orientechnologies.orient.graph.gremlin.OCommandGremlinExecutor;

public class GremlinCommand extends OCommandGremlin {

	static {
		// the command manager finds executors by the command's exact class
		OCommandManager.instance().registerExecutor(GremlinCommand.class, OCommandGremlinExecutor.class);
	}

	public GremlinCommand(String script) {
		super(script);
	}
}
