package com.elvomex.l30band.model;

/**
 * A stored record: data is the record's JSON, time its key.
 */
public class Databean {
	private String user_id;
	/**
	 * The record's key, kept as text.
	 */
	private String time;
	private String data;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
