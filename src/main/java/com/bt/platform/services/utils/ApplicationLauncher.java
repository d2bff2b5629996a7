package com.bt.platform.services.utils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.logging.LogManager;

import sun.rmi.transport.ObjectTable;

/**
 * This class can be used to launch an application. It has no argument constructor.
 * 
 * Constructure is protected and hence the instantiation will have to be achived 
 * through getInstance method.
 * 
 * getInstace method is useful since this instance of ApplicationLauncher will
 * be used by application developer to manage application.
 * 
 *  At any time, there can be only one ApplicationLauncher in any JVM, even when
 *  Application is redeployed.
 *  
 *  ClassLoader per application is handled by ApplicationLoader. ApplicationLauncher
 *  make use of ApplicationLoader to manage application.
 *  
 */
public class ApplicationLauncher 
{
    /**
     * The single launcher for the JVM, created when the class loads.
     */
    private static ApplicationLauncher instance = new ApplicationLauncher();
    
    private String applicationClassName;
    private ApplicationLoader loader; 
    private ClassLoader contextClassLoader;
    private Application app;
    private String previousVersion;
    
    private Thread shutdownThread;
	
	public static void main(String[] args)
	{
		try
		{
			ApplicationLauncher launcher = ApplicationLauncher.instance;
			// The first argument names the application class; with no arguments null goes to
			// createApplication.
			launcher.applicationClassName = args.length > 0 ? args[0] : null;
			launcher.addShutdownHook();
			launcher.deployApplication();
			// Parks the main thread so the JVM stays up while the deployer thread runs; nothing in
			// this class notifies it.
			synchronized (launcher) 
			{
				try 
				{
					launcher.wait();
				}
				catch (Exception e) {}
			}
		}
		catch (Exception e)
		{
			System.err.println("Failed to launch application:" + e.getMessage());
			
			e.printStackTrace();
		}
	}
	
	public static ApplicationLauncher getInstance()
	{
		return ApplicationLauncher.instance;
	}
	
	protected ApplicationLauncher()
	{
	}
	
	public Application getApplication()
	{
	    return this.app;
	}
	
	/**
	 * Method that can be called by application to undeploy this application.
	 */
	public void undeployApplication()
	{
		// Runs on its own thread so a caller inside the application returns before the application
		// is destroyed and its loader closed.
		new Thread(new Runnable() 
		{
			public void run() 
			{
				doUndeploy();
			}
		}, "Undeployer-Thread").start();
	}
	
	/**
	 * Method that can be called by application to deploy this application.
	 */
	public void deployApplication()
	{
        String value = System.getProperty("disableShutdownHooks");
        if(value == null)
        {
        	System.setProperty("disableShutdownHooks", "true");
        }
        
		new Thread(new Runnable() 
		{
			public void run() 
			{
				// Undeploys any current application first, which records its version for the new
				// one.
				doUndeploy();
				
				System.out.println("Deploying application...");
				
				loader = new ApplicationLoader();
				
				/* Save the context class loader */
				contextClassLoader = Thread.currentThread().getContextClassLoader();
				
                // Creates the JVM-wide log manager before the application loader becomes the
                // context loader, so it is not created under that loader.
                LogManager.getLogManager();
				
				/* Now set the new classloader in current thread*/
                Thread.currentThread().setContextClassLoader(loader);
                // Requires addShutdownHook to have run, as main does; otherwise shutdownThread is
                // null.
                shutdownThread.setContextClassLoader(loader);
				app = loader.createApplication(applicationClassName);

				if(previousVersion != null)
				{
				    app.setPreviousVersion(previousVersion);
				}

				app.init();    
	            
	            System.out.println(app + " deployed");
			}
		}, "Deployer-Thread").start();
	}
	
	private void doUndeploy()
	{
		if(app != null)
		{
			// Saved before destroy so the next deployment receives it as its previous version.
			previousVersion = app.getVersion();
		    Application temp = app;
		    app.destroy();
		    
		    // Context loaders are reset and RMI tables cleared before the loader is closed.
		    resetThreadContextClassloader();
		    clearRMIObjectTable();
		    
		    loader.close();
		    
		    shutdownThread.setContextClassLoader(contextClassLoader);
		    
		    app = null;
		    loader = null;
		    
		    System.out.println(temp + " undeployed, deployed on:" + temp.getLastDeploymentTime());
		}
	}
	
	public void shutdown()
	{
	    new Thread(new Runnable() 
	    {
	        public void run() 
	        {
	            doShutdown();
	            
	            System.exit(0);
	        }
	    }, "Shutdown-Thread").start();
	}

    private void addShutdownHook()
    {
        this.shutdownThread = new Thread(new Runnable()
        {
            public void run()
            {
                doShutdown();
            }
        });
        
        Runtime.getRuntime().addShutdownHook(shutdownThread);    
    }
    
    private void doShutdown()
    {
        if(app != null)
        {
            app.destroy();
            loader.close();
            System.out.println(app + " shutdown");
        }
        
    }
    
    private void resetThreadContextClassloader()
    {
        ThreadGroup root = getRootThreadGroup();
        // enumerate fills at most 100 entries; threads beyond that are not reset.
        Thread[] threads = new Thread[100];
        int count = root.enumerate(threads, true);
        
        for(int i=0; i<count; i++)
        {
        	/* 
        	 * Context class loader of thraed should be one of the 
        	 * ApplicationLoader instances.
        	 */
        	if(threads[i].getContextClassLoader() instanceof ApplicationLoader)
        	{
        		threads[i].setContextClassLoader(contextClassLoader);
        	}
        }
    }
    
    private ThreadGroup getRootThreadGroup()
    {
        ThreadGroup tg = Thread.currentThread().getThreadGroup();
        ThreadGroup ptg;
        
        while((ptg = tg.getParent()) != null)
            tg = ptg;
        
        return tg;
    }
    
	/**
	 * Clears the RMI object tables through reflection on JDK-internal fields, dropping every
	 * exported object. Failures are printed and undeploy continues.
	 */
	private void clearRMIObjectTable()
	{
		try
		{
			Field f = ObjectTable.class.getDeclaredField("objTable");
			f.setAccessible(true);
			Map m = (Map)f.get(null);
			m.clear();
			
			f = ObjectTable.class.getDeclaredField("implTable");
			f.setAccessible(true);
			m = (Map)f.get(null);
			m.clear();
			
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		}
	}
}
