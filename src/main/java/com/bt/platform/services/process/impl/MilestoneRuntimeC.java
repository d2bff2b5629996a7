/*
 * Keeps the live timing of one milestone (start and end dates plus business, suspend and missed
 * durations) and records whether it has changed. It is filled from a Milestone either by the
 * copying constructor or by update, which takes the start date on one kind of call and the
 * end-side values on the other. The isModified and isStartDateModified flags are package-private
 * and are raised only by update. Once set, nothing in this class clears them.
 */
package com.bt.platform.services.process.impl;

import com.bt.platform.domain.model.EntityC;
import com.bt.platform.services.process.Milestone;
import com.bt.platform.services.process.MilestoneRuntime;

import java.util.Calendar;

/**
 * Runtime data of a milestone.
 */
public class MilestoneRuntimeC extends EntityC implements MilestoneRuntime {

	private String name;
	private Calendar startDate;
	private Calendar endDate;
	/**
	 * Starts at -1. The getter returns it as is, so an unset value reads as -1, while an explicit
	 * null reads as 0.
	 */
	private Long businessDuration = -1L;
	/**
	 * The setter turns null into 0, which keeps this unboxable for the comparison in update.
	 */
	private Long suspendDuration = 0L;
	/**
	 * Has no default, and reads as 0 while null.
	 */
	private Long missedDuration;

	/**
	 * Raised when update replaces the start date or finds a different suspend duration.
	 */
	private boolean isModified;
	private boolean isStartDateModified;

	/**
	 * Default constructor
	 */
	public MilestoneRuntimeC() {
	}

	/**
	 * Construct an instance of MilestoneRuntimeC by copying data from a Milestone
	 * 
	 * @param milestone
	 *            milestone
	 */
	public MilestoneRuntimeC(Milestone milestone) {
		// Copies values only and leaves both flags false, so a fresh copy counts as unmodified.
		this.name = milestone.getName();
		this.startDate = milestone.getStartDate();
		this.endDate = milestone.getEndDate();
		this.suspendDuration = milestone.getSuspendDuration();
		this.businessDuration = milestone.getMilestoneDuration();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * {@inheritDoc}
	 */
	public Calendar getStartDate() {
		return startDate;
	}

	public void setStartDate(Calendar startDate) {
		this.startDate = startDate;
	}

	/**
	 * {@inheritDoc}
	 */
	public Calendar getEndDate() {
		return endDate;
	}

	public void setEndDate(Calendar endDate) {
		this.endDate = endDate;
	}

	/**
	 * {@inheritDoc}
	 */
	public long getBusinessDuration() {
		return (businessDuration != null) ? businessDuration.longValue() : 0L;
	}

	public void setBusinessDuration(Long businessDuration) {
		this.businessDuration = businessDuration;
	}

	/**
	 * {@inheritDoc}
	 */
	public long getSuspendDuration() {
		return (suspendDuration != null) ? suspendDuration.longValue() : 0L;
	}

	public void setSuspendDuration(Long suspendDuration) {
		this.suspendDuration = (suspendDuration != null) ? suspendDuration
				.longValue() : 0L;
	}

	/**
	 * {@inheritDoc}
	 */
	public long getDuration() {
		// Gives milliseconds and needs startDate to be set. An open milestone is measured up to
		// now, so one started 5000 ms ago gives 5000 and grows with each call. A closed one gives
		// the fixed end minus start.
		if (endDate == null) {
			return Calendar.getInstance().getTimeInMillis()
					- startDate.getTimeInMillis();
		} else {
			return endDate.getTimeInMillis() - startDate.getTimeInMillis();
		}
	}

	@Override
	public long getMissedDuration() {
		return (missedDuration != null) ? missedDuration.longValue() : 0L;
	}

	public void setMissedDuration(Long missedDuration) {
		this.missedDuration = missedDuration;
	}

	/**
	 * Update the runtime entity by copying data from a milestone - entity in which case the startTime is also updated, or
	 * otherwise, endTime
	 * 
	 * @param milestone
	 *            milestone
	 * @param updateStartTime
	 *            updateStartTime
	 */
	@SuppressWarnings("deprecation")
	public void update(Milestone milestone, boolean updateStartTime) {
		// A null milestone changes nothing.
		if (milestone != null) {
			// Takes only the start date and raises both flags, leaving the end-side values
			// untouched.
			if (updateStartTime) {
				startDate = milestone.getStartDate();
				isModified = true;
				isStartDateModified = true;
			} else {
				// End date, business duration and missed duration are always overwritten without
				// raising isModified. Only a changed suspend duration does: with 0 stored and 3000
				// reported, 3000 is stored and the flag is set, while a second 3000 leaves the
				// flag as it was.
				endDate = milestone.getEndDate();
				businessDuration = milestone.getMilestoneDuration();
				missedDuration = milestone.getMilestoneMissedDuration();
				if (milestone.getSuspendDuration() != suspendDuration
						.longValue()) {
					suspendDuration = milestone.getSuspendDuration();
					isModified = true;
				}
			}
		}
	}

	boolean isStartDateModified() {
		return isStartDateModified;
	}

	boolean isModified() {
		return isModified;
	}
}
