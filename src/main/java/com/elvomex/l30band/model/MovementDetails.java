/*
 * Carries one step record as strings, one accessor pair per field. Only steps, cal and dist have
 * defaults, all "0", so a record that was never filled still reads as a zero amount. Every other
 * field stays null until it is set.
 */
package com.elvomex.l30band.model;

/**
 * One step record from the band or the server. day is yyyyMMdd. A new one is an empty chart slot
 * (RecordUtils), so its amounts start at "0".
 */
public class MovementDetails {
	/**
	 * Amounts are text, so totals need parsing. A fresh object gives "0" here, not null, so
	 * parsing it does not fail.
	 */
	private String steps = "0";
	private String cal = "0";
	private String dist = "0";
	/**
	 * power and the time fields have no default, so callers must expect null until they are set.
	 */
	private String power;
	private String date;
	private String time;
	private String startTime;
	private String endTime;
	private String day;
	private String hours;
	private String totalTime;
	private String weeks;
	private String month;

	public String getSteps() {
		return steps;
	}

	public void setSteps(String steps) {
		this.steps = steps;
	}

	public String getCal() {
		return cal;
	}

	public void setCal(String cal) {
		this.cal = cal;
	}

	public String getDist() {
		return dist;
	}

	public void setDist(String dist) {
		this.dist = dist;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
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

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}

	public void setWeeks(String weeks) {
		this.weeks = weeks;
	}

	public void setMonth(String month) {
		this.month = month;
	}
}
