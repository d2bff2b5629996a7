package com.bt.platform.services.persistence.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

/**
 * Converts result set rows into objects. Single-row methods read the current row and do not move
 * the cursor.
 */
public interface ResultSetToObjectTranslator {

    /**
     * This method uses the fill pattern for the object to be filled in from the result set
     * @return the filled object
     */
    public Object translateToObject(ResultSet rs, Object objectToFill)
        throws SQLException;

    public Object translateToObject(ResultSet rs) throws SQLException;

    public Collection translateToObjects(ResultSet rs) throws SQLException;
}
