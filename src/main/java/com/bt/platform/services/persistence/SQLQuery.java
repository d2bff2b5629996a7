package com.bt.platform.services.persistence;

import java.util.Map;

public interface SQLQuery extends Query
{
    /**
     * Set to <b>true</b> if this query has to be sent as 
     * a <code>CallableStatement</code>. If not set, the
     * query string will be treated either as a Select or
     * an Update. 
     * 
     * @return
     */
    public boolean isCallable();
    
    /**
     * Set to <b>true</b> if this query has to be sent as 
     * a <code>CallableStatement</code>. Default is
     * <i>false</i>.
     */
    public void setCallable(boolean isCallable);
    
    /**
     * Get the types for the out type parameters. The Map returned here
     * contain the index of the parameter as keys and the corresponding
     * type as values. For Example if the SQL query is 
     * <i>{call getRemotePartyNames(?,?,?)}</i>  and you want to stuff
     * parameter 1 and parameter 3 into java.sql.Types.VARCHAR, then the Map 
     * returned here should contain 1 and 3 along with java.sql.Types.VARCHAR
     * as part of the key value pairs. 
     * 
     * @return The type map for out parameters. Could be null if
     * there are no out parameters.
     */
    public Map<String, Integer> getOutTypes();
    
    /**
     * Add a type to an existing type map.
     * 
     * @param parameter
     * @param type
     */
    public void addOutType(int parameter, int type);
    
    /**
     * Use this method to directly set the out parameters type map.
     * 
     * @param typeMap
     */
    public void setOutTypes(Map<String, Integer> typeMap);


}
