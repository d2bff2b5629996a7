/*
 * Hibernate interceptor that frees Oracle temporary CLOBs after each flush. Code that creates a
 * temporary CLOB calls registerTempClob, which adds it to a set owned by the current thread.
 * postFlush frees every CLOB in that set and then discards the set. As a result, each flush on a
 * thread frees only the CLOBs registered on that thread since the previous flush.
 */
package com.bt.platform.services.persistence.hibernate;

import com.bt.platform.utils.logger.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import oracle.sql.CLOB;

import org.hibernate.EmptyInterceptor;

public class HibernateInterceptor extends EmptyInterceptor
{
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 6281638098544237646L;

	/**
	 * One set per thread. It stays null until the first registration and is reset to null after
	 * each flush.
	 */
	private static final ThreadLocal<Set<CLOB>> threadTempLobs = new ThreadLocal<Set<CLOB>>();

	private static final Logger logger = Logger.getLogger(HibernateInterceptor.class);

	public HibernateInterceptor(){
			super();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.hibernate.EmptyInterceptor#postFlush(java.util.Iterator)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void postFlush(final Iterator entities)
	{
		final Set<CLOB> tempLobs = threadTempLobs.get();
		// Nothing has been registered on this thread since the last flush.
		if (tempLobs == null) return;

		try
		{
			final Iterator<CLOB> iter = tempLobs.iterator();
			while (iter.hasNext())
			{
				final CLOB lob = iter.next();
				lob.freeTemporary();
			}
		}
		catch (final Exception e)
		{
			logger.error("clean LOB failed: " + e.getMessage(), e);
			// The first CLOB that fails to free stops the loop, and the error is rethrown
			// unchecked to the flushing caller.
			throw new RuntimeException(e);
		}
		finally
		{
			// The set is detached and emptied whether or not freeing succeeded, so the next
			// registration starts a fresh set.
			threadTempLobs.set(null);
			tempLobs.clear();
		}
	}


	/**
	 * Register the specified CLOB as a temporary CLOB for the current thread.
	 * The temporary CLOBs will be freed in the Hibernate
	 * event handler (interceptor).
	 *
	 * @param lob
	 *            oracle.sql.CLOB
	 */
	public static void registerTempClob(final CLOB lob)
	{
		getTempLobs().add(lob);
	}

	private static Set<CLOB> getTempLobs()
	{
		// Creates the set lazily on the first registration per thread.
		Set<CLOB> tempLobs = threadTempLobs.get();
		if(tempLobs == null)
		{
			tempLobs = new HashSet<CLOB>();
			threadTempLobs.set(tempLobs);
		}
		return tempLobs;
	}

}
