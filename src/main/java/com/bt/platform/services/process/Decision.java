package com.bt.platform.services.process;

/**
 * <p> This interface represents the node of a process execution flow where
 * a decision is taken. This decision making enables choosing the next
 * transition to take depending on user specific requirements. The transitions
 * could very well attach to a State object to represent a specific direction
 * that a transition should follow or in cases where no such requirements
 * exists the node could be replaced by management of the transitions between
 * nodes.
 * </p>
 */
public interface Decision extends ProcessNode {
}
