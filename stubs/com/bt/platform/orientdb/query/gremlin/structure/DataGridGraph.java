/*
 * Stand-in for the maker's graph database library (not served by any registry): the graph of the schema named by
 * the configuration's "schemaName", over the thread's OrientDB database (a data-grid one or any other); see
 * GraphSchema for how elements map to records and AbstractGraph for the TinkerPop side.
 */
package com.bt.platform.orientdb.query.gremlin.structure;

import com.bt.platform.domain.model.graph.Element;
import com.bt.platform.domain.model.graph.metadata.SchemaDefinition;
import com.bt.platform.orientdb.query.gremlin.GremlinCommand;
import com.orientechnologies.orient.core.command.OCommandRequest;
import com.orientechnologies.orient.core.db.record.OIdentifiable;
import com.orientechnologies.orient.core.id.ORID;
import com.orientechnologies.orient.core.id.ORecordId;
import com.orientechnologies.orient.core.record.impl.ODocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;

public class DataGridGraph extends AbstractGraph {
	private final GraphSchema schema;

	protected DataGridGraph(Configuration configuration) {
		super(configuration);
		String schemaName = configuration.getString("schemaName");
		SchemaDefinition schemaDef = SchemaManager.getInstance().getSchema(schemaName);
		if (schemaDef == null) {
			throw new IllegalArgumentException("No schema named " + schemaName);
		}
		schema = new GraphSchema(schemaDef);
	}

	/** Called by TinkerPop's GraphFactory. */
	public static DataGridGraph open(Configuration configuration) {
		return new DataGridGraph(configuration);
	}

	public GraphSchema getSchema() {
		return schema;
	}

	public Element getElement(Object elementKey) {
		return getElement(elementKey, false);
	}

	public Element getElement(String elementId) {
		return getElement(elementId, false);
	}

	public Element getElement(Object elementKey, boolean ignoreCache) {
		if (elementKey instanceof String) {
			return getElement((String) elementKey, ignoreCache);
		}
		return load(((OIdentifiable) elementKey).getIdentity(), ignoreCache);
	}

	public Element getElement(String elementId, boolean ignoreCache) {
		return load(new ORecordId(elementId), ignoreCache);
	}

	private Element load(ORID rid, boolean ignoreCache) {
		ODocument doc = GraphSchema.db().load(rid, null, ignoreCache);
		return schema.element(doc);
	}

	public Iterable<?> query(OCommandRequest command, Map<String, Object> params) {
		Object result = GraphSchema.db().command(command).execute(params == null ? new Object[0] : new Object[] { params });
		if (result == null) {
			return Collections.emptyList();
		}
		if (!(result instanceof Iterable)) {
			return Collections.singletonList(schema.toElement(result));
		}
		List<Object> elements = new ArrayList<Object>();
		for (Object o : (Iterable<?>) result) {
			elements.add(schema.toElement(o));
		}
		return elements;
	}

	public Object execute(String script, Map<String, Object> params) {
		Object result = GraphSchema.db().command(new GremlinCommand(script)).execute(params == null ? new Object[0] : new Object[] { params });
		if (result instanceof Iterable) {
			List<Object> elements = new ArrayList<Object>();
			for (Object o : (Iterable<?>) result) {
				elements.add(schema.toElement(o));
			}
			return elements;
		}
		return schema.toElement(result);
	}

	public Element save(Element element) {
		GraphSchema.document(element).save();
		return element;
	}

	public void delete(Element element) {
		schema.delete(GraphSchema.document(element));
	}

	public void delete(ORID elementKey) {
		ODocument doc = GraphSchema.db().load(elementKey);
		if (doc != null) {
			schema.delete(doc);
		}
	}
}
