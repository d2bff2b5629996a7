package com.bt.platform.services.transactions;

import com.bt.platform.domain.descriptors.AbstractDescriptor;

import java.util.List;

/**
 * Describes a transaction type, named by its attribute, and the methods
 * it applies to.
 */
public class TransactionDescriptor extends AbstractDescriptor {

  // private data

  /**
   * This member holds a list of methods that are associated with a particular
   * transaction type.
   */

  private List methodDescriptors;

  /**
   * Returns the list of methods associated with a particular
   * transaction type.
   * @return List The method descriptors list.
   */
  public List getMethodDescriptors () {
    // Each element is expected to be a MethodDescriptor; the attribute manager casts them and
    // reads this list without a null check.
    return methodDescriptors;
  }

  /**
   * Sets the descriptors for the methods associated with a
   * transaction.
   * @param methodDescriptors The method descriptors list.
   */
  public void setMethodDescriptors (List methodDescriptors) {
    this.methodDescriptors = methodDescriptors;
  }

}
