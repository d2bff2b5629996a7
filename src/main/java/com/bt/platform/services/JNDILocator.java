/*
 * Holds the JNDI contexts the services package uses for lookups and binds. A static initializer
 * builds one default InitialContext from the server configuration bean, plus one named context for
 * each configured foreign context; all are static and so shared by every instance. Calls go
 * through the default context unless a foreign context name is given. Any failure while building
 * them is logged and rethrown as an unchecked exception, which makes the class itself fail to
 * initialize.
 */
package com.bt.platform.services;

import com.bt.platform.domain.exceptions.ResourceNotFoundException;
import com.bt.platform.utils.config.server.ServerMBeanC;
import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.utilities.StringUtils;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

class JNDILocator
{
    protected static InitialContext ctx = null;
    
    /**
     * Foreign contexts built at class load, keyed by the configured names; lookup(String, String)
     * reads this map but never adds to it.
     */
    private static Map<String, InitialContext> foreignCtxs = new HashMap<String, InitialContext>(); 
    
    private static Logger logger = Logger.getLogger(JNDILocator.class);
    private static ServerMBeanC mBean = new ServerMBeanC("config.ServerMBean", "platform.server.ServerMBean"); 

    static
    {
        try
        {
            String namingCtx = mBean.getNamingInitialCtxFactory();
            String providerURL = mBean.getNamingProviderUrl();
            
            String securityPrincipal = mBean.getNamingSecurityPrincipal();
            String securityCredentials = mBean.getNamingSecurityCredentials();
            
            // A custom environment needs both the factory class and the provider URL; if either is
            // empty, the default InitialContext is used and the security settings are ignored.
            if(StringUtils.isEmpty(namingCtx) || StringUtils.isEmpty(providerURL)) 
            {
            	 if (logger.isDebugEnabled()) {
            		logger.debug("Using default initial context");    
            	 }
                ctx = new InitialContext();
            }
            else 
            {
              	if (logger.isDebugEnabled())
              	{
	               logger.debug("Using initial context with following parameters:");
	               logger.debug(Context.INITIAL_CONTEXT_FACTORY + " :" + namingCtx);               
	               logger.debug(Context.PROVIDER_URL + " :" + providerURL);
	               logger.debug(Context.SECURITY_PRINCIPAL + " :" + securityPrincipal);
	               // The credentials value is masked so it never reaches the log.
	               logger.debug(Context.SECURITY_CREDENTIALS + " :" + "****");
              	}
              
              // Hashtable rejects null values, so a null principal or null credentials is left out.
              Hashtable env = new Hashtable();
              env.put(Context.INITIAL_CONTEXT_FACTORY, namingCtx);
              env.put(Context.PROVIDER_URL, providerURL);              
              if (securityCredentials != null)
                  env.put(Context.SECURITY_CREDENTIALS, securityCredentials);
              if (securityPrincipal != null)
                  env.put(Context.SECURITY_PRINCIPAL, securityPrincipal);

              ctx = new InitialContext(env);
        }
           
           Map<String, Hashtable> foreignCtxConfigs = mBean.getForeignContextConfigs();
           Hashtable foreignCtxConfig;
           InitialContext foreignCtx;
           
           // A null map means no foreign contexts; each entry is built eagerly, so a bad foreign
           // configuration also fails class loading.
           if (foreignCtxConfigs != null)
           {
               for(String foreignContextName: foreignCtxConfigs.keySet()){
                   foreignCtxConfig = foreignCtxConfigs.get(foreignContextName);
                   foreignCtx = new InitialContext(foreignCtxConfig);
                   foreignCtxs.put(foreignContextName, foreignCtx);
               }
           }
        }
        catch(Throwable e)
        {
        	String errorMessage = "Initial Context can not be located.";
        	logger.error(errorMessage, e);
        	throw new ResourceNotFoundException("sys.domain.resourcenotfound",
        			new Object[] {JNDILocator.class},
        			errorMessage);
        }
    }


    Object lookup(String name) throws NamingException
    {
        return  ctx.lookup(name);
    }

    Object lookup(String name, String foreignCtxName) throws NamingException
    {
        // A null foreign name falls back to the default context, so callers can pass an optional
        // name straight through.
        if (foreignCtxName == null)
            return lookup(name);        
        
        InitialContext ctx = foreignCtxs.get(foreignCtxName);
        if (ctx == null)
        {
            // Names not built at class load are read from the configuration bean on each call; the
            // new context is not stored in foreignCtxs, so a later call builds it again.
            Hashtable env = mBean.getForeignContextConfig(foreignCtxName);
            if (env != null)
            {
                ctx = new InitialContext(env);
            }
            else
            {
                throw new NamingException("No foreign context defined for : " + foreignCtxName);
            }
        }            
        return  ctx.lookup(name);
            
    }

    void bind(String name, Object obj) throws NamingException
    {
        ctx.bind(name,obj);
    }

    void unbind(String name) throws NamingException
    {
        ctx.unbind(name);
    }

    /**
     * Closes the static default context that every instance's lookups, binds and unbinds go
     * through.
     */
    void cleanup() throws NamingException
    {
        ctx.close();
    }

}
