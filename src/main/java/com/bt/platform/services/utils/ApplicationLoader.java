package com.bt.platform.services.utils;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class loader of one deployed application. The launcher makes it the context class loader of the
 * application's threads, so resources and classes the application looks up go through it, and
 * closes it when the application is undeployed.
 */
public class ApplicationLoader extends URLClassLoader
{
	public ApplicationLoader()
	{
		// Starts with no URLs, so until some are added every lookup goes to the parent, the loader
		// of this class.
		super(new URL[0], ApplicationLoader.class.getClassLoader());
	}

	/**
	 * Creates the named application through this loader.
	 * 
	 * @param className The Application class, DefaultApplication when null
	 * @return The new, not yet initialized, application
	 */
	public Application createApplication(String className)
	{
		try
		{
			// The class is loaded and initialized through this loader rather than the caller's.
			Class<?> appClass = className == null ? DefaultApplication.class : Class.forName(className, true, this);
			// Needs a no-argument constructor. Every failure becomes an IllegalArgumentException,
			// including a class that is not an Application.
			return (Application) appClass.getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException("Cannot create application " + className, e);
		}
	}

	@Override
	public void close()
	{
		try
		{
			// The IOException is printed rather than thrown, so close() declares no checked
			// exception.
			super.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
