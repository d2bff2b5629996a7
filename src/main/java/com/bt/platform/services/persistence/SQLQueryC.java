/*
 * Extends QueryC with a callable-statement flag and a map of out-parameter SQL types keyed by the
 * parameter index as a string.
 */
package com.bt.platform.services.persistence;

import java.util.HashMap;
import java.util.Map;

public class SQLQueryC extends QueryC implements SQLQuery
{
    /**
     * Defaults to false until setCallable(true) is called.
     */
    private boolean isCallable;
    private Map<String, Integer> outTypes;
    
    public SQLQueryC(String queryString, Map<String, Object>parameters)
    {
        super(queryString, parameters);
    }
    
    public SQLQueryC(String queryString)
    {
        super(queryString);
    }
    
    /* (non-Javadoc)
     * @see com.bt.platform.services.persistence.SQLQuery#isCallable()
     */
    public boolean isCallable()
    {
        return isCallable;
    }

    /* (non-Javadoc)
     * @see com.bt.platform.services.persistence.SQLQuery#setCallable(boolean)
     */
    public void setCallable(boolean isCallable)
    {
        this.isCallable = isCallable;
    }

    /* (non-Javadoc)
     * @see com.bt.platform.services.persistence.SQLQuery#getOutTypes()
     */
    public Map<String, Integer> getOutTypes()
    {
        return outTypes;
    }

    /**
     * @see com.bt.platform.services.persistence.SQLQuery#addOutType(int, int)
     */
    public void addOutType(int index, int type)
    {
        // The map is created lazily, so getOutTypes returns null until a type is added or set.
        if(outTypes == null)
        {
            outTypes = new HashMap<String, Integer>();
        }
        
        // The index is stored as its decimal string, so addOutType(3, java.sql.Types.VARCHAR) puts
        // key "3". The int is autoboxed, and repeating an index replaces its earlier type.
        outTypes.put(Integer.valueOf(index).toString(), type);
    }

    /**
     * @see com.bt.platform.services.persistence.SQLQuery#setOutTypes(java.util.Map)
     */
    public void setOutTypes(Map<String, Integer> outTypes)
    {
        // Replaces the whole map, dropping entries from earlier addOutType calls; later addOutType
        // calls write into the map given here.
        this.outTypes = outTypes;
    }

}
