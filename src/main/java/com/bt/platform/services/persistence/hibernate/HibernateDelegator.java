/*
 * Implements the PersistenceService contract on Hibernate. Each public operation gets a Session,
 * runs a save, update, saveOrUpdate, delete, get or query, and flushes writes at once. It turns a
 * HibernateException into the matching Create, Update, Remove or Finder exception and hands the
 * session to cleanUp in a finally block. The isAutoConnectionClose flag picks the session
 * lifecycle: either a fresh session per call that cleanUp closes, or a session held by
 * HibernateSessionManager that stays open until close(). SQLQuery objects bypass HQL and run as
 * JDBC statements or Hibernate SQL queries on the session's connection, and the inner
 * HibernateBatch keeps one session and one open transaction across many writes until updateBatch
 * commits.
 */
package com.bt.platform.services.persistence.hibernate;

import com.bt.platform.domain.model.Auditable;
import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.model.EntityCollection;
import com.bt.platform.services.ResourceRegistry;
import com.bt.platform.services.exceptions.CreateException;
import com.bt.platform.services.exceptions.FinderException;
import com.bt.platform.services.exceptions.OptimisticConcurrencyException;
import com.bt.platform.services.exceptions.RemoveException;
import com.bt.platform.services.exceptions.ServiceException;
import com.bt.platform.services.exceptions.UpdateException;
import com.bt.platform.services.persistence.Batch;
import com.bt.platform.services.persistence.BatchUpdateCallback;
import com.bt.platform.services.persistence.CallableQueryResult;
import com.bt.platform.services.persistence.DAOMBeanRegistry;
import com.bt.platform.services.persistence.IteratorQueryResult;
import com.bt.platform.services.persistence.PersistenceService;
import com.bt.platform.services.persistence.PersistenceServiceRegistry;
import com.bt.platform.services.persistence.QueryResultCallback;
import com.bt.platform.services.persistence.ResultSetQueryResult;
import com.bt.platform.services.persistence.SQLQuery;
import com.bt.platform.services.utils.ApplicationContextUtils;
import com.bt.platform.services.utils.metric.PerformanceMetric;
import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.utilities.StringUtils;

import java.io.Serializable;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.hibernate.CacheMode;
import org.hibernate.EntityMode;
import org.hibernate.HibernateException;
import org.hibernate.LockMode;
import org.hibernate.ObjectNotFoundException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.StaleObjectStateException;
import org.hibernate.Transaction;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.ComponentType;
import org.hibernate.type.OneToOneType;
import org.hibernate.type.Type;

public class HibernateDelegator implements PersistenceService
{
    
    
    private static Logger logger = Logger.getLogger(HibernateDelegator.class);
    /**
     * Query timings are recorded only when this logger has debug enabled; fetch and fetchData
     * check it before reading the clock or calling PerformanceMetric.
     */
    private static Logger metricLogger = Logger.getLogger(PersistenceService.class.getName() + ".metric");
    /**
     * Tag under which the fetch paths record query durations in PerformanceMetric.
     */
    private final static String QUERY_METRIC_TAG = "Q";
    /**
     * Read once when the class is initialised. getDataSourceName falls back to it when neither a
     * constructor argument nor the persistence service descriptor names a data source. It is
     * static and not final, so every instance sees the same value.
     */
    static String defaultDataSource = DAOMBeanRegistry.getInstance().getMBean().getDataSourceName();
    /**
     * Null until resolved; getDataSourceName fills it on first use and keeps it, so the descriptor
     * is consulted at most once per instance.
     */
    private String dataSourceName;
    /**
     * True means getSession opens a new session per call and cleanUp closes it; false means
     * sessions come from HibernateSessionManager and are released only by close().
     */
    private boolean isAutoConnectionClose;
    
    
    
    /**
     * Leaves the data source to lazy lookup and takes the connection-close mode from the registry.
     */
    public HibernateDelegator()
    {
        this(null);
    }
    
    /**
     * The close mode is read from PersistenceServiceRegistry once, at construction, so later
     * registry changes do not affect this instance. A null name defers to getDataSourceName's
     * lookup.
     */
    public HibernateDelegator(String dataSourceName)
    {
        this.dataSourceName = dataSourceName;
        // find connection close type
        this.isAutoConnectionClose = PersistenceServiceRegistry.getInstance().isAutoConnectionClose();
    }
    
    /**
     * Fixes the close mode explicitly; the data source is still resolved lazily.
     */
    public HibernateDelegator(boolean isAutoConnectionClose)
    {
        this(null, isAutoConnectionClose);
    }
    
    /**
     * Sets both values directly without consulting the registry.
     */
    public HibernateDelegator(String dataSourceName, boolean isAutoConnectionClose)
    {
        this.dataSourceName = dataSourceName;
        this.isAutoConnectionClose = isAutoConnectionClose;
    }
    
    
    //--------------------------------------------------------------------------------------------------
    // Public methods for Persistence Service interface implementation
    //--------------------------------------------------------------------------------------------------
    
    /**
     * Create a database record. The entity bean passed is used to construct the SQL Insert command.
     * @param entity The entity bean representing the record.
     *
     * @exception CreateException Thrown if the record could not be created.
     */
    @Override
    public Entity createEntity(final Entity entity) throws CreateException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Creating entity : " + entity.getClassName());
        }
        
        Session session = null;
        
        try
        {
            session = getSession();
            // save assigns the identifier and queues the insert. flush runs the SQL now, so
            // database errors surface inside this try and become a CreateException rather than
            // appearing on some later call.
            session.save(entity);
            session.flush();
            return entity;
        } catch (final HibernateException hbe)
        {
            // The message key and entity name become the exception's arguments; the
            // HibernateException is kept as the cause.
            throw new CreateException(hbe, "sys.entity.create",
                    new Object[]{entity.getEntityName()},
                    "The " + entity.getEntityName() + " record could not be created.");
        } finally
        {
            // In auto-close mode this closes the per-call session; otherwise the shared session
            // stays open for later calls.
            cleanUp(session);
        }
    }
    
    /**
     * Create a collection of database records.
     *
     * @param entities The EntityCollection containing Entity objects representing the records to be created.
     *
     * @exception CreateException Thrown if the records could not be created.
     */
    @Override
    public EntityCollection createEntities(final EntityCollection entities) throws CreateException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Creating entities : " + entities.getEntityClassName());
        }
        
        Session session = null;
        
        try
        {
            session = getSession();
            // All records share one session and a single flush at the end, so one failing record
            // makes the whole call throw CreateException. An empty collection saves nothing and
            // the flush has nothing to write. The same collection instance is returned, its
            // entities now carrying their assigned identifiers.
            for (final Iterator iter = entities.iterator(); iter.hasNext(); )
            {
                session.save(iter.next());
            }
            session.flush();
            return entities;
        } catch (final HibernateException hbe)
        {
            throw new CreateException(hbe, "sys.entity.createbatch",
                    new Object[]{entities.getEntityName()},
                    "The batch of " + entities.getEntityName() + " records could not be created.");
        } finally
        {
            cleanUp(session);
        }
    }
    
    /**
     * Import data into the repository. Creates records for the ones that
     * do not already exist in the repository or updates records for the ones
     * that already exist in the repository.
     * @param entity The entity bean representing the record.
     *
     * @exception CreateException Thrown if the record could not be created.
     */
    @Override
    public Entity importEntity(final Entity entity) throws CreateException, UpdateException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Importing entity : " + entity.getClassName());
        }
        
        Session session = null;
        
        try
        {
            session = getSession();
            // IGNORE keeps this session from reading or populating the second-level cache during
            // the import. The mode stays set on the session, so with a shared session it carries
            // over to later calls.
            session.setCacheMode(CacheMode.IGNORE);
            // saveOrUpdate inserts when Hibernate judges the entity transient (for example an
            // unsaved identifier value) and updates it otherwise.
            session.saveOrUpdate(entity);
            session.flush();
            return entity;
        } catch (final HibernateException hbe)
        {
            // Failures of either the insert or the update path are reported as CreateException.
            throw new CreateException(hbe, "sys.entity.create", new Object[]{entity.getClassName()},
                    "The records could not be created.");
        } finally
        {
            cleanUp(session);
        }
    }
    
    /**
     * Import data into the repository. Creates records for the ones that
     * do not already exist in the repository or updates records for the ones
     * that already exist in the repository.
     *
     * @param entities The EntityCollection containing Entity objects representing the records to be created.
     *
     * @exception CreateException Thrown if the records could not be created.
     */
    @Override
    public EntityCollection importEntities(final EntityCollection entities) throws CreateException, UpdateException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Importing entities : " + entities.getEntityClassName());
        }
        
        Session session = null;
        
        try
        {
            session = getSession();
            // Same cache setting as the single-entity import; it applies to every record in the
            // loop below.
            session.setCacheMode(CacheMode.IGNORE);
            // Each element is inserted or updated on its own merits, so one call can mix inserts
            // and updates; one flush writes them all.
            for (final Iterator iter = entities.iterator(); iter.hasNext(); )
            {
                session.saveOrUpdate(iter.next());
            }
            session.flush();
            return entities;
        } catch (final HibernateException hbe)
        {
            throw new CreateException(hbe, "sys.entity.createbatch",
                    new Object[]{entities.getEntityName()},
                    "The batch of " + entities.getEntityName() + " records could not be created.");
        } finally
        {
            cleanUp(session);
        }
    }
    
    /**
     * Fetch/find a database record. The entity bean passed is used to construct the SQL Select command.
     *
     * @param prototype An Entity instance whose primary-key is set.
     *
     * @return Entity object initialized from the record.
     *
     * @exception FinderException Thrown if the record could not be found.
     */
    @Override
    public Entity fetchEntity(final Entity prototype) throws FinderException
    {
        Session session = null;
        
        try
        {
            session = getSession();
            // In auto-close mode, load fills the caller's own prototype instance, so the returned
            // object is fully initialised before cleanUp closes the session. With a shared
            // session, get returns the session's managed instance, which need not be the
            // prototype.
            if (isAutoConnectionClose)
            {
                // getEntityKey must yield a Serializable; otherwise the cast throws
                // ClassCastException, which this catch does not handle.
                session.load(prototype, (Serializable) prototype.getEntityKey());
                return prototype;
            } else
            {
                // get returns null when no row matches, so this branch returns null instead of
                // throwing FinderException.
                return (Entity) session.get(prototype.getClass().getName(),
                        (Serializable) prototype.getEntityKey());
            }
        } catch (final HibernateException he)
        {
            // Any Hibernate failure, not only a missing row, is reported as the record not
            // existing.
            throw new FinderException(he, "sys.entity.find",
                    new Object[]{prototype.getEntityName(), prototype.getEntityKey()},
                    "The " + prototype.getEntityName() + " with id " + prototype.getEntityKey() + " does not exist in the system.");
        } finally
        {
            cleanUp(session);
        }
    }
    
    /**
     * Fetch/find a database record.
     *
     * @param entityId base value of primary-key of the Entity instance
     *
     * @return Entity object initialized from the record.
     *
     * @exception FinderException Thrown if the record could not be found.
     */
    @Override
    public Entity fetchEntity(final long entityId) throws FinderException
    {
        // Only the object id is set on the new prototype, so which mapped class is looked up
        // depends on the concrete object that ApplicationContextUtils.newObject returns.
        final Entity entity = ApplicationContextUtils.newObject();
        entity.setObjectId(entityId);
        // Delegates so the same load-or-get choice by connection-close mode applies.
        return fetchEntity(entity);
    }
    
    
    /**
     * Update a database record.
     *
     * @param e An Entity instance whose mapped column values are updated.
     *
     * @exception UpdateException Thrown if the update could not be performed.
     */
    @Override
    public Entity updateEntity(final Entity e) throws UpdateException, FinderException
    {
        // The load flag follows the connection-close mode, so audit fields are copied from the
        // stored row only in auto-close mode.
        return updateEntity(e, isAutoConnectionClose);
    }
    
    /**
     * When load is true, it first reads the stored row to carry its creation timestamp and creator
     * onto the caller's entity, so the update writes the stored values rather than whatever the
     * caller's copy holds. With load false the entity is reattached and written as given. The
     * flush runs the update now so errors are mapped below.
     */
    @Override
    public Entity updateEntity(final Entity entity, final boolean load) throws FinderException, UpdateException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Updating entity : " + entity.getClassName());
        }
        Session session = null;
        try
        {
            session = getSession();
            if (load)
            {
                // load may return an uninitialised proxy. Calling the Auditable getters forces the
                // select, and a missing row then surfaces as ObjectNotFoundException. The casts
                // assume the caller's entity is Auditable whenever the loaded one is, which holds
                // because both have the entity's own class.
                final Entity fetchedEntity = (Entity) session.load(entity.getClass(), (Serializable) entity.getEntityKey());
                if (fetchedEntity instanceof Auditable)
                {
                    // copy back the audit info to the modified entity
                    ((Auditable) entity).setCreationTimestamp(((Auditable) fetchedEntity).getCreationTimestamp());
                    ((Auditable) entity).setCreatedByUser(((Auditable) fetchedEntity).getCreatedByUser());
                }
                // detach the loaded instance so the given entity can be updated in this session
                session.evict(fetchedEntity);
            }
            session.update(entity);
            session.flush();
            return entity;
        } catch (final HibernateException he)
        {
            // Exception mapping: a missing row becomes FinderException, and a version or row
            // conflict (StaleObjectStateException) becomes OptimisticConcurrencyException.
            // Anything else is an UpdateException.
            if (he instanceof ObjectNotFoundException)
            {
                throw new FinderException(he, "sys.entity.find",
                        new Object[]{entity.getEntityName(), entity.getEntityKey()},
                        "The " + entity.getEntityName() + " with id " + entity.getEntityKey() + " does not exist in the system.");
            } else if (he instanceof StaleObjectStateException)
            {
                throw new OptimisticConcurrencyException(he,
                        "sys.entity.optimisticupdate.hibernate",
                        new Object[]{entity.getEntityName(), entity.getObjectId()},
                        "The " + entity.getEntityName() + " with id " + entity.getObjectId() + " record could not be updated.");
            } else
            {
                throw new UpdateException(he, "sys.entity.update",
                        new Object[]{entity.getEntityName(), entity.getObjectId()},
                        "The " + entity.getEntityName() + " with id " + entity.getObjectId() + " record could not be updated.");
            }
        } finally
        {
            cleanUp(session);
        }
    }
    
    /**
     * Remove a database record.
     *
     * @param entity The Entity instance whose primary-key is set.
     *
     * @exception RemoveException Thrown if the record could not be removed.
     */
    @Override
    public void removeEntity(final Entity entity) throws RemoveException, FinderException
    {
        Session session = null;
        
        try
        {
            session = getSession();
            // delete accepts the detached instance and queues the delete; flush runs it so
            // failures are mapped below.
            session.delete(entity);
            session.flush();
        } catch (final HibernateException he)
        {
            // A missing row is reported as FinderException with the entity key; any other failure
            // as RemoveException with the object id.
            if (he instanceof ObjectNotFoundException)
            {
                throw new FinderException(he, "sys.entity.find",
                        new Object[]{entity.getEntityName(), entity.getEntityKey()},
                        "The " + entity.getEntityName() + " with id " + entity.getEntityKey() + " does not exist in the system.");
            } else
            {
                throw new RemoveException(he, "sys.entity.remove",
                        new Object[]{entity.getEntityName(), entity.getObjectId()},
                        "The " + entity.getEntityName() + " with id " + entity.getObjectId() + " record could not be removed.");
            }
        } finally
        {
            cleanUp(session);
        }
    }
    
    
    /**
     * Remove a batch of database records.
     *
     * @param entities The EntityCollection containing the Entity objects to be removed.
     *
     * @exception RemoveException Thrown if the records could not be removed.
     */
    @Override
    public void removeEntities(final EntityCollection entities) throws RemoveException
    {
        Session session = null;
        
        try
        {
            session = getSession();
            
            // Each element is cast to Entity, so a non-Entity element throws ClassCastException,
            // which is not a HibernateException and escapes uncaught. All deletes share one final
            // flush.
            for (final Iterator iter = entities.iterator(); iter.hasNext(); )
            {
                final Entity entity = (Entity) iter.next();
                session.delete(entity);
                
            }
            
            session.flush();
        } catch (final HibernateException he)
        {
            throw new RemoveException(he, "sys.entity.removebatch",
                    new Object[]{entities.getEntityName()},
                    "The batch of " + entities.getEntityName() + " records could not be removed.");
        } finally
        {
            cleanUp(session);
        }
    }
    
    
    /**
     * Create a database record. The entity bean passed is used to construct the SQL Insert command.
     * @param object The entity bean representing the record.
     *
     * @exception CreateException Thrown if the record could not be created.
     */
    @Override
    public Object createEntity(final Object object) throws CreateException
    {
        // Same save-and-flush flow as the Entity overload, for any mapped class; messages use the
        // runtime class name because a plain object has no entity name.
        if (logger.isDebugEnabled())
        {
            logger.debug("Creating obj : " + object.getClass().getName());
        }
        
        Session session = null;
        
        try
        {
            session = getSession();
            session.save(object);
            session.flush();
            return object;
        } catch (final HibernateException hbe)
        {
            throw new CreateException(hbe, "sys.entity.create",
                    new Object[]{object.getClass().getName()},
                    "The " + object.getClass().getName() + " record could not be created.");
        } finally
        {
            cleanUp(session);
        }
    }
    
    /**
     * Create a collection of database records.
     *
     * @param entities The collection containing Object objects representing the records to be created.
     *
     * @exception CreateException Thrown if the records could not be created.
     */
    @Override
    public Collection createEntities(final Collection entities) throws CreateException
    {
        Session session = null;
        
        try
        {
            session = getSession();
            // All saves share one session and one flush, so a single bad element fails the whole
            // call.
            final java.util.Iterator iterator = entities.iterator();
            while (iterator.hasNext())
            {
                session.save(iterator.next());
            }
            session.flush();
            return entities;
        } catch (final HibernateException hbe)
        {
            logger.error("Unable to create entities", hbe);
            // No message arguments are passed because a plain collection carries no entity name;
            // the error is logged before being rethrown.
            throw new CreateException(hbe, "sys.entity.create", null,
                    "The records could not be created.");
        } finally
        {
            cleanUp(session);
        }
    }
    
    /**
     * Update a database record.
     *
     * @param object The Object instance whose mapped column values are updated.
     *
     * @exception UpdateException Thrown if the update could not be performed.
     */
    @Override
    public Object updateEntity(final Object object) throws UpdateException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Updating obj : " + object.getClass().getName());
        }
        Session session = null;
        
        try
        {
            session = getSession();
            // update reattaches the object without reading the stored row first, so, unlike the
            // Entity overload, no audit fields are carried over.
            session.update(object);
            session.flush();
            return object;
        } catch (final HibernateException hbe)
        {
            throw new UpdateException(hbe, "sys.entity.update",
                    new Object[]{object.getClass().getName()},
                    "The " + object.getClass().getName() + " record could not be updated.");
        } finally
        {
            cleanUp(session);
        }
    }
    
    /**
     * Update a database record, but based on a where clause.
     *
     * @param object An instance whose mapped column values are updated
     * @param whereClause The where clause
     * @param params Hash containing name-value pair for parameters
     *
     * @exception UpdateException Thrown if the update could not be performed.
     */
    @Override
    public Object updateEntity(final Object object, final String whereClause, final Map<String, Object> params) throws UpdateException, FinderException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Updating entity : " + object.getClass().getName());
        }
        // The runtime class name doubles as the HQL entity name and as the metadata key. It must
        // therefore be a mapped entity name; for an unmapped name getClassMetadata returns null
        // and the next call fails with NullPointerException.
        final String tableClass = object.getClass().getName();
        
        // Builds an HQL bulk update that assigns each mapped property of the object (the parts of
        // a component one by one, collections left out) as parameter "object_<property>"; an empty
        // where clause applies it to every row of the class.
        final StringBuilder queryString = new StringBuilder("UPDATE ");
        queryString.append(tableClass).append(" set ");
        // Maps each property path, such as "address.city" for a component part, to a two-element
        // array of its current value and its Hibernate Type; addUpdateValues fills it.
        final Map<String, Object[]> values = new HashMap<String, Object[]>();
        
        Session session = null;
        
        try
        {
            session = getSession();
            final ClassMetadata metadata = session.getSessionFactory().getClassMetadata(tableClass);
            // Property values are read from the object in POJO mode. The identifier is not among
            // the metadata property names, so this update never assigns it.
            addUpdateValues(metadata.getPropertyNames(), metadata.getPropertyTypes(),
                    metadata.getPropertyValues(object, EntityMode.POJO), "", values);
            // The separator test looks at the last character. Right after "set " it is a space, so
            // nothing is added, and later ", " goes in before each assignment. Example with
            // properties name and address.city: "UPDATE com.x.Foo set name = :object_name,
            // address.city = :object_address_city", in HashMap order.
            for (final String property : values.keySet())
            {
                queryString.append(queryString.charAt(queryString.length() - 1) == ' ' ? "" : ", ")
                        .append(property).append(" = :object_").append(property.replace('.', '_'));
            }
            // Without a where clause the update applies to every row of the class.
            if (!StringUtils.isEmpty(whereClause))
            {
                queryString.append(" WHERE ").append(whereClause);
            }
            final Query query = session.createQuery(queryString.toString());
            // Each value is bound with its mapped Type, so null values and custom types bind
            // without Hibernate guessing the type. Dots in component paths become underscores to
            // form legal parameter names, matching the names used in the query text.
            for (final Entry<String, Object[]> value : values.entrySet())
            {
                query.setParameter("object_" + value.getKey().replace('.', '_'), value.getValue()[0], (Type) value.getValue()[1]);
            }
            // params must be non-null here (pass an empty map for none) and its keys must match
            // the named parameters in whereClause. A key equal to an object_ name would overwrite
            // that property's binding, because it is set afterwards.
            final Set<Entry<String, Object>> entrySet = params.entrySet();
            
            for (final Iterator<Entry<String, Object>> iter = entrySet.iterator(); iter.hasNext(); )
            {
                final Entry<String, Object> entry = iter.next();
                query.setParameter(entry.getKey(), entry.getValue());
            }
            
            // Runs as one bulk statement in the database, without going through instances held in
            // the session. The affected-row count is discarded and the object is returned
            // unchanged.
            query.executeUpdate();
            return object;
        } catch (final HibernateException he)
        {
            // The message embeds the generated HQL; no message key or arguments are passed.
            throw new UpdateException(he, "The finder query " + queryString + " could not be executed.");
        } finally
        {
            cleanUp(session);
        }
    }
    
    /**
     * Recursively flattens mapped properties into updateValues. A component is expanded into its
     * sub-properties, with the path prefix extended by the component name and a dot, so nesting
     * yields paths like "a.b.c". Collection and one-to-one properties are left out of the update.
     * Every other property, including many-to-one references, is stored with its value and Type.
     */
    private static void addUpdateValues(final String[] names, final Type[] types, final Object[] values, final String prefix,
            final Map<String, Object[]> updateValues)
    {
        for (int i = 0; i < names.length; i++)
        {
            if (types[i] instanceof ComponentType)
            {
                final ComponentType component = (ComponentType) types[i];
                // A null component still contributes each of its columns, bound to null from an
                // all-null array sized to the component's property count. For example, a
                // three-field component gets new Object[3], so clearing the component clears all
                // three columns.
                addUpdateValues(component.getPropertyNames(), component.getSubtypes(),
                        values[i] == null ? new Object[component.getPropertyNames().length] : component.getPropertyValues(values[i], EntityMode.POJO),
                        prefix + names[i] + ".", updateValues);
            } else if (!types[i].isCollectionType() && !(types[i] instanceof OneToOneType))
            {
                updateValues.put(prefix + names[i], new Object[]{values[i], types[i]});
            }
        }
    }
    
    /**
     * bulk update entities.
     *
     * @param entities The collection containing Object objects whose mapped column values are updated
     *
     * @exception UpdateException Thrown if the update could not be performed.
     */
    @Override
    public Collection updateEntities(final Collection entities) throws UpdateException
    {
        Session session = null;
        
        try
        {
            session = getSession();
            final java.util.Iterator iterator = entities.iterator();
            while (iterator.hasNext())
            {
                // Each object is reattached with update, and one flush writes them all; a failure
                // in any element fails the whole call.
                session.update(iterator.next());
            }
            session.flush();
            return entities;
        } catch (final HibernateException hbe)
        {
            logger.error("Unable to update entities", hbe);
            throw new UpdateException(hbe, "sys.entity.update", null,
                    "The records could not be updated.");
        } finally
        {
            cleanUp(session);
        }
    }
    
    
    /**
     * Import data into the repository. Creates records for the ones that
     * do not already exist in the repository or updates records for the ones
     * that already exist in the repository.
     * @param object The Object bean representing the record.
     *
     * @exception UpdateException Thrown if the record could not be created.
     */
    @Override
    public Object importEntity(final Object object) throws CreateException, UpdateException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("Importing entity : " + object.getClass().getName());
        }
        
        Session session = null;
        
        try
        {
            session = getSession();
            // Unlike the Entity overloads, this path leaves the session's cache mode unchanged.
            session.saveOrUpdate(object);
            session.flush();
            return object;
        } catch (final HibernateException hbe)
        {
            // Both insert and update failures are reported as UpdateException, under the create
            // message key.
            throw new UpdateException(hbe, "sys.entity.create",
                    new Object[]{object.getClass().getName()},
                    "The " + object.getClass().getName() + " record could not be created.");
        } finally
        {
            cleanUp(session);
        }
    }
    
    /**
     * Import data into the repository. Creates records for the ones that
     * do not already exist in the repository or updates records for the ones
     * that already exist in the repository.
     * @param entities The collection containing Object objects representing the records to be created.
     *
     * @exception UpdateException Thrown if the records could not be created.
     */
    @Override
    public Collection importEntities(final Collection entities) throws CreateException, UpdateException
    {
        Session session = null;
        
        try
        {
            session = getSession();
            final java.util.Iterator iterator = entities.iterator();
            while (iterator.hasNext())
            {
                // Each element is inserted or updated independently, and one flush writes the lot.
                session.saveOrUpdate(iterator.next());
            }
            session.flush();
            return entities;
        } catch (final HibernateException hbe)
        {
            logger.error("Unable to import entities", hbe);
            // Logged and reported as UpdateException with the create message key and no arguments.
            throw new UpdateException(hbe, "sys.entity.create", null,
                    "The records could not be .");
        } finally
        {
            cleanUp(session);
        }
    }
    
    
    
    /**
     * Remove a database record.
     *
     * @param object The Object instance whose primary-key is set.
     *
     * @exception RemoveException Thrown if the record could not be removed.
     */
    @Override
    public void removeEntity(final Object object) throws RemoveException
    {
        Session session = null;
        
        try
        {
            session = getSession();
            // delete queues the removal of the detached object; flush executes it so errors are
            // caught here.
            session.delete(object);
            session.flush();
        } catch (final HibernateException hbe)
        {
            throw new RemoveException(hbe, "sys.entity.remove",
                    new Object[]{object.getClass().getName()},
                    "The " + object.getClass().getName() + " record could not be removed.");
        } finally
        {
            cleanUp(session);
        }
        
    }
    
    
    /**
     * Remove the database records of the given class that match the where clause, without loading them.
     * @param tableClass The java class this bean maps to (plus package "TO" this bean maps)
     * @param whereClause
     * @param params Hash containing name-value pair for parameters
     *
     * @exception RemoveException Thrown if the record could not be removed.
     */
    public void removeEntity(final String tableClass, final String whereClause, final Map<String, Object> params) throws RemoveException
    {
        // Builds an HQL bulk delete such as "DELETE FROM com.x.Foo WHERE status = :s"; with no
        // where clause every row of the class is removed. A bulk delete runs directly in the
        // database, so mapped cascades are not applied.
        final StringBuilder queryString = new StringBuilder("DELETE FROM ").append(tableClass);
        if (!StringUtils.isEmpty(whereClause))
        {
            queryString.append(" WHERE ").append(whereClause);
        }
        
        Session session = null;
        
        try
        {
            session = getSession();
            final Query query = session.createQuery(queryString.toString());
            // params must be non-null; each entry binds one named parameter of the where clause,
            // and no Collection or array expansion is done here.
            final Set<Entry<String, Object>> entrySet = params.entrySet();
            
            for (final Iterator<Entry<String, Object>> iter = entrySet.iterator(); iter.hasNext(); )
            {
                final Entry<String, Object> entry = iter.next();
                query.setParameter(entry.getKey(), entry.getValue());
            }
            
            query.executeUpdate();
        } catch (final HibernateException he)
        {
            throw new RemoveException(he, "The finder query " + queryString + " could not be executed.");
        } finally
        {
            cleanUp(session);
        }
    }
    
    /**
     * Remove a batch of database records.
     *
     * @param entities The collection containing Object objects of the entities to be removed.
     *
     * @exception RemoveException Thrown if the records could not be removed.
     */
    @Override
    public void removeEntities(final Collection entities) throws RemoveException
    {
        Session session = null;
        
        try
        {
            session = getSession();
            
            final java.util.Iterator iterator = entities.iterator();
            while (iterator.hasNext())
            {
                // All deletes share one session and one flush; a failing element fails the whole
                // call.
                session.delete(iterator.next());
            }
            session.flush();
        } catch (final HibernateException hbe)
        {
            logger.error("Unable to remove entities", hbe);
            throw new RemoveException(hbe, "sys.entity.remove", null,
                    "The records could not be removed.");
        } finally
        {
            cleanUp(session);
        }
    }
    
    /**
     * Fetch/find a database record by entity name and key.
     *
     * @param entityName name of the entity class
     * @param entityKey  - id/pk of the entity class
     *
     * @return Entity object initialized from the record.
     *
     * @exception FinderException Thrown if the record could not be found.
     */
    @Override
    public Object fetchEntity(final String entityName, final Serializable entityKey) throws FinderException
    {
        Session session = null;
        try
        {
            session = getSession();
            // get returns null for a missing row, so the code throws ObjectNotFoundException
            // itself. That routes the case through the same catch, and it becomes a
            // FinderException.
            final Object fetched = session.get(entityName, entityKey);
            if (fetched == null)
            {
                throw new ObjectNotFoundException(entityKey, entityName);
            }
            return fetched;
        } catch (final HibernateException he)
        {
            throw new FinderException(he, "sys.entity.find",
                    new Object[]{entityName, entityKey},
                    "The " + entityName + " with id " + entityKey + " does not exist in the system.");
        } finally
        {
            cleanUp(session);
        }
    }
    
    /**
     * Finder Method that is to process basic queries (can pass parameters) and return data as a collection.
     * query.queryStr any valid HQL query (can pass parameters using ":param1"), or native SQL for an SQLQuery
     * query.queryParams Hash containing name-value pair for parameters
     *
     * @return List of records.
     *
     * @exception FinderException Thrown if the query could not be executed
     */
    @Override
    public List fetch(final com.bt.platform.services.persistence.Query query) throws FinderException
    {
        // The debug check is read once so the start time and the measurement are either both taken
        // or both skipped.
        final boolean isMetricEnabled = metricLogger.isDebugEnabled();
        Session session = null;
        try
        {
            long startTime = 0;
            if (isMetricEnabled)
            {
                startTime = System.currentTimeMillis();
            }
            List res = null;
            session = getSession();
            // An SQLQuery runs as native SQL through fetchNative; any other Query is treated as
            // HQL.
            if (query instanceof SQLQuery)
            {
                res = fetchNative((SQLQuery) query, session);
            } else
            {
                res = fetchData(query, session);
            }
            if (isMetricEnabled)
            {
                // The measured time covers getting the session and running the query, including
                // any callback, but not cleanUp.
                PerformanceMetric.getInstance().measure(QUERY_METRIC_TAG, System.currentTimeMillis() - startTime);
            }
            return res;
        } catch (final HibernateException e)
        {
            logger.error(e.getMessage(), e);
            // The message uses the query object's string form; the error is logged before being
            // rethrown.
            throw new FinderException(e, "unable to execute query:" + query);
        } catch (final SQLException e)
        {
            logger.error(e.getMessage(), e);
            throw new FinderException(e, "unable to execute query:" + query);
        } finally
        {
            cleanUp(session);
        }
        
    }
    
    /**
     * Finder Method that is to process basic queries (can pass parameters) and return data as a collection.
     *
     * @param tableClass The java class this bean maps to (plus package "TO" this bean maps)
     * @param whereClause
     * @param params Hash containing name-value pair for parameters
     *
     * @return List of records.
     *
     * @exception FinderException Thrown if the query could not be executed
     */
    @Override
    public List fetchData(final String tableClass, final String whereClause, final Map<String, Object> params) throws FinderException
    {
        
        // Produces an HQL query without a select clause, for example " FROM com.x.Foo WHERE id =
        // :id", which returns whole entity instances.
        final StringBuilder queryString = new StringBuilder().append(" FROM ").append(tableClass);
        
        if (!StringUtils.isEmpty(whereClause))
        {
            queryString.append(" WHERE ").append(whereClause);
        }
        
        return fetchData(queryString.toString(), params);
    }
    
    /**
     * Finder Method that is to process basic queries and return data as a collection.
     * The where clauses are joined with AND and the additional constraint is appended at the end.
     *
     * @param tableClass The java class this bean maps to (plus package "TO" this bean maps)
     * @param whereClauses
     * @param additionalConstraint
     * @param params Hash containing name-value pair for parameters
     *
     * @return List of records.
     *
     * @exception FinderException Thrown if the query could not be executed
     */
    @Override
    public List fetchData(final String tableClass, final String[] whereClauses, final String additionalConstraint, final Map<String, Object> params) throws FinderException
    {
        final StringBuilder queryString = new StringBuilder(" FROM ").append(tableClass);
        
        // Clauses are joined with AND in array order, for example {"a = :a", "b = :b"} gives "
        // FROM Foo WHERE a = :a AND b = :b". A null or empty array adds no WHERE at all.
        if (whereClauses != null && whereClauses.length != 0)
        {
            queryString.append(" WHERE " + whereClauses[0]);
            
            for (int i = 1; i < whereClauses.length; i++)
            {
                queryString.append(" AND " + whereClauses[i]);
            }
        }
        
        // The constraint is appended after the where clauses with a single space, so it suits a
        // trailing clause such as "ORDER BY a". With no where clauses it follows the class name
        // directly.
        if (!StringUtils.isEmpty(additionalConstraint))
        {
            queryString.append(" " + additionalConstraint);
        }
        
        return fetchData(queryString.toString(), params);
    }
    
    /**
     * Runs any HQL select string. A null params map means no bindings. The time is recorded only
     * when the metric logger is at debug level.
     */
    @Override
    public List fetchData(final String queryString, final Map<String, Object> params) throws FinderException
    {
        Session session = null;
        final boolean isMetricEnabled = metricLogger.isDebugEnabled();
        try
        {
            long startTime = 0;
            if (isMetricEnabled)
            {
                startTime = System.currentTimeMillis();
            }
            
            session = getSession();
            final org.hibernate.Query query = session.createQuery(queryString);
            
            if (params != null)
            {
                final Set<Entry<String, Object>> entrySet = params.entrySet();
                
                for (final Iterator<Entry<String, Object>> iter = entrySet.iterator(); iter.hasNext(); )
                {
                    final Entry<String, Object> entry = iter.next();
                    final Object parameterValue = entry.getValue();
                    // A Collection or array value expands into an IN list. For example, ids = [1,
                    // 2, 3] with "id in (:ids)" becomes three bound values. Any other value binds
                    // as a single parameter.
                    if (parameterValue instanceof Collection)
                    {
                        query.setParameterList(entry.getKey(), (Collection) parameterValue);
                    } else if (parameterValue instanceof Object[])
                    {
                        query.setParameterList(entry.getKey(), (Object[]) parameterValue);
                    } else
                    {
                        query.setParameter(entry.getKey(), parameterValue);
                    }
                }
            }
            
            // list loads every matching row at once; there is no row limit on this path.
            final List list = query.list();
            if (isMetricEnabled)
            {
                PerformanceMetric.getInstance().measure(QUERY_METRIC_TAG, System.currentTimeMillis() - startTime);
            }
            return list;
        } catch (final Exception he)
        {
            throw new FinderException(he, "The finder query " + queryString + " could not be executed.");
        } finally
        {
            cleanUp(session);
        }
    }
    
    /**
     * Execute update query
     *
     * @param updateQuery update query
     *
     * @param params parameters for update query
     */
    @Override
    public int executeUpdate(final String updateQuery, final Map<String, Object> params) throws UpdateException
    {
        // Runs an HQL update or delete and returns the affected-row count. Parameters bind exactly
        // as in fetchData, and a null map means no bindings.
        Session session = null;
        try
        {
            session = getSession();
            final org.hibernate.Query query = session.createQuery(updateQuery);
            if (params != null)
            {
                final Set<Entry<String, Object>> entrySet = params.entrySet();
                
                for (final Iterator<Entry<String, Object>> iter = entrySet.iterator(); iter.hasNext(); )
                {
                    final Entry<String, Object> entry = iter.next();
                    final Object parameterValue = entry.getValue();
                    if (parameterValue instanceof Collection)
                    {
                        query.setParameterList(entry.getKey(), (Collection) parameterValue);
                    } else if (parameterValue instanceof Object[])
                    {
                        query.setParameterList(entry.getKey(), (Object[]) parameterValue);
                    } else
                    {
                        query.setParameter(entry.getKey(), parameterValue);
                    }
                }
            }
            
            return query.executeUpdate();
        } catch (final Exception he)
        {
            logger.error("Unable to execute update query:" + updateQuery, he);
            throw new UpdateException(he, "Unable to execute update query:" + updateQuery);
        } finally
        {
            cleanUp(session);
        }
    }
    
    /**
     * Goes through the private overload, so an SQLQuery runs as JDBC DML and other queries as HQL
     * with their UPGRADE lock aliases applied.
     */
    @Override
    public int executeUpdate(final com.bt.platform.services.persistence.Query updateQuery) throws UpdateException
    {
        Session session = null;
        try
        {
            session = getSession();
            return executeUpdate(updateQuery, session);
        } catch (final Exception he)
        {
            logger.error("Unable to execute update query:" + updateQuery.getQueryString(), he);
            throw new UpdateException(he, "Unable to execute update query:" + updateQuery.getQueryString());
        } finally
        {
            cleanUp(session);
        }
    }
    
    /**
     * The new batch keeps the session and its open transaction, so the session is not cleaned up
     * here. The caller ends the batch with updateBatch and then close(), which runs cleanUp.
     */
    @Override
    public Batch createBatch() throws ServiceException
    {
        Session session = null;
        try
        {
            session = getSession();
            // The batch constructor sets IGNORE cache mode and begins a transaction at once; auto
            // flush starts off, so writes wait for commit.
            return new HibernateBatch(session);
        } catch (final Exception he)
        {
            logger.error("Unable to create batch", he);
            // Failures, including from beginning the transaction, are logged and reported as
            // UpdateException.
            throw new UpdateException(he, "Unable to create batch");
        }
    }
    
    /**
     * Close the session held by the Hibernate Session Manager when connections are not closed automatically.
     */
    @Override
    public void close() throws ServiceException
    {
        // In auto-close mode every call already released its own session, so there is nothing left
        // to close.
        if (!isAutoConnectionClose)
        {
            HibernateSessionManager.close();
        }
    }
    
    /**
     * One factory per data source name, from HibernateSessionFactoryManager. getSession uses it
     * only in auto-close mode, and a subclass can override it to supply factories another way.
     */
    protected SessionFactory getSessionFactory(final String dataSourceName)
    {
        return HibernateSessionFactoryManager.getInstance().getSessionFactory(dataSourceName);
    }
    
    /**
     * Resolution order: the constructor argument, then the persistence service descriptor's
     * dataSourceName property, then the class-wide default. The result is cached in the field. The
     * method is not synchronised, so concurrent first calls may each do the lookup.
     */
    protected String getDataSourceName()
    {
        if (dataSourceName == null)
        {
            String dataSource = null;
            try
            {
                // Any Throwable from the descriptor lookup, errors included, is swallowed and
                // treated as no configured name.
                dataSource = ApplicationContextUtils.getPersistenceServiceDescriptor().getProperty("dataSourceName");
            } catch (final Throwable t)
            {
                // no descriptor available; the default data source is used
            }
            dataSourceName = dataSource == null ? defaultDataSource : dataSource;
        }
        return dataSourceName;
    }
    
    /**
     * Returns a JDBC connection from ResourceRegistry for the named data source, independent of
     * any Hibernate session.
     */
    protected Connection getConnection(final String dataSourceName) throws SQLException
    {
        return ResourceRegistry.getInstance().getDatabaseConnection(dataSourceName);
    }
    
    /**
     * Shared by fetch and HibernateBatch.fetch, so it runs on whatever session the caller supplies
     * and leaves cleanup to that caller. Parameters bind with the same Collection, array or
     * single-value rule as the public fetchData.
     */
    private List fetchData(final com.bt.platform.services.persistence.Query query, final Session session) throws HibernateException, SQLException, FinderException
    {
        
        final String queryStr = query.getQueryString();
        final org.hibernate.Query hqlQuery = session.createQuery(queryStr);
        final Map<String, Object> params = query.getQueryParameters();
        if (params != null)
        {
            final Set<Entry<String, Object>> entrySet = params.entrySet();
            
            for (final Iterator<Entry<String, Object>> iter = entrySet.iterator(); iter.hasNext(); )
            {
                final Entry<String, Object> entry = iter.next();
                final Object parameterValue = entry.getValue();
                if (parameterValue instanceof Collection)
                {
                    hqlQuery.setParameterList(entry.getKey(), (Collection) parameterValue);
                } else if (parameterValue instanceof Object[])
                {
                    hqlQuery.setParameterList(entry.getKey(), (Object[]) parameterValue);
                } else
                {
                    hqlQuery.setParameter(entry.getKey(), parameterValue);
                }
            }
        }
        
        // Each entry names an HQL alias. UPGRADE asks the dialect to select those rows for update,
        // which holds row locks until the surrounding transaction ends.
        final List<String> locks = query.getReadRepeatableLocks();
        if (locks != null)
        {
            for (int i = 0; i < locks.size(); i++)
            {
                hqlQuery.setLockMode(locks.get(i), LockMode.UPGRADE);
            }
        }
        
        // Zero or a negative value means no limit.
        final int maxRows = query.getMaxRows();
        if (maxRows > 0)
        {
            hqlQuery.setMaxResults(maxRows);
        }
        
        final QueryResultCallback callback = query.getQueryResultCallback();
        if (callback != null)
        {
            // iterate first selects identifiers and loads each entity as the iterator advances, so
            // the callback must consume it inside getResult, while the session is open. Whatever
            // list getResult returns becomes the result.
            return callback.getResult(new IteratorQueryResultImpl(hqlQuery.iterate()));
        } else
        {
            return hqlQuery.list();
        }
    }
    
    
    /**
     * Three routes. A callable query uses a JDBC CallableStatement. A plain query with a callback
     * uses a JDBC PreparedStatement so the callback gets the raw ResultSet. Otherwise Hibernate's
     * createSQLQuery is used. The JDBC routes parse parameter keys as 1-based positions ("1" is
     * the first ?), so a non-numeric key throws NumberFormatException; the Hibernate route treats
     * keys as named parameters.
     */
    private List fetchNative(final SQLQuery query, final Session session) throws HibernateException, SQLException, FinderException
    {
        final boolean isStoredProcQuery = query.isCallable();
        // The statements use the session's own connection; they are closed here, but the
        // connection is left to the session and cleanUp.
        final Connection conn = session.connection();
        if (isStoredProcQuery)
        {
            CallableStatement cs = null;
            try
            {
                cs = conn.prepareCall(query.getQueryString());
                final Map<String, Object> parameters = query.getQueryParameters();
                if (parameters != null)
                {
                    for (final Entry<String, Object> entry : parameters.entrySet())
                    {
                        // For example, {"1"=42, "2"="abc"} calls setObject(1, 42) and setObject(2,
                        // "abc").
                        cs.setObject(Integer.parseInt(entry.getKey()), entry.getValue());
                    }
                }
                final Map<String, Integer> outParams = query.getOutTypes();
                if (outParams != null)
                {
                    for (final Entry<String, Integer> entry : outParams.entrySet())
                    {
                        // Keys are positions as in the input map and values are java.sql.Types
                        // codes for the out parameter types.
                        cs.registerOutParameter(Integer.parseInt(entry.getKey()), entry.getValue().intValue());
                    }
                }
                // Run with executeUpdate; afterwards results are read only through the callback or
                // the registered out parameters.
                cs.executeUpdate();
                final QueryResultCallback callback = query.getQueryResultCallback();
                if (callback != null)
                {
                    // The callback gets the live statement, which the finally block closes once
                    // getResult returns, so it must read its out values inside getResult.
                    return callback.getResult(new CallableQueryResultImpl(cs));
                } else if (outParams != null && outParams.size() > 0)
                {
                    // Without a callback, the out values are gathered into one map keyed by the
                    // same position strings, and the returned list holds exactly that one map.
                    final Map<String, Object> resultObjs = new HashMap(outParams.size());
                    for (final Entry<String, Integer> entry : outParams.entrySet())
                    {
                        final String outIndex = entry.getKey();
                        final Object val = cs.getObject(Integer.parseInt(outIndex));
                        // A cursor out parameter comes back as a ResultSet and is copied into a
                        // list of row maps keyed by column number as a string. A two-column row
                        // becomes {"1"=..., "2"=...}.
                        if (val instanceof ResultSet)
                        {
                            final ResultSet rs = (ResultSet) val;
                            final int colCount = rs.getMetaData().getColumnCount();
                            final List<Map<String, Object>> rsResults = new ArrayList<Map<String, Object>>();
                            while (rs.next())
                            {
                                final Map<String, Object> rsResult = new HashMap<String, Object>(colCount);
                                for (int i = 0; i < colCount; i++)
                                {
                                    final int index = i + 1;
                                    rsResult.put(((Integer) index).toString(), rs.getObject(index));
                                }
                                rsResults.add(rsResult);
                            }
                            resultObjs.put(outIndex, rsResults);
                        } else
                        {
                            resultObjs.put(outIndex, val);
                        }
                    }
                    final List result = new ArrayList(1);
                    result.add(resultObjs);
                    return result;
                }
                // With no callback and no out parameters, the procedure runs only for its effects
                // and the result is null.
                return null;
            } finally
            {
                if (cs != null)
                {
                    cs.close();
                }
            }
        } else
        {
            PreparedStatement ps = null;
            ResultSet rs = null;
            try
            {
                final QueryResultCallback callback = query.getQueryResultCallback();
                if (callback != null)
                {
                    // Built only when a callback wants the raw rows; the result set and statement
                    // are closed in the finally block after getResult returns, so the callback
                    // must read them inside getResult.
                    ps = conn.prepareStatement(query.getQueryString());
                    final Map<String, Object> parameters = query.getQueryParameters();
                    if (parameters != null)
                    {
                        for (final Entry<String, Object> entry : parameters.entrySet())
                        {
                            final String parameter = entry.getKey();
                            final Object parameterValue = entry.getValue();
                            ps.setObject(Integer.parseInt(parameter), parameterValue);
                        }
                    }
                    rs = ps.executeQuery();
                    return callback.getResult(new ResultSetQueryResultImpl(rs));
                } else
                {
                    // Without a callback, Hibernate runs the SQL with named parameters and IN-list
                    // expansion as on the HQL path. Each row comes back as an Object[], or as a
                    // single value when one column is selected.
                    final org.hibernate.SQLQuery sqlQuery = session.createSQLQuery(query.getQueryString());
                    final Map<String, Object> parameters = query.getQueryParameters();
                    if (parameters != null)
                    {
                        for (final Entry<String, Object> entry : parameters.entrySet())
                        {
                            final String parameter = entry.getKey();
                            final Object parameterValue = entry.getValue();
                            if (parameterValue instanceof Collection)
                            {
                                sqlQuery.setParameterList(parameter, (Collection) parameterValue);
                            } else if (parameterValue instanceof Object[])
                            {
                                sqlQuery.setParameterList(parameter, (Object[]) parameterValue);
                            } else
                            {
                                sqlQuery.setParameter(parameter, parameterValue);
                            }
                        }
                    }
                    return sqlQuery.list();
                }
            } finally
            {
                if (rs != null)
                {
                    rs.close();
                }
                if (ps != null)
                {
                    ps.close();
                }
            }
        }
    }
    
    /**
     * Runs native DML over JDBC with positional parameters (keys parsed as integers) and returns
     * the affected-row count. The statement is closed here; the connection stays with the session.
     */
    private int updateNative(final SQLQuery query, final Session session) throws HibernateException, SQLException
    {
        PreparedStatement ps = null;
        try
        {
            final Connection conn = session.connection();
            ps = conn.prepareStatement(query.getQueryString());
            final Map<String, Object> parameters = query.getQueryParameters();
            if (parameters != null)
            {
                for (final Entry<String, Object> entry : parameters.entrySet())
                {
                    final String parameter = entry.getKey();
                    final Object parameterValue = entry.getValue();
                    ps.setObject(Integer.parseInt(parameter), parameterValue);
                }
            }
            return ps.executeUpdate();
        } finally
        {
            if (ps != null)
            {
                ps.close();
            }
        }
    }
    
    /**
     * Shared by the public executeUpdate(Query) and HibernateBatch.executeUpdate, so both run on a
     * session the caller supplies and cleans up. An SQLQuery goes to updateNative; anything else
     * is HQL with named parameters bound as in fetchData.
     */
    private int executeUpdate(final com.bt.platform.services.persistence.Query updateQuery, final Session session) throws SQLException
    {
        Query query = null;
        
        if (updateQuery instanceof SQLQuery)
        {
            return updateNative((SQLQuery) updateQuery, session);
        } else
        {
            query = session.createQuery(updateQuery.getQueryString());
            final Map<String, Object> params = updateQuery.getQueryParameters();
            if (params != null)
            {
                final Set<Entry<String, Object>> entrySet = params.entrySet();
                
                for (final Iterator<Entry<String, Object>> iter = entrySet.iterator(); iter.hasNext(); )
                {
                    final Entry<String, Object> entry = iter.next();
                    final Object parameterValue = entry.getValue();
                    if (parameterValue instanceof Collection)
                    {
                        query.setParameterList(entry.getKey(), (Collection) parameterValue);
                    } else if (parameterValue instanceof Object[])
                    {
                        query.setParameterList(entry.getKey(), (Object[]) parameterValue);
                    } else
                    {
                        query.setParameter(entry.getKey(), parameterValue);
                    }
                }
            }
            
            // Lock aliases are applied to the update query the same way as on the fetch path.
            final List<String> locks = updateQuery.getReadRepeatableLocks();
            if (locks != null)
            {
                for (int i = 0; i < locks.size(); i++)
                {
                    query.setLockMode(locks.get(i), LockMode.UPGRADE);
                }
            }
            return query.executeUpdate();
        }
    }
    
    /**
     * In auto-close mode each call opens a brand new session, which the caller must pass to
     * cleanUp. Otherwise the session comes from HibernateSessionManager for this data source, and
     * cleanUp leaves it open.
     */
    private Session getSession() throws HibernateException
    {
        final String dataSourceName = getDataSourceName();
        if (isAutoConnectionClose)
        {
            final SessionFactory sessionFactory = getSessionFactory(dataSourceName);
            return sessionFactory.openSession();
        } else
        {
            return HibernateSessionManager.getSession(dataSourceName);
        }
    }
    
    /**
     * Acts only in auto-close mode and only on a non-null session, since getSession may have
     * failed first. The connection is closed before the session. Errors are printed and not
     * rethrown, so a cleanup failure never replaces the operation's own result or exception.
     */
    private void cleanUp(final Session session)
    {
        if (isAutoConnectionClose && session != null)
        {
            try
            {
                session.connection().close();
                session.close();
            } catch (final Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }
    
    //--------------------------------------------------------------------------------------------------
    // Inner class to handle hibernate batch
    //--------------------------------------------------------------------------------------------------
    final class HibernateBatch implements Batch
    {
        /**
         * The session this batch uses from createBatch until close().
         */
        private Session session;
        /**
         * Begun in the constructor and committed, or rolled back on failure, by updateBatch; it is
         * not begun again after that.
         */
        private Transaction tx;
        /**
         * When true, each write flushes and then clears the session. When false, writes wait for
         * commit and the session is cleared after updateBatch.
         */
        private boolean isAutoFlush;
        /**
         * Starts as NO_CALLBACK so the write methods can call it without null checks; the
         * constructor keeps this default when given null.
         */
        private BatchUpdateCallback callback = BatchUpdateCallback.NO_CALLBACK;
        
        HibernateBatch(final Session session)
        {
            this(session, false);
        }
        
        HibernateBatch(final Session session, final boolean isAutoFlush)
        {
            this(session, isAutoFlush, null);
        }
        
        /**
         * Sets IGNORE cache mode for the whole batch and begins the transaction that updateBatch
         * commits; a failure here propagates to createBatch.
         */
        HibernateBatch(final Session session, final boolean isAutoFlush, final BatchUpdateCallback callback)
        {
            this.session = session;
            this.isAutoFlush = isAutoFlush;
            if (callback != null)
            {
                this.callback = callback;
            }
            this.session.setCacheMode(CacheMode.IGNORE);
            this.tx = this.session.beginTransaction();
        }
        
        @Override
        public BatchUpdateCallback getCallback()
        {
            return callback;
        }
        
        @Override
        public void setCallback(final BatchUpdateCallback callback)
        {
            this.callback = callback;
        }
        
        @Override
        public boolean isAutoFlush()
        {
            return isAutoFlush;
        }
        
        @Override
        public void setAutoFlush(final boolean isAutoFlush)
        {
            this.isAutoFlush = isAutoFlush;
        }
        
        /**
         * With auto flush, the insert runs at once, and the finally block clears the session, even
         * on failure, so the first-level cache does not grow with the batch. Every earlier object
         * is detached by that. Without auto flush, save only queues the insert until commit.
         */
        @Override
        public Object createEntity(final Object object) throws CreateException
        {
            try
            {
                session.save(object);
                if (isAutoFlush)
                {
                    session.flush();
                }
                
                // onCreate runs only after save (and the flush, if any) succeeded; an exception
                // thrown by the callback itself is not wrapped.
                callback.onCreate(object);
                return object;
            } catch (final HibernateException hbe)
            {
                throw new CreateException(hbe, "sys.entity.create",
                        new Object[]{object.getClass().getName()},
                        "The " + object.getClass().getName() + " record could not be created.");
            } finally
            {
                if (isAutoFlush)
                {
                    session.clear();
                }
            }
        }
        
        @Override
        public Object updateEntity(final Object object) throws UpdateException
        {
            // Same flush-and-clear pattern as createEntity: the update is queued, flushed and
            // cleared only with auto flush, and onUpdate runs only on success.
            try
            {
                session.update(object);
                if (isAutoFlush)
                {
                    session.flush();
                }
                
                callback.onUpdate(object);
                
                return object;
            } catch (final HibernateException hbe)
            {
                throw new UpdateException(hbe, "sys.entity.update",
                        new Object[]{object.getClass().getName()},
                        "The " + object.getClass().getName() + " record could not be updated.");
                
            } finally
            {
                if (isAutoFlush)
                {
                    session.clear();
                }
            }
        }
        
        @Override
        public void removeEntity(final Object object) throws RemoveException
        {
            // Same pattern again for deletes: onRemove is told only after the delete (and flush)
            // succeeded.
            try
            {
                session.delete(object);
                if (isAutoFlush)
                {
                    session.flush();
                }
                callback.onRemove(object);
            } catch (final HibernateException hbe)
            {
                throw new RemoveException(hbe, "sys.entity.remove",
                        new Object[]{object.getClass().getName()},
                        "The " + object.getClass().getName() + " record could not be removed.");
            } finally
            {
                if (isAutoFlush)
                {
                    session.clear();
                }
            }
        }
        
        /**
         * Commits everything written since the constructor, including work that auto flush already
         * sent to the database.
         */
        @Override
        public void updateBatch() throws UpdateException
        {
            try
            {
                tx.commit();
                // onFlush runs only after a successful commit.
                callback.onFlush();
            } catch (final HibernateException hbe)
            {
                try
                {
                    // wasCommitted avoids rolling back a transaction that did commit. For example,
                    // if onFlush throws a HibernateException after the commit, the rollback is
                    // skipped and only the UpdateException is raised.
                    if (!tx.wasCommitted())
                    {
                        tx.rollback();
                    }
                } catch (final HibernateException rbe)
                {
                    // A rollback failure is only logged, so the original commit error is what
                    // reaches the caller.
                    logger.error("Unable to roll back batch", rbe);
                }
                throw new UpdateException(hbe, "sys.entity.update", null,
                        "Failed to update batch");
            } finally
            {
                // Without auto flush the session still holds every object written in the batch,
                // and clearing it after commit or failure detaches them. With auto flush, each
                // write already cleared it.
                if (!isAutoFlush)
                {
                    session.clear();
                }
            }
        }
        
        /* (non-Javadoc)
         * @see com.bt.platform.services.persistence.Batch#fetch(com.bt.platform.services.persistence.Query)
         */
        @Override
        public List fetch(final com.bt.platform.services.persistence.Query query) throws FinderException
        {
            // Runs on the batch's own session and inside its transaction, without metrics and
            // without cleanUp, so the session stays open for further batch work.
            try
            {
                
                if (query instanceof SQLQuery)
                {
                    return fetchNative((SQLQuery) query, session);
                } else
                {
                    return fetchData(query, session);
                }
            } catch (final Exception e)
            {
                logger.error(e.getMessage(), e);
                // Any exception is logged and reported with the query text.
                throw new FinderException(e, "unable to execute query:" + query.getQueryString());
            }
        }
        
        @Override
        public int executeUpdate(final com.bt.platform.services.persistence.Query updateQuery) throws UpdateException
        {
            try
            {
                // The outer class is named explicitly because this inner executeUpdate hides every
                // enclosing method of the same name, including the two-argument overload.
                return HibernateDelegator.this.executeUpdate(updateQuery, session);
            } catch (final Exception e)
            {
                logger.error(e.getMessage(), e);
                throw new UpdateException(e, "unable to execute query:" + updateQuery.getQueryString());
            }
        }
        
        @Override
        public Object getSession()
        {
            // Exposes the batch's Hibernate Session as a plain Object.
            return session;
        }
        
        @Override
        public void close()
        {
            // Delegates to the outer cleanUp, so the session is closed only in auto-close mode.
            // This method does not touch the transaction, so any commit has to happen through
            // updateBatch first.
            cleanUp(session);
        }
        
    }
    
    /**
     * Hands the executed CallableStatement to a QueryResultCallback. fetchNative closes the
     * statement once the callback returns, so it is usable only inside getResult.
     */
    static final class CallableQueryResultImpl implements CallableQueryResult
    {
        
        private CallableStatement cs;
        
        public CallableQueryResultImpl(final CallableStatement cs)
        {
            this.cs = cs;
        }
        
        @Override
        public CallableStatement getCallableStatement()
        {
            return cs;
        }
    }
    
    /**
     * Wraps the iterator from Query.iterate for a callback. The iterator loads entities through
     * the session as it advances, so it must be read before the session is cleaned up.
     */
    static final class IteratorQueryResultImpl implements IteratorQueryResult
    {
        private Iterator i;
        
        IteratorQueryResultImpl(final Iterator i)
        {
            this.i = i;
        }
        
        @Override
        public Iterator getQueryResultIterator()
        {
            return i;
        }
        
    }
    
    /**
     * Wraps the ResultSet of a native query for a callback. fetchNative closes it and its
     * statement right after getResult returns, so the callback must finish reading inside
     * getResult.
     */
    static final class ResultSetQueryResultImpl implements ResultSetQueryResult
    {
        private ResultSet rs;
        
        ResultSetQueryResultImpl(final ResultSet rs)
        {
            this.rs = rs;
        }
        
        @Override
        public ResultSet getQueryResultSet()
        {
            return rs;
        }
        
    }
    
}
