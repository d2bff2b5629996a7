package com.bt.platform.services.process;

import com.bt.platform.utils.datetime.TimeInterval;

import java.util.Calendar;

/**
 * Clock that tracks how long a process spends against a target time. Durations are in
 * milliseconds, with suspended time excluded.
 */
public interface Milestone {

  /**
   * Retrieves the milestone event name
   * @return name of the milestone
   */
  String getName();

  /**
   * Retrieves the start date of this milestone. The start date is nullified
   * every time the startClock() function is called.
   * @return milestone start date
   */
  Calendar getStartDate();

  /**
   * Retrieves the clock stop date for this milestone. The end date is nullified
   * every time the startClock() function is called.
   * @return milestone stop date
   */
  Calendar getEndDate();

  /**
   * Total clock duration as a time interval.
   */
  TimeInterval getDuration();

  /**
   * Utility method to retrieve the clock duration for this milestone, minus
   * the missed duration (startTime - current time if the milestone is missed).
   * @return process execution duration in milliseconds.
   */
  long getMilestoneDuration();

  /**
   * Utility method to retrieve the clock missed duration from a milestone if
   * the milestone is ever missed. If the current clock duration is already
   * larger than the target time (timeout), meaning that the milestone has been
   * missed, the missed duration is calculated from the clock's start date.
   * @return milestone missed duration in milliseconds.
   */
  long getMilestoneMissedDuration();

  /**
   * Resets and starts milestone's clock. A possible clock timeout is also
   * set after which the clock would continue to run until it is stopped, as
   * normal.
   */
  void startClock();

  /**
   * Starts milestone's clock beginning at
   * the specified date. A possible clock timeout is also set after which
   * the clock would continue to run until it is stopped, as normal.
   */
  void startClock(Calendar startDate);

  /**
   * Resets and starts milestone's clock. Very much like
   * startClock() but it also specifies the event corresponding to the state
   * change being monitored. A possible clock timeout is also set after which
   * the clock would continue to run until it is stopped, as normal.
   */
  void startClock(String eventName);

  /**
   * Starts milestone's clock beginning at the specified date. Very much like
   * startClock(Calendar startDate) but it also specifies the event corresponding to
   * the state change being monitored. A possible clock timeout is also set after
   * which the clock would continue to run until it is stopped, as normal.
   */
  void startClock(String eventName, Calendar startDate);

  /**
   * Stops the milestone's clock
   */
  void stopClock();

  /**
   * Stops the milestone's clock.
   * If the current clock duration is already larger than the target time
   * (timeout), meaning that the milestone has been missed, the missed duration
   * is calculated from the clock's start date.
   * If the event parameter is not null then the event is checked against
   * the milestone event name, pushing the clock to more strict timeout
   * if the event matches the milestone event name as specified in init.
   */
  void stopClock(String eventName);

  /**
   * Restarts a process clock for a specific event target timeout
   */
  void restartClockForEvent(String eventName);

  /**
   * Restarts a process clock for a specific sub state target timeout
   */
  void restartClockForSubState(String stateName, String subState);

  /**
   * Suspends milestone's clock. The suspension time is not included in the
   * duration
   * calculation so the clock will start ticking again when the resume method
   * is called.
   */
  void suspendClock();

  /**
   * Suspends milestone's clock and stops the clock immediately after
   * the suspend duration as specified. Duration is in milliseconds and
   * values <= 0 implies no timeout
   * @param duration the suspended duration before the clock stops
   */
  void suspendClock(long duration);

  /**
   * Suspends milestone's clock and stops the clock immediately after
   * the suspend duration as specified. Duration is in milliseconds
   * and values <= 0 implies no timeout.
   * @param duration the suspended duration before the clock stops
   * @param missedDurationIncluded if true then any missed clock duration
   * is added to the current clock duration
   * @see #getMilestoneMissedDuration
   */
  void suspendClock(long duration, boolean missedDurationIncluded);

  /**
   * Resumes the clock with a given suspend duration
   * @param suspendStartTime the initial timestamp when the clock has been
   * supsended. This is required to calculate the exact duration the clock
   * as suspended.
   * @param suspendEndTime the timestap for the end of the suspended clock.
   * This is required to calculate the exact duration the clock is suspended
   * for.
   */
  void resumeClock(long suspendStartTime, long suspendEndTime);

  /**
   * Resumes the clock with a given suspend duration
   * @param suspendStartTime the initial timestamp when the clock has been
   * supsended. This is required to calculate the exact duration the clock
   * as suspended.
   * @param suspendEndTime the timestap for the end of the suspended clock.
   * This is required to calculate the exact duration the clock is suspended
   * for.
   * @param missedDurationIncluded if true then any missed clock duration
   * is added to the current clock duration.
   */
  void resumeClock(long suspendStartTime, long suspendEndTime,
                   boolean missedDurationIncluded);

  /**
   * Resumes the clock with a given suspend duration
   * @param suspendStartTime the initial timestamp when the clock has been
   * supsended. This is required to calculate the exact duration the clock
   * as suspended.
   * @param suspendEndTime the timestap for the end of the suspended clock.
   * This is required to calculate the exact duration the clock is suspended
   * for.
   * @param missedDurationIncluded if true then any missed clock duration
   * is added to the current clock duration.
   * @param fromReset if true then the clock is not reset when its resumed.
   */
  void resumeClock(long suspendStartTime, long suspendEndTime,
                   boolean missedDurationIncluded, boolean fromReset);

  /**
   * Are we currently suspended?
   */
  boolean isSuspended();

  /**
   * Retrieves the suspended duration
   * @return the duration interval
   */
  long getSuspendDuration();

  /**
   * Adds a specified suspend duration
   * @param duration the duration to be added in milliseconds
   */
  void addSuspendDuration(long duration);

  /**
   * Resets the milestone. Used to clear all settings.
   */
  void reset();
}
