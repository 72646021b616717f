package com.elvomex.l30band.model;

import java.util.ArrayList;

/**
 * The sleep statuses of one day (date yyyyMMdd) for the sleep charts.
 */
public class SleepStatus {
	private String date;
	private String startSleepTime;
	private String endSleepTime;
	/**
	 * Created here and has no setter, so it is never null; callers add statuses to the list
	 * getList returns.
	 */
	private ArrayList<Status> list = new ArrayList<Status>();

	/** One status from startTime (epoch milliseconds), lasting length minutes. */
	public static class Status {
		public String status;
		public String startTime;
		public int length;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStartSleepTime() {
		return startSleepTime;
	}

	public void setStartSleepTime(String startSleepTime) {
		this.startSleepTime = startSleepTime;
	}

	public String getEndSleepTime() {
		return endSleepTime;
	}

	public void setEndSleepTime(String endSleepTime) {
		this.endSleepTime = endSleepTime;
	}

	public ArrayList<Status> getList() {
		return list;
	}

	/**
	 * Whether the list already holds an entry for this date.
	 */
	public boolean isHave(ArrayList<SleepStatus> statusList) {
		for (SleepStatus ss : statusList) {
			if (ss.getDate() != null && ss.getDate().equals(date)) {
				return true;
			}
		}
		return false;
	}
}
