package com.bt.platform.services.persistence.hibernate;

import com.bt.platform.utils.logger.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Helper class to manage <code>SessionFactory</code> instances.
 *
 */
final class HibernateSessionFactoryManager
{
    /**
     * Builds one SessionFactory per configured data source when the class loads, and serves them
     * by name.
     */
    private Logger logger = Logger.getLogger(HibernateSessionFactoryManager.class);
    /**
     * The only instance of this class.
     */
    private static HibernateSessionFactoryManager manager = new HibernateSessionFactoryManager();
    /**
     * Map of sessionFactories, per data source.
     */
    protected Map<String, SessionFactory> sessionFactoryCache = null;
    private static final int DEFAULT_BATCH_SIZE = 50;

    /**
     * Construct an instance of Hibernate Session Factory manager.
     */
    private HibernateSessionFactoryManager()
    {
        // Filled during construction; afterwards only addSessionFactory writes to it.
        sessionFactoryCache = new HashMap<String, SessionFactory>(2);
        configureSessionFactories();
    }

    /**
     * Returns the single instance of this class.
     *
     * @return An instance of <code>HibernateSessionFactoryManager</code>
     */
    static HibernateSessionFactoryManager getInstance()
    {
        return manager;
    }

    /**
     * Registers a session factory for the data source.
     *
     * @param dataSourceName Name of the data source.
     * @param sessionFactory The session factory to register.
     */
    synchronized void addSessionFactory(String dataSourceName,
            SessionFactory sessionFactory)
    {
        sessionFactoryCache.put(dataSourceName, sessionFactory);
    }

    /**
     * Returns the <code>SessionFactory</code> instance for the data source.
     *
     * @param dataSourceName Name of the data source.
     * @return An instance of <code>SessionFactory</code>.
     */
    SessionFactory getSessionFactory(String dataSourceName)
    {
        SessionFactory factory = sessionFactoryCache.get(
                dataSourceName);
        if (factory != null) {
            return factory;
        }

        // Also raised when the factory failed to build, since failures are only logged and never
        // cached.
        throw new HibernateConfigurationException("sys.hibernate.config",
                new Object[]{dataSourceName},
                "SessionFactory has not been configured for the data source:"
                + dataSourceName);
    }

    /**
     * Loads all the hibernate configuration files for the various data sources
     * listed in the <code>HibernateMBean</code> configuration.
     */
    private void configureSessionFactories()
    {
        // Reads the named property file, falling back to the platform default file.
        HibernateMBean mBean = new HibernateMBeanC(
                "hibernate.HibernateMBean",
                "platform.hibernate.HibernateMBean");

        Iterator it = mBean.getDataSourceNames().iterator();
        while (it.hasNext()) {
            String dsName = (String) it.next();
            String sessionFactoryConfigFile = mBean.
                    getSessionFactoryConfigurationFile(dsName);
            if (sessionFactoryConfigFile == null) {
                if (logger.isInfoEnabled()) {
                    logger.info("No hibernate config defined for data source:"
                            + dsName);
                }
                // A data source without a configuration file gets no factory; asking for it later
                // throws.
                continue;
            }

            if (logger.isInfoEnabled()) {
                logger.info(new StringBuilder(
                        "Loading hibernate config for data source ").append(
                        dsName).append(" from ").append(
                        sessionFactoryConfigFile).toString());
            }

            try {
                SessionFactory sessionFactory = null;
                Configuration configuration = new Configuration().configure(
                        sessionFactoryConfigFile);
                if (mBean.isAddHibernateInterceptor()) {
                    configuration.setInterceptor(new HibernateInterceptor());
                }

                String batchSizeVal = configuration.getProperty(
                        "hibernate.jdbc.batch_size");
                // Missing, unparsable or zero batch sizes all become 50; e.g. "abc" or "0" yields
                // 50, "20" stays 20.
                int batchSize = DEFAULT_BATCH_SIZE;
                if (batchSizeVal != null) {
                    try {
                        batchSize = Integer.parseInt(batchSizeVal);
                    } catch (NumberFormatException ignore) {
                    }
                    if (batchSize == 0) {
                        batchSize = DEFAULT_BATCH_SIZE;
                    }
                }

                configuration.setProperty("hibernate.jdbc.batch_size",
                        Integer.toString(batchSize));

                // Every factory also maps the platform Process entity.
                configuration.addResource("platform/hibernate/Process.hbm.xml");

                sessionFactory = configuration.buildSessionFactory();
                addSessionFactory(dsName, sessionFactory);
            } catch (HibernateException e) {
                // One data source failing to configure does not stop the others.
                logger.warn(
                        "Unable to configure session factory for datasource:"
                        + dsName, e);
            }
        }
    }
}
