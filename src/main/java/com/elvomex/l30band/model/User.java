/*
 * Holds the signed-in user's account, profile, band and session values as strings, each behind its
 * own getter and setter. The class only stores values and does no parsing or checking. Codes like
 * gendar and height_unit must be interpreted by the caller.
 */
package com.elvomex.l30band.model;

/**
 * The signed-in user. gendar is "0"/"1", height_unit "0" km or "1" mile, birthday the date part of
 * the server's birthDate.
 */
public class User {
	/** Avatar address on the server (login field imgUrl). */
	public String imageUrl;

	/**
	 * Kept apart from userId, and the class does not link the two identifiers.
	 */
	private String id;
	private String userId;
	private String name;
	private String passWord;
	private String email;
	/**
	 * The spelling stands as is. Accessor names follow it, as getGendar does.
	 */
	private String gendar;
	private String height;
	/**
	 * "0" for km and "1" for mile. Any other value is stored unchanged.
	 */
	private String height_unit;
	private String birthday;
	private String weight;
	private String weight_unit;
	private String device_type;
	private String device_mac;
	/**
	 * Stored as text in whatever format the caller supplies. Nothing here parses it.
	 */
	private String last_syn_time;
	private String access_token;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getGendar() {
		return gendar;
	}

	public void setGendar(String gendar) {
		this.gendar = gendar;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getHeight_unit() {
		return height_unit;
	}

	public void setHeight_unit(String height_unit) {
		this.height_unit = height_unit;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getWeight_unit() {
		return weight_unit;
	}

	public void setWeight_unit(String weight_unit) {
		this.weight_unit = weight_unit;
	}

	public String getDevice_type() {
		return device_type;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}

	public String getDevice_mac() {
		return device_mac;
	}

	public void setDevice_mac(String device_mac) {
		this.device_mac = device_mac;
	}

	public String getLast_syn_time() {
		return last_syn_time;
	}

	public void setLast_syn_time(String last_syn_time) {
		this.last_syn_time = last_syn_time;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
}
