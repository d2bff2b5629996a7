package com.bt.platform.services.persistence.graph;

import com.bt.platform.domain.model.graph.Vertex;
import com.bt.platform.domain.model.graph.annotation.Property;
import com.bt.platform.domain.model.graph.annotation.Relation;
import com.bt.platform.domain.model.graph.annotation.SchemaClass;

/** A schema class of the tests' graph: an order, which knows its customer through the inverse relation. */
@SchemaClass
public interface PurchaseOrder extends Vertex {

	@Property
	int getAmount();
	void setAmount(int amount);

	/**
	 * Reads the "places" edge that Customer.getOrders adds, from the order's end, giving the one
	 * customer per order.
	 */
	@Relation(name = "places", toSchemaClass = "Customer", inverse = true)
	Customer getCustomer();
}
