package com.bt.platform.services.transactions;

import com.bt.platform.services.Service;
import com.bt.platform.services.utils.ApplicationContextUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This interceptor class is a pure Interceptor of operations between client and actual server. It does not perform any business operations
 */

public class TransactionInterceptor implements InvocationHandler {
	protected Service service = null;

	/**
	 * Constructor for a TransactionInterceptor wrapping the given service.
	 * @param s Service whose method calls are run within transactions.
	 */
	public TransactionInterceptor (Service s) {
		super ();
		service = s;
	}

	/**
	 * Invokes a particular method of the service.
	 * @param proxy The object corresponding to the proxy that was invoked.
	 * @param method The method that was invoked.
	 * @param args A list of arguments to the method.
	 * @return Object Result of method invocation
	 */
	public Object invoke (Object proxy, Method method, Object[] args) throws Throwable {
		// Attribute lookup uses the entity from the application context, not the service class.
		String transactionAttribute = getTransactionAttribute (ApplicationContextUtils.getEntityName (), method);

		// Started before the try, so a Mandatory or Never failure throws without pushing a
		// context, and no end call follows.
		TransactionManager.getInstance ().startTransaction (transactionAttribute);

		Object o;
		try {
			o = method.invoke (service, args);
		}
		catch (Throwable e) {
			// Decide on the exception thrown by the service itself, not the reflective wrapper
			if (e instanceof InvocationTargetException && e.getCause () != null) {
				// Unwrapped so the commit or rollback decision looks at the service's own
				// exception, and that is what the caller gets.
				e = e.getCause ();
			}
			// check if it is a runtime exception or error
			if (e instanceof RuntimeException || e instanceof Error) {
				// Unchecked exceptions and errors roll back a transaction started here.
				TransactionManager.getInstance ().endTransaction (false);
			}
			// Checked exceptions still commit the transaction
			else {
				TransactionManager.getInstance ().endTransaction (true);
			}
			throw e;
		}

		TransactionManager.getInstance ().endTransaction (true);
		return o;
	}

	/**
	 * Gives the transaction attribute associated with a particular method.
	 * @param entityName The name of the entity to which the method belongs.
	 * @param m The method for which the transaction is to be associated.
	 * @return String The transaction attribute
	 */
	public String getTransactionAttribute (String entityName, Method m) {
		return TransactionAttributeManager.getInstance ().getTransactionAttribute (entityName, m);
	}
}
