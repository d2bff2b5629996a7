package com.bt.platform.services.utils.bptm;

import com.bt.platform.services.Task;
import com.bt.platform.services.exceptions.ServiceException;
import com.bt.platform.utils.logger.Logger;
import com.bt.util.logging.LoggingFramework;

/**
 * This class is used to initialize the bptm logger instance
 * 
 */
public class BPTMLoggerInitializationTask implements Task {
	private static Logger logger = Logger.getLogger(BPTMLoggerInitializationTask.class);

	/**
	 * Uses ClassLoader to initialize Bptm Logger using Input stream of properties file
	 * 
	 * 
	 * @see com.bt.platform.services.Task#execute(java.lang.Object[])
	 */
	@Override
	public Object execute(Object[] args) throws ServiceException {
		try {
			LoggingFramework.initialise(Thread.currentThread().getContextClassLoader()
					.getResourceAsStream("platform/bptm/logHandling.properties"));
		} catch (Exception ex) {
			BPTMLoggerUtils.bptmLoggerDisabled = true;
			logger.error("Exception occured while initializing BPTMLogger,BPTMLogging will be disabled.", ex);
		}
		return null;
	}

	/**
	 * 
	 * Uses ClassLoader to initialize BPTMLogger using Input stream of properties file
	 */
	public static void initializeUsingClassLoader(String logHandlingPropertiesPath) {
		try {
			LoggingFramework.initialise(Thread.currentThread().getContextClassLoader()
					.getResourceAsStream(logHandlingPropertiesPath));
		} catch (Exception ex) {
			BPTMLoggerUtils.bptmLoggerDisabled = true;
			logger.error("Exception occured while initializing BPTMLogger,BPTMLogging will be disabled.", ex);
		}
	}

	/**
	 * uses file i/o to initialise Bptm logger
	 * 
	 * @param logHandlingPropertiesPath
	 */
	public static void initializeUsingFileIO(String logHandlingPropertiesPath) {
		try {
			// The path is passed to LoggingFramework as is, with no class path lookup.
			LoggingFramework.initialise(logHandlingPropertiesPath);
		} catch (Exception ex) {
			BPTMLoggerUtils.bptmLoggerDisabled = true;
			logger.error("Exception occured while initializing BPTMLogger,BPTMLogging will be disabled.", ex);
		}
	}
}
