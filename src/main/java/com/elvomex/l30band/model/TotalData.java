/*
 * Holds one day's totals and targets as strings, with a getter and setter for each field and no
 * logic. Every field starts as null.
 */
package com.elvomex.l30band.model;

/**
 * Totals and targets of one day.
 */
public class TotalData {
	private String date;
	private String steps;
	private String calories;
	private String distance;
	private String power;
	/**
	 * A general target kept beside the per-metric targets below. The class does not relate them to
	 * each other.
	 */
	private String target;
	private String sleep_time;
	private String step_target;
	private String distance_target;
	/**
	 * Accessor names copy the field names, underscores and spelling included (getCaloriec_target).
	 * Renaming a field means renaming its accessor pair too.
	 */
	private String caloriec_target;
	/**
	 * Like every other field here, it is null until set, so callers must check before parsing it.
	 */
	private String sleep_target;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSteps() {
		return steps;
	}

	public void setSteps(String steps) {
		this.steps = steps;
	}

	public String getCalories() {
		return calories;
	}

	public void setCalories(String calories) {
		this.calories = calories;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getSleep_time() {
		return sleep_time;
	}

	public void setSleep_time(String sleep_time) {
		this.sleep_time = sleep_time;
	}

	public String getStep_target() {
		return step_target;
	}

	public void setStep_target(String step_target) {
		this.step_target = step_target;
	}

	public String getDistance_target() {
		return distance_target;
	}

	public void setDistance_target(String distance_target) {
		this.distance_target = distance_target;
	}

	public String getCaloriec_target() {
		return caloriec_target;
	}

	public void setCaloriec_target(String caloriec_target) {
		this.caloriec_target = caloriec_target;
	}

	public String getSleep_target() {
		return sleep_target;
	}

	public void setSleep_target(String sleep_target) {
		this.sleep_target = sleep_target;
	}
}
