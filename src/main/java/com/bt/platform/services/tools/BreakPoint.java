/*
 * Holds one breakpoint's file name and line number, an enabled flag, and whether it sits in a rule
 * or a process. The two location setters keep those flags opposite to each other. Equality needs
 * both sides enabled and the same line and file.
 */
package com.bt.platform.services.tools;

import java.io.Serializable;

/**
 * Represents a BreakPoint
 */
public class BreakPoint implements Serializable {

    /**
     * Stays -1 when the no-argument constructor is used, until setLineNumber is called.
     */
    protected int lineNo = -1;

    protected String fileName;

    /**
     * New breakpoints start enabled; disable, enable and setEnabled all write this one flag.
     */
    protected boolean isEnabled = true;

    private boolean isInRule;

    private boolean isInProcess;

    public BreakPoint(int lineNo, String fileName) {
        this.lineNo = lineNo;
        this.fileName = fileName;
    }

    public BreakPoint() {

    }

    public int getLineNumber() {
        return lineNo;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNo = lineNumber;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void disable() {
        isEnabled = false;
    }

    public void enable() {
        isEnabled = true;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enable) {
        isEnabled = enable;
    }

    public boolean isInRule() {
        return isInRule;
    }

    public boolean isInProcess() {
        return isInProcess;
    }

    /**
     * Setting one location flag forces the other to its opposite, so after either setter exactly
     * one is true; e.g. setInRule(false) leaves isInProcess true. Before any setter runs, both are
     * false.
     */
    public void setInRule(boolean isInRule) {
        this.isInRule = isInRule;
        isInProcess = !isInRule;
    }

    public void setInProcess(boolean isInProcess) {
        this.isInProcess = isInProcess;
        isInRule = !isInProcess;
    }

    /**
     * Compares two breakpoints. Two breakpoints will be considered equal if and only if both breakpoints are enabled
     * and representing the same line no on the same file
     */
    @Override
    public boolean equals(Object o) {
        // A disabled breakpoint equals nothing, not even one with the same file and line.
        BreakPoint b = (BreakPoint) o;
        return isEnabled && b.isEnabled && lineNo == b.lineNo && fileName.equals(b.fileName);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return fileName + " [line: " + lineNo + "]";
    }

}
