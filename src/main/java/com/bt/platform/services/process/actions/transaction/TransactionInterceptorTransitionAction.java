/*
 * Runs the child actions of this composite inside a transaction from the global
 * TransactionManager, begun with a transaction attribute such as Required or RequiresNew. After
 * the inherited composite execution succeeds, the transaction is ended with true. On failure it is
 * ended with false or true, depending on the kind of exception and on rollbackOnException, and the
 * exception is rethrown.
 */
package com.bt.platform.services.process.actions.transaction;

import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.config.ParameterDescriptor;
import com.bt.platform.services.process.config.ParameterDescriptors;
import com.bt.platform.services.process.config.TransactionBasedTransitionActionDefinitionC;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.services.process.impl.ExecuteCompositeTransitionAction;
import com.bt.platform.services.transactions.TransactionManager;

/**
 * This action is based on global transaction manager. Once the transaction is
 * started based on the transaction attribute, the child actions are
 * executed. Once they are done, it commits / rollbacks the transaction
 * 
 */
public class TransactionInterceptorTransitionAction extends ExecuteCompositeTransitionAction {


	/** Transaction Attribute */
	public static final String PARAM_TRANSACTION_ATTRIBUTE="TransactionAttribute";
	/** Rollback on exception */
	public static final String PARAM_ROLLBACK_ON_EXCEPTION="rollbackOnException";

	/* (non-Javadoc)
	 * @see com.bt.platform.services.process.impl.ExecuteCompositeTransitionAction#executeAction(com.bt.platform.services.process.event.Event)
	 */
	@Override
	@ParameterDescriptors({
		@ParameterDescriptor(name=PARAM_TRANSACTION_ATTRIBUTE, type="java.lang.String",defaultValues={"Required","RequiresNew","Mandatory","Supports","NotSupported","Never"}),
		@ParameterDescriptor(name=PARAM_ROLLBACK_ON_EXCEPTION, type="java.lang.String")
	})
	public void executeAction(Event event) throws ProcessExecutionException {
		// The attribute is taken first from the transition definition, which must be a
		// TransactionBasedTransitionActionDefinitionC, then from the TransactionAttribute
		// parameter, and is Required when both are null.
		String trxnAttribute=((TransactionBasedTransitionActionDefinitionC)getTransitionDefinition()).getTransactionAttribute();
		if(trxnAttribute==null){
			trxnAttribute=(String) getParameterValue(PARAM_TRANSACTION_ATTRIBUTE);
		}
		if(trxnAttribute==null){
			trxnAttribute="Required";
		}
		try{
			TransactionManager.getInstance().startTransaction(trxnAttribute);
			super.executeAction(event);
			TransactionManager.getInstance().endTransaction(true);	
		} catch(Exception ex){
			logger.error("Exception in executing transition action in global tx",ex);
			Object val=getParameterValue(PARAM_ROLLBACK_ON_EXCEPTION);
			// Without a rollbackOnException value, every failure ends the transaction with false.
			boolean rollbackOnException=true;
			if(val!=null)
				rollbackOnException=Boolean.valueOf(val.toString());
			// Runtime exceptions always end the transaction with false. For other exceptions
			// rollbackOnException decides, so a value of false makes a checked failure end with
			// true and keep the work the child actions did.
			if(ex instanceof RuntimeException){
				TransactionManager.getInstance().endTransaction(false);
				throw (RuntimeException) ex;
			} else{
				if(rollbackOnException)
					TransactionManager.getInstance().endTransaction(false);				
				else
					TransactionManager.getInstance().endTransaction(true);
			}
			throw (ProcessExecutionException) ex;
		} 
	}

}
