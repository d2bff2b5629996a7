package com.bt.platform.services.rules.utils;

/**
 * Per-thread holder of the buffer that rule action timings of the running process are written to;
 * set by init when metrics are on and dropped by reset.
 */
public final class RuleActionPerformanceMetric {

    /**
     * Holds the caller's own buffer, so timings written through it land in that buffer.
     */
    private static final ThreadLocal<StringBuilder> metricBuf = new ThreadLocal<StringBuilder>();

    private RuleActionPerformanceMetric() {
    }

    public static void init(StringBuilder buf) {
        metricBuf.set(buf);
    }

    /**
     * Without this, a pooled thread keeps the buffer for the next process it runs.
     */
    public static void reset() {
        metricBuf.remove();
    }
}
