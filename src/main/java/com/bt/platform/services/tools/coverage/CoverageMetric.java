/*
 * Tracks how many hits one coverage unit has had against a fixed total and turns the pair into a
 * percentage; reset clears only the hits and keeps the total.
 */
package com.bt.platform.services.tools.coverage;

public class CoverageMetric {
    private int totalCoverageCount;
    private int currentCoverageCount;
    private static final float PERCENT = 100.0F;

    public CoverageMetric(int totalCoverageCount) {
        this.totalCoverageCount = totalCoverageCount;
    }

    public int getCurrentCoverageCount() {
        return currentCoverageCount;
    }

    public int getTotalCoverageCount() {
        return totalCoverageCount;
    }

    public void incrementCoverageCount() {
        currentCoverageCount++;
    }

    public void reset() {
        currentCoverageCount = 0;
    }

    /**
     * Example: 3 hits out of 4 gives 3 * 100 / 4 = 75.0; a total of 0 gives NaN or Infinity from
     * the float division.
     */
    public float getCoveragePercent() {
        return (currentCoverageCount * PERCENT) / totalCoverageCount;
    }

    public String toString() {
        return getCoveragePercent() + "% (" + currentCoverageCount + "/" + totalCoverageCount + ")";
    }
}
