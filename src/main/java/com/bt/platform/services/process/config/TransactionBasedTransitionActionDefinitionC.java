package com.bt.platform.services.process.config;

/**
 * Encapsulates the configuration information for a Transaction based Transition action.
 * 
 */
public class TransactionBasedTransitionActionDefinitionC extends
        CompositeTransitionActionDefinitionC {

    private String transactionAttribute;
    
    public TransactionBasedTransitionActionDefinitionC() {
        // Fixes the action class that carries out this definition; the transaction attribute is
        // only stored here and interpreted elsewhere.
        setTransitionActionClassName("com.bt.platform.services.process.actions.transaction.TransactionInterceptorTransitionAction");
    }
    
    public String getTransactionAttribute() {
        return transactionAttribute;
    }
    
    /**
     * Set the transaction attribute for the action.
     * 
     * @param transactionAttribute
     *            the transactionAttribute to set
     */
    public void setTransactionAttribute(String transactionAttribute) {
        // Stored as given; no check is made on the value.
        this.transactionAttribute = transactionAttribute;
    }
}
