package com.bt.platform.services.persistence;

import java.util.Iterator;

/**
 * Query result containg an Iterator
 * 
 *
 */
public interface IteratorQueryResult extends QueryResult
{
    public Iterator getQueryResultIterator();

}
