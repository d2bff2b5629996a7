package com.bt.platform.services.process;

import com.bt.platform.domain.model.Entity;

import java.util.Calendar;

/**
 * <p> This is the database persistence interface for milestone
 * functionality.
 * @see Milestone
 */
public interface MilestoneRuntime extends Entity {

  /**
   * Retrieves the milestone name
   * @return milestone name
   */
  String getName();

  /**
   * Retrieves the start date of this milestone. The start date is nullified
   * every time the startClock() function is called.
   * @return milestone start date
   */
  Calendar getStartDate();

  /**
   * Retrieves the clock stop date for this milestone.
   * @return clock stop date
   */
  Calendar getEndDate();

  /**
   * Retrieves the process execution duration in milliseconds (if the milestone
   * has been missed then the duration is the start time until the current
   * clock duration.
   * @return duration in milliseconds
   * @see Milestone#getMilestoneDuration
   */
  long getDuration();

  /**
   * Retrieves the milestone duration in milliseconds minus the
   * calculated missed duration if the milestone is missed.
   * @return milestone duration in milliseconds minus the
   * calculated missed duration
   */
  long getBusinessDuration();


  /**
   * Retrieves the suspended duration in milliseconds
   * @return duration in milliseconds
   */
  long getSuspendDuration();
  /**
   * Retrieves the missed duration in milliseconds
   * @return duration in milliseconds
   * @see Milestone#getMilestoneMissedDuration
   */
  long getMissedDuration();
}
