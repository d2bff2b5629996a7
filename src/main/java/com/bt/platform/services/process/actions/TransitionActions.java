/*
 * Declares the catalogue of available transition actions purely through annotations; the interface
 * itself has no members. Its descriptor groups named actions into three categories, Default,
 * Database and Transport, and each entry maps a display name to the fully qualified name of its
 * implementing class. Because class names are given as strings, the compiler does not catch a
 * misspelled or moved class, so any rename of an action class has to be mirrored here. Only
 * Concurrence, Loop, Composite, Transaction and LocalTransaction set isComposite to true; every
 * other entry leaves the annotation's default.
 */
package com.bt.platform.services.process.actions;

import com.bt.platform.services.process.config.TransitionActionCategoryDescriptor;
import com.bt.platform.services.process.config.TransitionActionDescriptor;
import com.bt.platform.services.process.config.TransitionActionDescriptors;

/**
 * An interface used to declare the Transition Actions on the basis of <code>TransitionActionCategoryDescriptor</code> and 
 * <code>TransitionActionDescriptor</code> annotations
 */

@TransitionActionDescriptors({ 
      // Default holds the general-purpose actions, among them Sleep and Suspend, whose classes sit
      // in this package; Composite is the one entry whose class lives in the impl package rather
      // than under actions. Display names are exact strings and may contain spaces, as Transport
      // names such as Http Call and Soap Call show, so any code matching them must use the same
      // spelling and spacing.
      @TransitionActionCategoryDescriptor(name = "Default",
      value = { 
        @TransitionActionDescriptor(name = "ExecuteRule", 
          className = "com.bt.platform.services.process.actions.ExecuteRulesTransitionAction"),

        @TransitionActionDescriptor(name = "Transform", 
          className = "com.bt.platform.services.process.actions.transfomers.TransformObjectTransitionAction"),          

        @TransitionActionDescriptor(name = "FireStateChange", 
          className = "com.bt.platform.services.process.actions.FireStateChangeEventTransitionAction"),  
          
        @TransitionActionDescriptor(name = "Log", 
          className = "com.bt.platform.services.process.actions.LogTransitionAction"),          

        @TransitionActionDescriptor(name = "Concurrence", 
          className = "com.bt.platform.services.process.actions.ConcurrenceTransitionAction", isComposite = true),

        @TransitionActionDescriptor(name = "Loop", 
          className = "com.bt.platform.services.process.actions.LoopTransitionAction", 
          isComposite = true),

        @TransitionActionDescriptor(name = "Composite", 
          className = "com.bt.platform.services.process.impl.ExecuteCompositeTransitionAction", 
          isComposite = true),
          
        @TransitionActionDescriptor(name = "Suspend", 
          className = "com.bt.platform.services.process.actions.SuspendProcessExecutionTransitionAction"),

        @TransitionActionDescriptor(name = "Resume", 
          className = "com.bt.platform.services.process.actions.ResumeProcessExecutionTransitionAction"),
          
        @TransitionActionDescriptor(name = "Sleep",
        		className = "com.bt.platform.services.process.actions.SleepTransitionAction")

      }
          ), 
      @TransitionActionCategoryDescriptor(name = "Database",
      value = {

        @TransitionActionDescriptor(name = "FetchEntity", className = "com.bt.platform.services.process.actions.persistence.FetchEntityTransitionAction"),
        @TransitionActionDescriptor(name = "PersistEntity", className = "com.bt.platform.services.process.actions.persistence.PersistEntityTransitionAction"),        
        @TransitionActionDescriptor(name = "RemoveEntity", className = "com.bt.platform.services.process.actions.persistence.RemoveEntityTransitionAction"),            
        

        @TransitionActionDescriptor(name = "Transaction", 
          className = "com.bt.platform.services.process.actions.transaction.TransactionInterceptorTransitionAction", isComposite = true),
        @TransitionActionDescriptor(name = "LocalTransaction", 
          className = "com.bt.platform.services.process.actions.transaction.LocalTransactionInterceptorTransitionAction", isComposite = true)          
      }
          ), 
      @TransitionActionCategoryDescriptor(name = "Transport", 
      value = {
        @TransitionActionDescriptor(name = "Http Call", 
          className = "com.bt.platform.services.process.actions.transports.HttpMessageSenderTransitionAction"),

        @TransitionActionDescriptor(name = "JMS Call", 
          className = "com.bt.platform.services.process.actions.transports.JMSMessageSenderTransitionAction"),
        
        @TransitionActionDescriptor(name = "Send Mail", 
            className = "com.bt.platform.services.process.actions.transports.MailSenderTransitionAction"),            

        @TransitionActionDescriptor(name = "MQ Call", 
            className = "com.bt.platform.services.process.actions.transports.MQMessageSenderTransitionAction"),            

        @TransitionActionDescriptor(name = "Soap Call", 
          className = "com.bt.platform.services.process.actions.transports.SoapHttpMessageSenderTransitionAction"),

          @TransitionActionDescriptor(name = "Socket Call", 
        		  className = "com.bt.platform.services.process.actions.transports.SocketMessageSenderTransitionAction")
          }
          )   
})
public interface TransitionActions {
  
    
}
