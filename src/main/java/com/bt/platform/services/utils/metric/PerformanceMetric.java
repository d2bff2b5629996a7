/*
 * Abstract base for timing reporters: subclasses implement measure(metric, duration) and may
 * assign the shared static instance that getInstance returns (null until then), and keep one
 * context object per thread through the protected helpers.
 */
package com.bt.platform.services.utils.metric;

public abstract class PerformanceMetric {
	public static final String METRIC_SEP = ",";
	public static final String METRIC_TIME_SEP = ":";

	protected static PerformanceMetric instance;
	// per-thread metric context
	private static ThreadLocal metricCtx = new ThreadLocal();

	public static PerformanceMetric getInstance() {
		return instance;
	}

	protected static void initContext(Object value) {
		metricCtx.set(value);
	}

	protected static void resetContext() {
		metricCtx.remove();
	}

	protected static Object getContext() {
		return metricCtx.get();
	}

	public abstract void measure(String metric, long duration);

}
