/*
 * Client-side reference to a process that runs on another cluster node, which forwards events to
 * that node's process execution EJB. connect resolves the process's JNDI name to the URL of the
 * node that advertised it. run then sends each event through a remote service created from that
 * node's EJB home. Cached home objects, one per node URL, are kept in a static map shared by all
 * stubs. The JNDI context, made once when the class loads, is shared with
 * DefaultClusterInterfaceImpl, which binds the names this class looks up.
 */
package com.bt.platform.services.process.impl.cluster;

import com.bt.platform.domain.exceptions.ResourceNotFoundException;
import com.bt.platform.services.process.ProcessExecutionException;
import com.bt.platform.services.process.RemoteProcessExecutionService;
import com.bt.platform.services.process.RemoteProcessRef;
import com.bt.platform.services.process.ejb.RemoteProcessExecutionServiceHome;
import com.bt.platform.services.process.event.Event;
import com.bt.platform.utils.config.server.ServerMBean;
import com.bt.platform.utils.config.server.ServerMBeanC;
import com.bt.platform.utils.logger.Logger;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

class RemoteProcessStub implements RemoteProcessRef{
	            private static Logger logger = Logger.getLogger(RemoteProcessStub.class);
	            private static ServerMBean serverMBean = new ServerMBeanC("config.ServerMBean","platform.server.ServerMBean");
	            /**
	             * Each '.' or '/' in a lookup name is replaced with '_' by both this class and
	             * DefaultClusterInterfaceImpl, so both build the same name.
	             */
	            static Pattern pattern = Pattern.compile("[./]");
	            /**
	             * One EJB home per remote node URL; ConcurrentHashMap lets
	             * getRemoteProcessExecutionService read it without locking.
	             */
	            private static Map<String,RemoteProcessExecutionServiceHome> services = new ConcurrentHashMap<String,RemoteProcessExecutionServiceHome>();
	            private String processName;
	            private String processInstanceId;
	            private String remoteNodeUrl;
	            static InitialContext localCtx = null;
	            static{
	                        // A static initializer can only throw unchecked exceptions, so a
	                        // failure here surfaces as ExceptionInInitializerError and leaves the
	                        // class unusable.
	                        try{
	                                    localCtx = new InitialContext();
	                        }catch(NamingException e){
	                                    String errorMessage = "Default Initial Context can not be located.";
	                                    logger.error(errorMessage,e);
	                                    throw new ResourceNotFoundException(e,errorMessage);
	                        }
	            }
	            
	            
	            
	            public String getProcessInstanceId(){
	                        return processInstanceId;
	            }
	            
	            public String getProcessName(){
	                        return this.processName;
	            }

	
	            /**
	             * connect must have succeeded first; with remoteNodeUrl still null, the
	             * ConcurrentHashMap lookup in dispatch throws NullPointerException.
	             */
	            public void run(Event event)throws ProcessExecutionException,RemoteException{
	                        dispatch(event);
	            }
	            
	            
	            /**
	             * Package-private, and only DefaultClusterInterfaceImpl.lookup calls it; the bound
	             * value is the listen URL stored by advertise.
	             */
	            void connect(String processName,String processInstanceId)throws ProcessExecutionException{
	                        this.processName = processName;
	                        this.processInstanceId = processInstanceId;
	                        try{
	                                    String nodelookupName = new StringBuilder("Process-").append(processName).append("-").append(processInstanceId).toString();
	                                    nodelookupName = pattern.matcher(nodelookupName).replaceAll("_");
	                                    remoteNodeUrl = (String)localCtx.lookup(nodelookupName.toString());
	                        }catch(Exception e){
	                                    logger.error("Unable to lookup remote process",e);
	                                    throw new ProcessExecutionException(e,"Unable to lookup remote process");
	                        }
	            }
	            
	            private void dispatch(Event event)throws ProcessExecutionException,RemoteException{
	                        try{
	                                    RemoteProcessExecutionServiceHome home = getRemoteProcessExecutionService(remoteNodeUrl);
	                                    // A new remote service is created for every event; only
	                                    // the home object is reused.
	                                    RemoteProcessExecutionService service = home.create();
	                                    if(logger.isDebugEnabled()){
	                                    	logger.debug("Dispatching event to node :" + remoteNodeUrl);
	                                    }
	                                    // A RemoteException from the remote call isn't caught here
	                                    // and reaches the caller unchanged.
	                                    service.dispatchEvent(event);
	                        }catch(CreateException e){
	                                    logger.error("Unable to create remote service",e);
	                                    throw new ProcessExecutionException(e,"Unable to create remote service");
	                        }catch(NamingException e){
	                                    logger.error("Unable to resolve remote service name",e);
	                                    throw new ProcessExecutionException(e,"Unable to resolve remote service name");
	                        }
	            }
	            
	            private RemoteProcessExecutionServiceHome getRemoteProcessExecutionService(String remoteNodeUrl)throws NamingException{
	                        // Double-checked lookup: a hit skips the lock, and the check again
	                        // inside the lock stops two threads from both doing the remote lookup
	                        // for the same URL.
	                        RemoteProcessExecutionServiceHome home = services.get(remoteNodeUrl);
	                        if(home==null){
	                                    synchronized(services){
	                                                home = services.get(remoteNodeUrl);
	                                                if(home==null){
	                                                            Hashtable<String,Object> env = new Hashtable<String,Object>();
	                                                            // Each node gets its own naming context built from
	                                                            // the server's configured factory and credentials,
	                                                            // with the node URL as provider.
	                                                            env.put(Context.INITIAL_CONTEXT_FACTORY,serverMBean.getNamingInitialCtxFactory());
	                                                            env.put(Context.PROVIDER_URL,remoteNodeUrl);
	                                                            env.put(Context.SECURITY_PRINCIPAL, serverMBean.getNamingSecurityPrincipal());
	                                                            env.put(Context.SECURITY_CREDENTIALS, serverMBean.getNamingSecurityCredentials());
	                                                            InitialContext ctx = new InitialContext(env);
	                                                            Object ref = ctx.lookup("ejb/ProcessExecutionService");
	                                                            // PortableRemoteObject.narrow is needed in place of
	                                                            // a plain cast because the looked-up reference may
	                                                            // be an RMI-IIOP stub.
	                                                            home = (RemoteProcessExecutionServiceHome)PortableRemoteObject.narrow(ref,RemoteProcessExecutionServiceHome.class);
	                                                            services.put(remoteNodeUrl,home);
	                                                }
	                                    }
	                        }
	                        return home;
	            }
}
