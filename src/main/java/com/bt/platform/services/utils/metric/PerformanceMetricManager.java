/*
 * Turns performance metric collection on and off by changing logger levels. startCollection sets
 * the main and any extra categories to the given levels, writes a resources metadata file beside
 * the given location, and can schedule StopMetricCollectionTask to end collection later.
 * Collection counts as in progress while the main category's logger has INFO enabled, so
 * stopCollection setting it OFF is what ends it. The static fields hold state that startCollection
 * sets and stopCollection reads, and both methods are synchronized on the class.
 */
package com.bt.platform.services.utils.metric;

import com.bt.platform.services.config.ConfigurationRepositoryC;
import com.bt.platform.services.scheduler.InvalidRecurrenceException;
import com.bt.platform.services.scheduler.SchedulerService;
import com.bt.platform.services.scheduler.SchedulerServiceFactory;
import com.bt.platform.services.scheduler.Task;
import com.bt.platform.services.scheduler.TaskContext;
import com.bt.platform.services.scheduler.TaskExecutionException;
import com.bt.platform.services.scheduler.config.TaskConfig;
import com.bt.platform.services.scheduler.recurrence.SimpleRecurrence;
import com.bt.platform.utils.logger.Level;
import com.bt.platform.utils.logger.Logger;
import com.bt.platform.utils.utilities.FileUtils;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class PerformanceMetricManager {
	private static String mainCategory;
	private static Map<String, Level> extraCategories;
	private static String metaDataFolder;

	public synchronized static void startCollection(String location, String mainCategory, Level level,
			Map<String, Level> extraCategories, int durationInMinutes) {
		// A start while collection is already running is ignored entirely, including its new
		// categories and duration.
		if (!isCollectionInProgress()) {
			File f = new File(location);
			// Metadata goes to the parent directory of location; with no parent, getParent yields
			// null and the file resolves against the working directory.
			metaDataFolder = f.getParent();
			generateMetaData();
			if (extraCategories != null) {
				Set<Entry<String, Level>> entrySet = extraCategories.entrySet();
				for (Entry<String, Level> entry : entrySet) {
					Logger.getLogger(entry.getKey()).setLogLevel(entry.getValue());
				}
				// Kept so stopCollection can turn exactly these loggers OFF.
				PerformanceMetricManager.extraCategories = extraCategories;
			}
			Logger.getLogger(mainCategory).setLogLevel(level);
			PerformanceMetricManager.mainCategory = mainCategory;

			if (durationInMinutes > 0) {
				// Minutes become milliseconds, e.g. 5 becomes 300000; zero or negative means
				// collection runs until stopCollection is called.
				schedule(durationInMinutes * 60 * 1000);
			}
		}

	}

	public synchronized static void stopCollection() {
		if (isCollectionInProgress()) {
			Logger.getLogger(mainCategory).setLogLevel(Level.OFF);
			if (extraCategories != null) {
				Set<Entry<String, Level>> entrySet = extraCategories.entrySet();
				for (Entry<String, Level> entry : entrySet) {
					Logger.getLogger(entry.getKey()).setLogLevel(Level.OFF);
				}
			}
			// Metadata is regenerated at stop, overwriting the file written at start.
			generateMetaData();
		}
	}

	public static boolean isCollectionInProgress() {
		return (mainCategory != null) ? Logger.getLogger(mainCategory).isInfoEnabled() : false;
	}

	public static boolean isCollectionInProgress(String category) {
		return Logger.getLogger(category).isInfoEnabled();
	}

	private static void generateMetaData() {
		generateConfiguationMetaData();
	}

	private static void generateConfiguationMetaData() {
		Map<String, Integer> resIds = ConfigurationRepositoryC.getResourceIds();
		dumpMetaData("resources", resIds);

	}

	private static void dumpMetaData(String metaDataName, Map metaData) {

		StringBuilder sb = new StringBuilder();
		Set entrySet = metaData.entrySet();
		Iterator i = entrySet.iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			// Each entry becomes key=value; so {a=1, b=2} writes a=1;b=2; in the map's iteration
			// order, and an empty map writes an empty file.
			sb.append(entry.getKey()).append("=").append(entry.getValue());
			sb.append(";");
		}
		try {
			FileUtils.writeToFile(sb.toString(), new File(metaDataFolder, metaDataName + ".meta").getPath());
		} catch (Exception e) {
			// Write failures surface as unchecked exceptions carrying only the cause's message.
			throw new RuntimeException("PerformanceMetricManager:Unable to write metric metadata:" + e.getMessage());
		}

	}

	private static void schedule(int durationInMillis) {
		TaskConfig taskConfig = new TaskConfig();
		taskConfig.setClassName(StopMetricCollectionTask.class.getName());
		String taskName = StopMetricCollectionTask.class.getSimpleName();
		taskConfig.setName(taskName);
		SimpleRecurrence rec = new SimpleRecurrence();
		Date d = new Date();
		d.setTime(d.getTime() + durationInMillis);
		rec.setStartTime(d);
		rec.setName(taskName);
		rec.setJobName(taskName);
		try {
			SchedulerService schedService = SchedulerServiceFactory.getSchedulerInstance(false);
			schedService.scheduleTask(taskConfig, rec);
		} catch (InvalidRecurrenceException e) {
			throw new RuntimeException("Unable to schedule task:" + taskName + " " + e.getMessage());
		}
	}

	public static class StopMetricCollectionTask implements Task {
		@Override
		public void execute(TaskContext context) throws TaskExecutionException {
			// Firing after a manual stop does nothing, since stopCollection first checks that
			// collection is still in progress.
			stopCollection();
		}

	}
}
