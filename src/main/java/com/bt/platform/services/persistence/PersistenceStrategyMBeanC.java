package com.bt.platform.services.persistence;

import com.bt.platform.services.utils.mbean.config.AbstractPropertyDescriptorMBean;
import com.bt.platform.utils.logger.Logger;

public class PersistenceStrategyMBeanC extends AbstractPropertyDescriptorMBean implements PersistenceStrategyMBean
{
    private final String namespace = "persistence.strategy.";
    
    private static Logger logger = Logger.getLogger(PersistenceStrategyMBeanC.class);
	
	/**
	 * Use this constructor if your application specific properties and the common properties 
	 * are in two different files (application properties taking precedence over common properties).
	 * 
	 * @param appProperties
	 * @param platformProperties
	 */
	public PersistenceStrategyMBeanC(String appProperties, String platformProperties)
	{
	    super(appProperties, platformProperties);
	    
	    // Only this constructor logs the auto close setting; the class loader constructor does
	    // not.
	    if(logger.isDebugEnabled())
	    {
	        logger.debug("Auto connection close:" + isAutoConnectionClose());
	    }
	}
	
    public PersistenceStrategyMBeanC(String appProperties, String platformProperties, ClassLoader classLoader)
    {
        super(appProperties, platformProperties, classLoader);
    } 
    
    public String getStrategyImplClassName(String strategy)
    {
    	return(getProperty(namespace + "classname." + strategy, null));
    }
    
    public boolean isAutoConnectionClose()
    {
        // Defaults to false when "persistence.strategy.autoconnectionclose" is not set.
        return(getProperty(namespace + "autoconnectionclose", false));
    }
}
