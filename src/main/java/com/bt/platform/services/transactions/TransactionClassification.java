/*
 * Names the six transaction attributes. TransactionManager branches on them, and
 * TransactionAttributeManager stores SUPPORTS for any unknown name. NONE has the value "Never".
 */
package com.bt.platform.services.transactions;

import com.bt.platform.domain.classification.Classification;

/**
 * Classification for the various attributes of transactions.
 */
public interface TransactionClassification extends Classification {
  public static final String REQUIRED = "Required";
  public static final String REQUIRES_NEW = "RequiresNew";
  public static final String SUPPORTS = "Supports";
  public static final String MANDATORY = "Mandatory";
  public static final String NONE = "Never";
  public static final String NOT_SUPPORTED = "NotSupported";
}
