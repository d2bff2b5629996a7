/*
 * String constants that classify services: entity create, update, fetch and remove services, plus
 * persistence, batch persistence and data access services.
 */
package com.bt.platform.services;

import com.bt.platform.domain.classification.Classification;

public interface ServiceClassification extends Classification
{
	public static final String CREATE_ENTITY_SERVICE = "CREATE SERVICE";
	public static final String UPDATE_ENTITY_SERVICE = "UPDATE SERVICE";
	public static final String FETCH_ENTITY_SERVICE = "FETCH SERVICE";
    public static final String REMOVE_ENTITY_SERVICE = "REMOVE SERVICE";

    public static final String PERSISTENCE_SERVICE = "PERSISTENCE SERVICE";
    public static final String BATCH_PERSISTENCE_SERVICE = "BATCH PERSISTENCE SERVICE";
    /**
     * The constant's name and value differ, so comparisons see the text "DAO SERVICE".
     */
    public static final String DATA_ACCESS_SERVICE = "DAO SERVICE";
}
