/*
 * Carries the processor's result back to the client: the current execution frame, the breakpoint
 * list, and the index of the breakpoint being executed, where -1 means none.
 */
package com.bt.platform.services.tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Encapsulates Debug Response
 */
public class DebugResponse implements Serializable {
    //Current Frame
    private ExecutionFrame currentFrame = new ExecutionFrame();

    //List of breakpoints
    private List<BreakPoint> breakpoints = new ArrayList<BreakPoint>();

    //index of the current executing breakpoint.
    private int currentBreakpointIndex = -1;

    /**
     * Returns the live list, so changes the caller makes show up in this response.
     */
    public List<BreakPoint> getBreakpoints() {
        return breakpoints;
    }

    /**
     * Appends to the existing list rather than replacing it, so calling this twice duplicates
     * entries. The list holds the same BreakPoint references, not the passed collection itself.
     */
    public void setBreakpoints(Collection<BreakPoint> breakpoints) {
        this.breakpoints.addAll(breakpoints);
    }

    public void addBreakpoint(BreakPoint breakpoint) {
        breakpoints.add(breakpoint);
    }

    public ExecutionFrame getCurrentFrame() {
        return currentFrame;
    }

    public void setCurrentFrame(ExecutionFrame currentFrame) {
        this.currentFrame = currentFrame;
    }

    public int getCurrentBreakpointIndex() {
        return currentBreakpointIndex;
    }

    public void setCurrentBreakpointIndex(int currentBreakpointIndex) {
        this.currentBreakpointIndex = currentBreakpointIndex;
    }
}
