package com.elvomex.l30band.model;

import java.io.Serializable;

/**
 * A reminder on the band: type "1".."5" or "128", time "HH:mm", week the repeat mask ("0" + 7 days),
 * state "1" on or "0" off.
 */
public class Reminder implements Serializable, Cloneable {
	/**
	 * Keep at 1 while the fields stay compatible; changing it makes earlier serialized reminders
	 * fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String type;
	private String note;
	private String time;
	/**
	 * Eight characters: a leading "0", then one flag per day.
	 */
	private String week;
	private String state;
	/** Marked for deletion in the list's edit mode. */
	public boolean isDelet;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen: this class implements Cloneable.
			throw new AssertionError(e);
		}
	}
}
