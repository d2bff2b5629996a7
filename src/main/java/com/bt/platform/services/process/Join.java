package com.bt.platform.services.process;

/**
 * <p> This object represents a node in the state machine where several
 * transitions merges into a single one. There is a many-to-one relationship
 * between a transition and a join node. This is where the the process
 * waits for the completion of the processing of all the parallel  fork nodes
 * (<i>each corresponding to some other entity/id</i>)
 * that could exist in the state machine.
 * </p>
 *
 * @see Fork
 */
public interface Join extends ProcessNode {
}
