/*
 * Runs the child actions of this composite inside one Hibernate local transaction on the session
 * named by the DataSourceName parameter. The transaction is begun, given a timeout if one is set,
 * the inherited composite execution runs, and then it commits. On failure the exception is logged,
 * a rollback decision is made and the exception is rethrown. The named session is closed in the
 * finally block whether the work succeeds or fails.
 */
package com.bt.platform.services.process.actions.transaction;

import com.bt.platform.services.persistence.hibernate.HibernateSessionManager;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.config.ParameterDescriptor;
import com.bt.platform.services.process.config.ParameterDescriptors;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.impl.ExecuteCompositeTransitionAction;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * This action is based on hibernate local transaction manager. Once the
 * transaction is started, the child actions are executed. Once they are
 * done, it commits / rollbacks the transaction
 * 
 */
public class LocalTransactionInterceptorTransitionAction extends ExecuteCompositeTransitionAction {
	
	/** Hibernate Datasource Name */
	public static final String PARAM_DATASOURCE_NAME="DataSourceName";

	/** Transaction timeout */
	public static final String PARAM_TIMEOUT="Timeout";

	/** Rollback on exception */
	public static final String PARAM_ROLLBACK_ON_EXCEPTION="rollbackOnException";

	/* (non-Javadoc)
	 * @see com.bt.platform.services.process.impl.ExecuteCompositeTransitionAction#executeAction(com.bt.platform.services.process.event.Event)
	 */
	@Override
	@ParameterDescriptors({
		@ParameterDescriptor(name=PARAM_DATASOURCE_NAME, type="java.lang.String"),
		@ParameterDescriptor(name=PARAM_ROLLBACK_ON_EXCEPTION, type="java.lang.String")
	})
	public void executeAction(Event event) throws ProcessExecutionException {
		String dsName=getParameterValueAsString(PARAM_DATASOURCE_NAME);
		// Timeout defaults to -1, and only a positive value is applied, so 0 or a negative value
		// leaves the transaction's own default timeout in place.
		int timeout=getParameterValue(PARAM_TIMEOUT,-1);
		// Declared outside the try so the catch block can tell whether a transaction was begun
		// before the failure.
		Transaction trx=null;
		try{
			Session session = HibernateSessionManager.getSession(dsName);
			trx=session.beginTransaction();
			if(timeout>0){
				trx.setTimeout(timeout);
			}
			super.executeAction(event);
			trx.commit();
		} catch(Exception ex){
			logger.error("Exception in executing transition action in local tx",ex);
			Object val=getParameterValue(PARAM_ROLLBACK_ON_EXCEPTION);
			// Rollback is the default when rollbackOnException is unset; a value such as false
			// turns it off, but only for exceptions that are not RuntimeException.
			boolean rollbackOnException=true;
			if(val!=null)
				rollbackOnException=Boolean.parseBoolean(String.valueOf(val));
			if(ex instanceof RuntimeException){
				if(trx!=null){
					trx.rollback();
				}
				throw (RuntimeException) ex;
			} else{
				if(rollbackOnException&&trx!=null){
					trx.rollback();
				}
			}
			throw (ProcessExecutionException) ex;
		}finally{
			HibernateSessionManager.close(dsName);
		} 
	}

}
