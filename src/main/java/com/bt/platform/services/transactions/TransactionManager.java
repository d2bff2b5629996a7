/*
 * Wraps the JTA transaction manager and applies a transaction attribute to each bracketed call.
 * Each startTransaction that returns normally must be matched by one endTransaction on the same
 * thread. A per-thread stack records, for each level, whether that start began a transaction and
 * which transaction it suspended. endTransaction pops the top level, commits or rolls back only a
 * transaction that level began, and then resumes the suspended one. JTA checked exceptions are
 * logged and rethrown as TransactionExecutionException.
 */
package com.bt.platform.services.transactions;

import com.bt.platform.services.RegistryServiceLookupHelper;
import com.bt.platform.utils.logger.Logger;

import java.util.Stack;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

/**
 * implementation of TransactionManager
 */
public final class TransactionManager {
  /**
   * Looked up once and shared by all threads. JTA binds each transaction to its own thread, so
   * getTransaction answers for the calling thread only.
   */
  private javax.transaction.TransactionManager manager = null;
  /**
   * One stack per thread; its depth equals the number of starts not yet ended on that thread.
   */
  private static ThreadLocal<Stack<TransactionContext>> txnStackCtx = new ThreadLocal<Stack<TransactionContext>> ();
  private static TransactionManager tm = new TransactionManager ();
  private static Logger logger = Logger.getLogger (TransactionManager.class);

  /**
   * newTransactionStarted marks the level that owns the commit or rollback. suspendedTransaction
   * is what that level must resume, or null.
   */
  static class TransactionContext {
    boolean newTransactionStarted;
    Transaction suspendedTransaction;

    TransactionContext (boolean newTxnStarted, Transaction suspendedTxn) {
      this.newTransactionStarted = newTxnStarted;
      this.suspendedTransaction = suspendedTxn;
    }
  }

  private TransactionManager () {
    // This runs during static initialisation, so the registry service must be available the first
    // time the class is loaded.
    manager = RegistryServiceLookupHelper.getRegistryService ().getTransactionManager (null);
  }

  /**
   * Returns an instance of the class TransactionManager
   * @return TransactionManager An instance of the class TransactionManager
   */
  public static TransactionManager getInstance () {
    return tm;
  }

  /**
   * Starts the transaction. The method decides depending on the
   * transaction attribute whether a new transaction needs to be
   * started or the current one is used.
   * @param transactionAttribute The type of transaction attribute for which a new transaction is to be started.
   */
  public void startTransaction (String transactionAttribute) {
    if (logger.isDebugEnabled ()) {
      logger.debug ("Beginning transaction with attribute :" + transactionAttribute);
    }

    Transaction suspendedTransaction = null;
    boolean newTransactionStarted = false;

    // If a transaction is already active, beginTransaction returns false, so this level joins it
    // and will neither commit nor roll it back.
    if (TransactionClassification.REQUIRED.equals (transactionAttribute)) {
      newTransactionStarted = beginTransaction ();
    }
    else if (TransactionClassification.REQUIRES_NEW.equals (transactionAttribute)) {
      // Suspending first lets begin find no active transaction. For example, with T1 active,
      // suspend returns T1 and begin starts T2, giving the context (true, T1). endTransaction then
      // finishes T2 and resumes T1.
      suspendedTransaction = suspendTransaction ();
      newTransactionStarted = beginTransaction ();
    }
    else if (TransactionClassification.MANDATORY.equals (transactionAttribute)) {
      if (getTransaction () == null) {
        // Thrown before anything is pushed, so the stack is unchanged and no endTransaction is
        // owed.
        throw new MandatoryTransactionException ("sys.transaction.mandatory",
            "Mandatory txn attribute necessarily needs an already active transaction");
      }
    }
    else if (TransactionClassification.NOT_SUPPORTED.equals (transactionAttribute)) {
      if (getTransaction () != null) {
        // The outer transaction is suspended and nothing new is begun, so the call runs without a
        // transaction until endTransaction resumes it.
        suspendedTransaction = suspendTransaction ();
      }
    }
    else if (TransactionClassification.NONE.equals (transactionAttribute)) {
      if (getTransaction () != null) {
        // Like MANDATORY, this fails before any push.
        throw new NoTransactionException ("sys.transaction.none",
            "None txn attribute cannot have an already active transaction");
      }
    }

    // SUPPORTS and unknown attributes match no branch, so they still push the context (false,
    // null). That keeps every start paired with exactly one pop.
    TransactionContext txnCtx = new TransactionContext (newTransactionStarted, suspendedTransaction);
    Stack<TransactionContext> stack = txnStackCtx.get ();
    if (stack == null) {
      stack = new Stack<TransactionContext> ();
      txnStackCtx.set (stack);
    }
    stack.push (txnCtx);
  }

  public void endTransaction (boolean commit) {
    Stack<TransactionContext> stack = txnStackCtx.get ();
    // An unmatched end is only logged at debug level, not treated as an error.
    if (stack == null || stack.isEmpty ()) {
      if (logger.isDebugEnabled ()) {
        logger.debug ("No Transaction context found");
      }
      return;
    }

    if (logger.isDebugEnabled ()) {
      logger.debug ("Ending transaction commit:" + commit);
    }

    TransactionContext txnCtx = stack.pop ();
    boolean newTransactionStarted = txnCtx.newTransactionStarted;
    Transaction suspendedTransaction = txnCtx.suspendedTransaction;

    try {
      // A level that joined an existing transaction leaves it alone, whatever commit says.
      if (newTransactionStarted && commit) {
        commitTransaction ();
      }
      else if (newTransactionStarted && (!commit)) {
        rollbackTransaction ();
      }
    }
    finally {
      // The finally block resumes the outer transaction even when commit or rollback throws.
      if (suspendedTransaction != null) {
        resumeTransaction (suspendedTransaction);
      }
    }

    newTransactionStarted = false;
    suspendedTransaction = null;

    return;
  }

  public void endAllTransactions (boolean commit) {
    Stack<TransactionContext> txnCtx = txnStackCtx.get ();
    if (txnCtx != null) {
      // Ends levels innermost first and applies the same commit flag to every level.
      while (!txnCtx.isEmpty ()) {
        endTransaction (commit);
      }
    }
  }

  /**
   * Begins a new transaction and returns true if the transaction was successfully started. Otherwise, returns false
   * @return boolean
   */
  public boolean beginTransaction () {
    try {
      // Reports false instead of beginning a nested transaction when one is already bound to the
      // thread.
      if (getTransaction () != null) {
        return false;
      }
      manager.begin ();
      return true;
    }
    catch (SystemException se) {
      logger.error ("Transaction could not be started", se);
      throw new TransactionExecutionException (se, "Transaction could not be started");
    }
    catch (NotSupportedException nse) {
      logger.error ("Transaction could not be started", nse);
      throw new TransactionExecutionException (nse, "Transaction could not be started");
    }

  }

  /**
   * Suspends the current transaction and returns the transaction <br />
   * <code>resumeTransaction</code> method can be used to resume the suspended transaction.
   * @return javax.transaction.Transaction The suspended transaction or null if there is no active transaction
   */
  public Transaction suspendTransaction () {
    try {
      // Returns null when there is nothing to suspend, which endTransaction then treats as nothing
      // to resume.
      if (getTransaction () == null) {
        return null;
      }
      return manager.suspend ();
    }
    catch (SystemException se) {
      logger.error ("Transaction could not be suspended", se);
      throw new TransactionExecutionException (se, "Transaction could not be suspended");
    }

  }

  public void resumeTransaction (Transaction txn) {
    // A null transaction is ignored.
    if (txn != null) {
      try {
        manager.resume (txn);
        return;
      }
      catch (InvalidTransactionException ive) {
        logger.error ("Transaction is invalid and could not be resumed", ive);
        throw new TransactionExecutionException (ive, "Transaction is invalid and could not be resumed");
      }
      catch (SystemException se) {
        logger.error ("Transaction could not be resumed", se);
        throw new TransactionExecutionException (se, "Transaction could not be resumed");
      }

    }
    return;
  }

  /**
   * Commits the current transaction.
   * @throws TransactionExecutionException If unable to commit the transaction
   */
  public void commitTransaction () {
    try {
      // With no transaction on the thread this returns quietly. A commit that ends in rollback
      // surfaces below as RollbackException.
      if (getTransaction () != null) {
        manager.commit ();
      }
      return;
    }
    catch (RollbackException re) {
      logger.error ("Transaction has been rolled back rather than committed", re);
      throw new TransactionExecutionException (re, "Transaction has been rolled back rather than committed");

    }
    catch (HeuristicMixedException hme) {
      logger.error ("Based on a heuristic decision, some relevant updates have" + " been committed while others have been rolled back.", hme);
      throw new TransactionExecutionException (hme, "Based on a heuristic decision, some relevant updates have"
          + " been committed while others have been rolled back.");

    }
    catch (HeuristicRollbackException hre) {
      logger.error ("Based on a heuristic decision, all relevant updates have been rolled back", hre);
      throw new TransactionExecutionException (hre, "Based on a heuristic decision, all relevant updates have been rolled back");

    }
    catch (SystemException se) {
      logger.error ("Transaction could not be committed", se);
      throw new TransactionExecutionException (se, "Transaction could not be committed");

    }

  }

  /**
   * Rolls back the current transaction.
   */
  public void rollbackTransaction () {
    try {
      // As with commit, having no transaction is a silent no-op.
      if (getTransaction () != null) {
        manager.rollback ();
      }
      return;
    }
    catch (SystemException se) {
      logger.error ("Transaction could not be rolled back", se);
      throw new TransactionExecutionException (se, "Transaction could not be rolled back");

    }

  }

  public Transaction getTransaction () {
    try {
      // Returns null when the calling thread has no transaction.
      return manager.getTransaction ();
    }
    catch (SystemException se) {
      logger.error ("Unable to get Transaction", se);
      throw new TransactionExecutionException (se, "Transaction could not be returned");

    }

  }
}
