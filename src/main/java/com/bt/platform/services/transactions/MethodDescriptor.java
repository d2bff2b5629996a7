package com.bt.platform.services.transactions;

import com.bt.platform.domain.descriptors.AbstractDescriptor;

import java.util.List;

/**
 * Describes a method, with its entity and parameter types, to which a transaction attribute applies.
 */
public class MethodDescriptor extends AbstractDescriptor {

	/**
	 * Entity part of the lookup key, joined to the method name and parameter types with '#'.
	 */
	private String entityName;

	/**
	 * Fully qualified parameter type names, in declaration order; null or empty gives a key with
	 * no parameter part.
	 */
	private List methodParamaters;

	/**
	 * @return Returns the entityName.
	 */
	public String getEntityName() {
		return entityName;
	}

	/**
	 * @param entityName
	 *            The entityName to set.
	 */
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	/**
	 * @return Returns the methodParamaters.
	 */
	public List getMethodParamaters() {
		return methodParamaters;
	}

	/**
	 * @param methodParams
	 *            The methodParamaters to set.
	 */
	public void setMethodParamaters(List methodParams) {
		this.methodParamaters = methodParams;
	}

}
