/*
 * Keeps one shared, lazily created set of daily goals (steps, distance, active minutes, calories
 * and sleep), held as strings with built-in defaults. Instance() builds the default object on
 * first use. setTarget swaps in another object that later Instance() calls return, and passing
 * null makes the next call build fresh defaults.
 */
package com.elvomex.l30band.model;

public class Target {
	private static Target target;

	/**targets*/
	private String step_target = "7000";
	/**
	 * Like the step goal above, every goal is a plain string, so setting one checks no number
	 * format or range.
	 */
	private String distance_target = "5";
	private String active_minutes_target = "60";
	private String calories_target = "350";
	private String sleep_target = "8";

	public static Target Instance() {
		if (target == null) {
			target = new Target();
		}
		return target;
	}
	
	public static void setTarget(Target target) {
		Target.target = target;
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

	public String getActive_minutes_target() {
		return active_minutes_target;
	}

	public void setActive_minutes_target(String active_minutes_target) {
		this.active_minutes_target = active_minutes_target;
	}

	public String getCalories_target() {
		return calories_target;
	}

	public void setCalories_target(String calories_target) {
		this.calories_target = calories_target;
	}

	public String getSleep_target() {
		return sleep_target;
	}

	public void setSleep_target(String sleep_target) {
		this.sleep_target = sleep_target;
	}
	
}
