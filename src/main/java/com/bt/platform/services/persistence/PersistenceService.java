package com.bt.platform.services.persistence;

import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.model.EntityCollection;
import com.bt.platform.services.Service;
import com.bt.platform.services.exceptions.CreateException;
import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.exceptions.RemoveException;
import com.bt.platform.services.exceptions.ServiceException;
import com.bt.platform.services.exceptions.UpdateException;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface PersistenceService extends Service
{

    public  Entity createEntity(Entity entity) throws CreateException;

    /**
     * Updates an entity in the persistent store. Fetches the existing state of all entities 
     * that are dependent on this entity (via composition or one-one or many-one relationships) 
     * from the persistent store and updates their fields with the new
     * values. 
     * 
     * 
     * @param aNewEntity
     *            The entity to be updated
     * 
     * @return The updated version of the <code>entity</code>.
     * 
     * @exception UpdateException
     *                If the entity could not be updated in the persistent store.
     */
    public  Entity updateEntity(Entity aNewEntity) throws UpdateException, FinderException;
    
    /**
     * Updates an entity in the persistent store. Fetches the existing state of all entities 
     * that are dependent on this entity (via composition or one-one or many-one relationships) 
     * from the persistent store and updates their fields with the new
     * values. The updation may be cascaded to all entities dependent
     * on the entity that is being updated depending on the value of <code>cascade</code>
     * parameter. 
     * 
     * 
     * @param aNewEntity
     *            The entity to be updated
     * @param cascade
     *            If true, the updation will be cascaded to all dependent entities.
     * 
     * @return The updated version of the <code>entity</code>.
     * 
     * @exception UpdateException
     *                If the entity could not be updated in the persistent store.
     */
    public  Entity updateEntity(Entity aNewEntity, boolean cascade) throws UpdateException, FinderException;
    

    /**
     * Fetch the entity was the given Id from the persistent store. 
     * 
     * 
     * @return The retrieved entity instance.
     * 
     * @exception FinderException
     *          If no entity matching the given Id was found in the persistent store.
     *          
     * @see com.bt.platform.domain.model.Entity
     * @see com.bt.platform.domain.model.EntityCollection 
     */
    public  Entity fetchEntity(Entity entity)  
            throws FinderException;
    
    /**
     * convinience method. Same as fetchEntity(com.bt.platform.domain.model.Entity) but
     * accepts an object identifier as a parameter rather than an unitialized Entity object
     * whose object id is set.
     */
    public  Entity fetchEntity(long entityId)  
            throws FinderException;
    
    
    /**
     * Removes the given entity from the persistent store
     * 
     * @param entity
     *            The entity to be removed from the persistent store.
     * 
     * @exception RemoveException
     *                If the entity could not be removed for some reason.
     */
    public void removeEntity(Entity entity)
            throws RemoveException, FinderException;
    
    /**
     * Unlike createEntity, declares UpdateException as well, so an import may end in either a
     * create or an update.
     */
    public Entity importEntity(Entity entity)
            throws CreateException, UpdateException;

    /**
     * Creates all the Entity object instances in an EntityCollection. At the end of 
     * the operation, each Entity object in the Collection will be updated with their
     * newly assigned object ids.
     * 
     * @param entityCollection The collection of entities that need to be created. 
     * @return The collection of entities that was created. 
     * @throws CreateException If one or more entities could not be created in the 
     *                         persistence store.
     */
    public EntityCollection createEntities(EntityCollection entityCollection) 
            throws CreateException;
    
    public EntityCollection importEntities(EntityCollection entityCollection)
            throws CreateException, UpdateException;

    public void removeEntities(EntityCollection entityCollection)
            throws RemoveException;
    
    /**
     * Object overloads work on plain mapped objects instead of the Entity type.
     */
    public Object createEntity(Object entity) throws CreateException;
    
    public Object updateEntity(Object entity) throws UpdateException;

    /**
     * Use this method to update entities that have to be mapped to a specified
     * entity name.
     * 
     * @param entityDTO DTO representing the persistent counterpart of the persistent type.
     * @param entityName The mapped class 
     * @param fieldToEntityNameMap Mappings between DTO properties and mapped class properties. 
     * @return The update DTO object.
     * @throws UpdateException
     * @throws FinderException
     */
    public Object updateEntity(Object entityDTO, String entityName, Map<String, Object> fieldToEntityNameMap) 
            throws UpdateException, FinderException;

    public Object importEntity(Object entity)
            throws CreateException, UpdateException;
    
    public void removeEntity(Object entity)
            throws RemoveException;

    public Collection createEntities(Collection entityCollection) 
            throws CreateException;

    public Collection updateEntities(Collection entityCollection)
            throws UpdateException;

    public void removeEntities(Collection entityCollection)
            throws RemoveException;
    
    public Collection importEntities(Collection entityCollection)
            throws CreateException, UpdateException;   
    
    /**
     * Fetch the entity was the given Id from the persistent store. 
     * 
     * @param entityName the fully qualified name of the entity class
     * @param id The entity identifier
     * 
     * @return The retrieved entity instance.
     * 
     * @exception FinderException
     *          If no entity matching the given Id was found in the persistent store.
     *          
     */
    public Object fetchEntity(String entityName, Serializable id)   
            throws FinderException;

    
    public List fetch(Query query) throws FinderException;
    
    /**
     * Overloads with orderField take a field used to sort the results.
     */
    public List fetchData(String queryString, String orderField, Map<String, Object> parameterMap) throws FinderException;
   
    /**
     * Use this method if you need to fetch an entity with only a certain fields which
     * can be of any value( <i>object</i>, <i>Date</i>, <i>Integer</i>, etc ).
     * 
     * @param queryString The query
     *      
     * @param aliasNames The aliases that you want to assign to each field
     * fetched by this query. The order of this field should confirm to the order of
     * the fields in the result set. 
     * 
     * @return A collection of type classes as per the query string passed in.
     */
    public List fetchData(String queryString, String[] aliasNames, String orderField,
                            Map<String, Object> parameterMap) throws FinderException;
    
    public List fetchData(String queryString, Map<String, Object> parameterMap) throws FinderException;
    
    /**
     * Used to perform updates to persistent store using simple SQL statements.
     * 
     * @param queryString The Update statement.
     * @param parameterMap The parameters to the update query.
     * @return The number of rows that were affected by the update.
     * 
     * @exception UpdateException if there is an error during the update.
     */
    public int executeUpdate(String queryString, Map<String, Object> parameterMap) throws UpdateException;
    
    /**
     * Query overload; the parameters travel inside the Query rather than as a separate map.
     */
    public int executeUpdate(Query query) throws UpdateException;
    
    /**
     * The caller owns the returned batch and is expected to close it.
     */
    public Batch createBatch() throws ServiceException;
    
    public void close() throws ServiceException;
}
