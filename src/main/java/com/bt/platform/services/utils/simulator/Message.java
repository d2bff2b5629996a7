package com.bt.platform.services.utils.simulator;

/**
 * A message seen by the simulator: one received, which a recorded scenario
 * sends again, or one sent out, which the scenario keeps.
 * 
 */
public class Message {

}
