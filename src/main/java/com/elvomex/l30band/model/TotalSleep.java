/*
 * Stores one night's sleep summary as strings, along with the list of status changes that make it
 * up. The duration fields are stored as given. Nothing here derives them from the details.
 */
package com.elvomex.l30band.model;

import java.util.ArrayList;

/**
 * One night's sleep record. startTime and endTime are epoch milliseconds, days is yyyyMMdd, durations
 * are minutes.
 */
public class TotalSleep {
	/**
	 * A 13-digit millisecond value is beyond int range, so it must be parsed as a long.
	 */
	private String startTime;
	private String endTime;
	/**
	 * The total and the per-state durations are independent strings. The class does not check that
	 * they add up.
	 */
	private String totalDuration;
	private String sleepDuration;
	private String awakeDuration;
	private String lightDuration;
	private String deepDuration;
	private String awakeCount;
	private String days;
	private String quality;
	private String weeks;
	private String months;
	/**
	 * Starts as an empty list, so getDetails on a fresh object never returns null. setDetails
	 * replaces the list itself and accepts null.
	 */
	private ArrayList<Details> details = new ArrayList<Details>();

	/**
	 * One status change: startTime in epoch milliseconds (13 digits), status "0".."3", "16" fell asleep,
	 * "17" woke.
	 */
	public static class Details {
		/**
		 * The fields are public, with no accessors, and are read and written directly.
		 */
		public String id;
		public String sleepRecordId;
		public String startTime;
		public String status;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getTotalDuration() {
		return totalDuration;
	}

	public void setTotalDuration(String totalDuration) {
		this.totalDuration = totalDuration;
	}

	public String getSleepDuration() {
		return sleepDuration;
	}

	public void setSleepDuration(String sleepDuration) {
		this.sleepDuration = sleepDuration;
	}

	public String getAwakeDuration() {
		return awakeDuration;
	}

	public void setAwakeDuration(String awakeDuration) {
		this.awakeDuration = awakeDuration;
	}

	public String getLightDuration() {
		return lightDuration;
	}

	public void setLightDuration(String lightDuration) {
		this.lightDuration = lightDuration;
	}

	public String getDeepDuration() {
		return deepDuration;
	}

	public void setDeepDuration(String deepDuration) {
		this.deepDuration = deepDuration;
	}

	public String getAwakeCount() {
		return awakeCount;
	}

	public void setAwakeCount(String awakeCount) {
		this.awakeCount = awakeCount;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public void setQuality(String quality) {
		this.quality = quality;
	}

	public void setWeeks(String weeks) {
		this.weeks = weeks;
	}

	public void setMonths(String months) {
		this.months = months;
	}

	/**
	 * Returns the object's own list, so adding or removing entries through it changes this record.
	 */
	public ArrayList<Details> getDetails() {
		return details;
	}

	public void setDetails(ArrayList<Details> details) {
		this.details = details;
	}
}
