/*
 * Adapts the generic translator contract to entities. Subclasses implement translateToEntity for
 * one row, and the methods here supply the target object and loop over rows. The single-row
 * methods are final and never advance the cursor, so the caller must have positioned it on a row.
 */
package com.bt.platform.services.persistence.jdbc;

import com.bt.platform.domain.model.DefaultEntityCollectionC;
import com.bt.platform.domain.model.Entity;
import com.bt.platform.domain.model.EntityCollection;
import com.bt.platform.services.utils.ApplicationContextUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

/**
 This base class provides a skeleton implementation for translating result set into an entity object
 *
 */
public abstract class AbstractResultSetToEntityTranslator
    implements ResultSetToObjectTranslator {

    public final Object translateToObject(ResultSet rs, Object entity) throws
        SQLException {
        // Casts the target to Entity, so a non-Entity argument fails with ClassCastException.
        return translateToEntity(rs, (Entity) entity);
    }

    public final Object translateToObject(ResultSet rs) throws SQLException {
        return translateToEntity(rs, ApplicationContextUtils.newObject());
    }

    public Collection translateToObjects(ResultSet rs) throws SQLException {
        EntityCollection objectCollection = new DefaultEntityCollectionC(
            ApplicationContextUtils.getEntityName());
        // Starts from the cursor's current position, so rows the caller already consumed are
        // skipped. Each row gets a fresh object from ApplicationContextUtils.newObject(). With no
        // rows left, the empty collection is returned.
        while (rs.next()) {
            objectCollection.addEntity(translateToEntity(rs, ApplicationContextUtils.newObject()));
        }
        return objectCollection;
    }

    protected abstract Entity translateToEntity(ResultSet rs, Entity newEntity) throws
        SQLException;
}
