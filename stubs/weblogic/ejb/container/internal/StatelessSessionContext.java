/*
 * Stand-in for the WebLogic host (an application server, not rebuilt): the session context a home gives the bean of
 * an EJB object: its home and its object. setRollbackOnly marks the calling thread's transaction of the JTA
 * transaction manager bound in JNDI at javax/transaction/TransactionManager (the name the registry service looks
 * up), and does nothing when there is no such transaction. Security, timers, user transactions, environment and the
 * EJB 3 members have nothing behind them in-process: UnsupportedOperationException.
 */
package weblogic.ejb.container.internal;

import java.security.Identity;
import java.security.Principal;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.SessionContext;
import javax.ejb.TimerService;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;
import javax.xml.rpc.handler.MessageContext;

final class StatelessSessionContext implements SessionContext {
	private static final String TRANSACTION_MANAGER = "javax/transaction/TransactionManager";

	private final Object home;
	private final Object object;

	StatelessSessionContext(Object home, Object object) {
		this.home = home;
		this.object = object;
	}

	public EJBHome getEJBHome() {
		if (home instanceof EJBHome) {
			return (EJBHome) home;
		}
		throw new IllegalStateException("The bean has no remote home");
	}

	public EJBLocalHome getEJBLocalHome() {
		if (home instanceof EJBLocalHome) {
			return (EJBLocalHome) home;
		}
		throw new IllegalStateException("The bean has no local home");
	}

	public EJBObject getEJBObject() {
		if (object instanceof EJBObject) {
			return (EJBObject) object;
		}
		throw new IllegalStateException("The bean has no remote object");
	}

	public EJBLocalObject getEJBLocalObject() {
		if (object instanceof EJBLocalObject) {
			return (EJBLocalObject) object;
		}
		throw new IllegalStateException("The bean has no local object");
	}

	public void setRollbackOnly() {
		try {
			Transaction transaction = transaction();
			// With no transaction this stub does nothing, and getRollbackOnly gives false. The EJB
			// specification instead has the container throw IllegalStateException when a method
			// runs without a transaction.
			if (transaction != null) {
				transaction.setRollbackOnly();
			}
		} catch (SystemException e) {
			throw new EJBException(e);
		}
	}

	public boolean getRollbackOnly() {
		try {
			Transaction transaction = transaction();
			return transaction != null && transaction.getStatus() == Status.STATUS_MARKED_ROLLBACK;
		} catch (SystemException e) {
			throw new EJBException(e);
		}
	}

	/** The calling thread's transaction, or null when there is none or no transaction manager is bound. */
	private static Transaction transaction() throws SystemException {
		TransactionManager manager;
		try {
			manager = (TransactionManager) new InitialContext().lookup(TRANSACTION_MANAGER);
		} catch (NamingException e) {
			return null;
		}
		return manager.getTransaction();
	}

	public Properties getEnvironment() {
		throw unsupported();
	}

	public Identity getCallerIdentity() {
		throw unsupported();
	}

	public Principal getCallerPrincipal() {
		throw unsupported();
	}

	public boolean isCallerInRole(Identity role) {
		throw unsupported();
	}

	public boolean isCallerInRole(String roleName) {
		throw unsupported();
	}

	public UserTransaction getUserTransaction() {
		throw unsupported();
	}

	public TimerService getTimerService() {
		throw unsupported();
	}

	public Object lookup(String name) {
		throw unsupported();
	}

	public Map<String, Object> getContextData() {
		throw unsupported();
	}

	public MessageContext getMessageContext() {
		throw unsupported();
	}

	public <T> T getBusinessObject(Class<T> businessInterface) {
		throw unsupported();
	}

	public Class getInvokedBusinessInterface() {
		throw unsupported();
	}

	public boolean wasCancelCalled() {
		throw unsupported();
	}

	private static UnsupportedOperationException unsupported() {
		return new UnsupportedOperationException("Not available to a session bean run in-process");
	}
}
