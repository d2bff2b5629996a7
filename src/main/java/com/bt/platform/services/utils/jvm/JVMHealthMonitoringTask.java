/*
 * A scheduled check that compares current heap use, thread count, and garbage-collection rate and
 * duration with thresholds from the shared parameters MBean. Each breached threshold logs a
 * warning and clears a static flag. GC figures are differences from counters kept in static fields
 * since the previous run, so the first run after start or reset only records baselines for them.
 * The four flags are set back to true at each run and read through the static accessors; because
 * all state is static, every instance shares it.
 */
package com.bt.platform.services.utils.jvm;

import com.bt.platform.services.scheduler.Task;
import com.bt.platform.services.scheduler.TaskContext;
import com.bt.platform.services.scheduler.TaskExecutionException;
import com.bt.platform.utils.logger.Logger;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.util.List;

public class JVMHealthMonitoringTask implements Task {
    private static long lastChecktime = 0L;
    private static long lastGCCount = 0L;
    private static long lastGCTotalTime = 0L;
    /**
     * Obtained from the initializer, so loading this class also triggers the initializer's static
     * block, which creates and registers the parameters MBean.
     */
    private static JVMHealthParametersMBean mBean = null;
    private static final Logger logger;
    private static boolean gcFreqOK;
    private static boolean gcAvgTimeOK;
    private static boolean threadCntOK;
    private static boolean heapUsageOK;

    static {
        mBean = JVMMonitoringTaskInitializer.getMBean();
        logger = Logger.getLogger(JVMHealthMonitoringTask.class);
        gcFreqOK = true;
        gcAvgTimeOK = true;
        threadCntOK = true;
        heapUsageOK = true;
    }

    public JVMHealthMonitoringTask() {
    }

    @Override
    public void execute(TaskContext context) throws TaskExecutionException {
        long currentTime = System.currentTimeMillis();

        double heapSizeThreshold = mBean.getHeapSize();

        int threadCount = mBean.getThreadCount();

        long gcFreq = mBean.getGCFrequency();

        long avgGCTime = mBean.getAverageGCTime();

        // The flags start true on every run, so a breach stays reported only while it is still
        // observed.
        gcFreqOK = true;
        gcAvgTimeOK = true;
        threadCntOK = true;
        heapUsageOK = true;


        long heapMemUsed = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getUsed();

        long heapMemMax = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax();
        double percentUsed = 0;

        // getMax returns -1 when the maximum is undefined; percentUsed then stays 0 and the heap
        // check passes unless the threshold is 0 or below. Using 750 MB of a 1000 MB maximum gives
        // 75.0.
        if((heapMemMax != -1)){
            percentUsed = (100.0 * heapMemUsed) / (1.0 * heapMemMax);
        }

        if( percentUsed < heapSizeThreshold ){
            if(logger.isDebugEnabled()) {
                logger.debug(":Detected heap size: " + heapMemUsed + " bytes, ="+ percentUsed + " percent of max" );
            }
        } else {
            logger.warn(":Detected heap size: " + heapMemUsed + " bytes, ="+ percentUsed + " percent of max" + " is greater than threshold size " + mBean.getHeapSize());
            heapUsageOK = false;
        }

        // The default threshold of -1 disables the thread check; a count equal to the threshold
        // counts as a breach.
        if ( threadCount > -1 ) {
            int curThreadCount = ManagementFactory.getThreadMXBean().getThreadCount();
            if ( curThreadCount < mBean.getThreadCount() ) {
                logger.debug(":Detected thread count : " + curThreadCount);
            }
            else {
                logger.warn(":Detected thread count : " + curThreadCount+ " is greater than threshold size " + mBean.getThreadCount());
                threadCntOK = false;
            }
        }

        // Counts and times are summed over all collectors, and this block is skipped only when
        // both GC thresholds are -1.
        if ( gcFreq > -1 || avgGCTime > -1 ) {
            List<GarbageCollectorMXBean> garbagecollectors
                    = ManagementFactory.getGarbageCollectorMXBeans();
            long gcCount = 0;
            long gcTime = 0;
            for ( GarbageCollectorMXBean gcMBean : garbagecollectors ) {
                gcCount = gcCount + gcMBean.getCollectionCount();
                gcTime = gcTime + gcMBean.getCollectionTime();
            }


            // With no collections since the last run, neither GC check runs, but the baselines are
            // still updated below.
            if ( (gcCount - lastGCCount) == 0 ) {
                logger.debug("No GC over last " + mBean.getCheckInterval() + " milliseconds");
            }
            else {
                // The average pause is the added collection time divided by the added collections,
                // in integer milliseconds; for example, 300 ms over 3 collections gives 100, and
                // an average equal to the threshold is a breach.
                if ( avgGCTime > -1 && lastGCTotalTime > 0 &&  (gcCount - lastGCCount) > 0){
                    long curAVGTime = (gcTime - lastGCTotalTime) /  (gcCount - lastGCCount);


                    if ( curAVGTime  < mBean.getAverageGCTime() ) {
                        logger.debug(":Detected average GC time : " + curAVGTime + " over last " + mBean.getCheckInterval() + " milliseconds");
                    }
                    else {
                        logger.warn(":Detected average GC time : " + curAVGTime  + " over last " + mBean.getCheckInterval() + " milliseconds" + " is greater than threshold time " + mBean.getAverageGCTime());
                        gcAvgTimeOK = false;
                    }
                }


                // The frequency is the mean gap between collections: 60000 ms elapsed over 4
                // collections gives 15000. A gap at or below the threshold means collections are
                // too frequent.
                if ( gcFreq > -1 && lastGCCount > 0 && (currentTime - lastChecktime) > 0 &&  (gcCount - lastGCCount) > 0) {
                    long curGCFreq = ( (currentTime - lastChecktime) /  (gcCount - lastGCCount) );
                    if ( curGCFreq > mBean.getGCFrequency() ) {
                        logger.debug(":Detected GC frequency (milli secs): " + curGCFreq + " over last " + mBean.getCheckInterval() + " milliseconds" );
                    }
                    else {
                        logger.warn(":Detected GC frequency (milli secs): " + curGCFreq  + " over last " + mBean.getCheckInterval() + " milliseconds" + " is less than threshold time " + mBean.getGCFrequency());
                        gcFreqOK = false;
                    }
                }

            }


            // The GC baselines advance only when a GC check is enabled, while the check time below
            // advances on every run.
            lastGCCount = gcCount;
            lastGCTotalTime = gcTime;
        }


        lastChecktime = currentTime;

    }

    /**
     * Called when monitoring stops, so the next run records fresh baselines; the OK flags keep
     * their last values.
     */
    public static void reset() {
        lastChecktime = 0L;
        lastGCCount = 0L;
        lastGCTotalTime = 0L;
    }

    public static boolean isGcFreqOK() {
        return gcFreqOK;
    }

    public static boolean isGcAvgTimeOK() {
        return gcAvgTimeOK;
    }

    public static boolean isThreadCntOK() {
        return threadCntOK;
    }

    public static boolean isHeapUsageOK() {
        return heapUsageOK;
    }

}
