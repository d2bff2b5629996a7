package com.bt.platform.services.persistence.graph;

import com.bt.platform.domain.model.graph.Vertex;
import com.bt.platform.domain.model.graph.annotation.Property;
import com.bt.platform.domain.model.graph.annotation.Relation;
import com.bt.platform.domain.model.graph.annotation.SchemaClass;

import java.util.List;

/** A schema class of the tests' graph: a customer placing orders. */
@SchemaClass
public interface Customer extends Vertex {

	@Property
	String getName();
	void setName(String name);

	/**
	 * Outgoing "places" edges to PurchaseOrder. PurchaseOrder.getCustomer reads the same edges
	 * from the other end.
	 */
	@Relation(name = "places", toSchemaClass = "PurchaseOrder")
	List<PurchaseOrder> getOrders();
}
