/*
 * Writes one XML coverage report into a folder, combining process and rule coverage from the two
 * static registries. The root Coverage element holds the title, an overall percentage and a
 * timestamp, followed by the process entries and then the rule entries. The overall figure is a
 * plain mean of the percentages of every registered process and rule repository.
 */
package com.bt.platform.services.tools.coverage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;

public final class CoverageUtil {
    private static final String COVERAGE_XML_FILE_NAME = "coverage.xml";
    private static final String COVERAGE_HTML_FILE_NAME = "coverage.html";
    private static final String DATE_FORMAT_PATTERN = "dd-MMM-yyyy HH:mm:ss";

    private CoverageUtil() {
    }

    public static void createCoverageReport(String folderName, String title, boolean isRaw) {
        BufferedWriter bw = null;
        try {
            String fileName = null;
            // A separator is added only when the folder has no trailing slash or backslash, so
            // "out" and "out/" both give a path ending in coverage.xml.
            if (!(folderName.endsWith("/") || folderName.endsWith("\\"))) {
                fileName = folderName + "/" + COVERAGE_XML_FILE_NAME;
            } else {
                fileName = folderName + COVERAGE_XML_FILE_NAME;
            }

            File f = new File(fileName);
            bw = new BufferedWriter(new FileWriter(f));

            bw.append("<Coverage title=\"").append(title).append("\"");
            bw.append(" total=\"").append(getOverallCoverage() + "%\"");
            bw.append(" date=\"").append(getCurrentDate() + "\">");
            ProcessRepositoriesCoverage.printCoverageMetrics(bw);
            RuleRepositoriesCoverage.printCoverageMetrics(bw);
            bw.append("</Coverage>");

            bw.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to create coverage report", e);
        } finally {
            try {
                bw.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void createCoverageReport(String folderName, String title) {
        createCoverageReport(folderName, title, false);
    }

    private static String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_PATTERN);
        return sdf.format(Calendar.getInstance().getTime());
    }

    /**
     * Percentages are averaged without weighting, whatever the size of each entry: a process at
     * 50% with 10 transitions and a rule repository at 100% with 2 rules give 75%.
     */
    private static float getOverallCoverage() {
        float totalPercent = 0;
        int count = 0;
        Collection<ProcessCoverage> processCoverages = ProcessRepositoriesCoverage
                .getProcessRepositoryCoverages();
        count += processCoverages.size();
        for (ProcessCoverage processCoverge : processCoverages) {
            totalPercent += processCoverge.getCoveragePercent();
        }
        Collection<RuleRepositoryCoverage> ruleCoverages = RuleRepositoriesCoverage
                .getRuleRepositoryCoverages();
        count += ruleCoverages.size();
        for (RuleRepositoryCoverage ruleCoverage : ruleCoverages) {
            totalPercent += ruleCoverage.getCoveragePercent();
        }
        // With no registered processes or rules, count is 0 and the float division 0/0 yields NaN.
        return totalPercent / count;
    }
}
