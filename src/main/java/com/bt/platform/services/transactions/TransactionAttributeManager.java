package com.bt.platform.services.transactions;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This manages the transaction attributes in the system.
 */
public final class TransactionAttributeManager {
  // private data
  private static TransactionAttributeManager manager = new TransactionAttributeManager ();
  /**
   * Separates key parts, for example "Order#save#java.lang.String".
   */
  private static final char mapKeyDelimiter = '#';

  /**
   * Maps entity#method#params keys to attribute names; filled when descriptors are added and read
   * on each intercepted call.
   */
  protected Map transactionAttributeCache = null;

  private TransactionAttributeManager () {
    transactionAttributeCache = new HashMap ();
  }

  /**
   * Returns an instance of the class TransactionAttributeManager
   * @return TransactionAttributeManager An instance of the class TransactionAttributeManager
   */
  public static TransactionAttributeManager getInstance () {
    return manager;
  }

  /**
   * Adds transaction attributes to the map; an application that sets up its services hands its
   * descriptors in here.
   * @param transactions A list of transactions and their associated methods.
   */
  public void addTransactionAttributes (List transactions) {
    // A null list adds nothing and keeps existing entries.
    if (transactions == null) {
      return;
    }

    // Loop through each transaction descriptor.
    for (Iterator it = transactions.iterator (); it.hasNext ();) {
      TransactionDescriptor trxObj = (TransactionDescriptor) it.next ();

      String trxAttribute = trxObj.getName ();

      // An unknown attribute name is stored as Supports.
      trxAttribute = validateTransactionAttribute (trxAttribute);

      // Fetch all methods associated with the transaction.
      for (Iterator iter = trxObj.getMethodDescriptors ().iterator (); iter.hasNext ();) {
        MethodDescriptor method = (MethodDescriptor) iter.next ();

        String trxAttributeKey = getTransactionAttributeKey (method.getEntityName (), method.getName (),
            method.getMethodParamaters ());

        // A later descriptor with the same key replaces the earlier attribute.
        transactionAttributeCache.put (trxAttributeKey, trxAttribute);
      }
    }
  }

  private String getTransactionAttributeKey (String entityName, String methodName, List methodParams) {
    StringBuilder transactionAttributeKey = new StringBuilder ();

    transactionAttributeKey.append (entityName);
    transactionAttributeKey.append (mapKeyDelimiter);
    transactionAttributeKey.append (methodName);

    // Null parameters give just entity#method, the same key as an empty list, which the "*" lookup
    // depends on.
    if (methodParams != null) {
      for (Iterator it = methodParams.iterator (); it.hasNext ();) {
        transactionAttributeKey.append (mapKeyDelimiter);
        // Each element is cast to String; a list holding anything else throws ClassCastException.
        transactionAttributeKey.append ((String) it.next ());
      }
    }

    return (transactionAttributeKey.toString ());
  }

  /**
   * This method is used to validate the transaction attributes.
   * @param transactionAttribute The transaction attribute to be validated.
   * @return the attribute, or Supports when it is none of the known ones
   */
  private String validateTransactionAttribute (String transactionAttribute) {
    if (!TransactionClassification.SUPPORTS.equals (transactionAttribute)
        && !TransactionClassification.MANDATORY.equals (transactionAttribute)
        && !TransactionClassification.NONE.equals (transactionAttribute)
        && !TransactionClassification.NOT_SUPPORTED.equals (transactionAttribute)
        && !TransactionClassification.REQUIRED.equals (transactionAttribute)
        && !TransactionClassification.REQUIRES_NEW.equals (transactionAttribute)) {
      transactionAttribute = TransactionClassification.SUPPORTS;
    }
    return transactionAttribute;
  }

  /**
   * Fetches the transaction attribute for a given method.
   * @param entityName The name of the entity.
   * @param methodName The method for which the attribute has to be retrieved.
   * @param methodParams A list of method parameters for the given method.
   * @return String The transaction attribute.
   */
  public String getTransactionAttribute (String entityName, String methodName, String[] methodParams) {
    // Exact match on entity, name and parameter types is tried first; null methodParams throws
    // here.
    String trxAttributeKey = getTransactionAttributeKey (entityName, methodName, Arrays.asList (methodParams));
    if (transactionAttributeCache.get (trxAttributeKey) != null) {
      return (String) transactionAttributeCache.get (trxAttributeKey);
    }
    else {
      // Fallback to the entity-wide entry, keyed "Entity#*", which applies to any method of that
      // entity.
      trxAttributeKey = getTransactionAttributeKey (entityName, "*", new LinkedList ());
      if (transactionAttributeCache.get (trxAttributeKey) != null) {
        return (String) transactionAttributeCache.get (trxAttributeKey);
      }
    }
    // With neither key present, Supports is the default.
    return TransactionClassification.SUPPORTS;
  }

  /**
   * Fetches the transaction attribute for a given method.
   * @param entityName The name of the entity.
   * @param methodName The method for which the attribute has to be retrieved.
   * @param methodParams A list of method parameters for the given method.
   * @return String The transaction attribute.
   */
  public String getTransactionAttribute (String entityName, String methodName, Class[] methodParams) {
    String[] methodParameters = new String[methodParams.length];
    for (int i = 0; i < methodParams.length; i++) {
      // Class.getName gives names like "java.lang.String" or "[I" for arrays, and descriptor
      // parameters must be written the same way to match.
      methodParameters[i] = methodParams[i].getName ();
    }

    return getTransactionAttribute (entityName, methodName, methodParameters);
  }

  /**
   * Fetches the transaction attribute for a given method.
   * @param entityName The name of the entity.
   * @param method The method for which the transaction attribute is to be picked up.
   * @return String The transaction attribute retrieved for this method.
   */
  public String getTransactionAttribute (String entityName, Method method) {
    return getTransactionAttribute (entityName, method.getName (), method.getParameterTypes ());
  }
}
