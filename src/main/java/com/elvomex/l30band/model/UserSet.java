/*
 * Plain mutable holder for eleven integer settings of the band and app, each with a getter and
 * setter that store the value unchanged. No field has an initializer, so every setting reads as 0
 * until it is set, and no setter checks ranges or codes.
 */
package com.elvomex.l30band.model;

public class UserSet {
	private int anti_lost;// 防丢器打开状态
	private int sms;// 短信提醒
	private int missed_call;// 未接来电提醒
	/**
	 * Brightness, like the other fields, is an int with no bounds applied here, so any coding the
	 * device expects must be enforced by the caller.
	 */
	private int brightness;// 表盘亮度
	private int ring_mode;// 提醒震动方式
	private int date_format;// 日期格式
	private int time_format;// 时间格式
	private int country;// 国家
	private int language;// 语言
	/**
	 * The unit and format fields hold codes whose meaning this class does not define; only the
	 * integer value is stored.
	 */
	private int length_units;// 长度单位
	private int weight_units;// 重量单位

	public int getAnti_lost() {
		return anti_lost;
	}

	public void setAnti_lost(int anti_lost) {
		this.anti_lost = anti_lost;
	}

	public int getSms() {
		return sms;
	}

	public void setSms(int sms) {
		this.sms = sms;
	}

	public int getMissed_call() {
		return missed_call;
	}

	public void setMissed_call(int missed_call) {
		this.missed_call = missed_call;
	}

	public int getBrightness() {
		return brightness;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public int getRing_mode() {
		return ring_mode;
	}

	public void setRing_mode(int ring_mode) {
		this.ring_mode = ring_mode;
	}

	public int getDate_format() {
		return date_format;
	}

	public void setDate_format(int date_format) {
		this.date_format = date_format;
	}

	public int getTime_format() {
		return time_format;
	}

	public void setTime_format(int time_format) {
		this.time_format = time_format;
	}

	public int getCountry() {
		return country;
	}

	public void setCountry(int country) {
		this.country = country;
	}

	public int getLanguage() {
		return language;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	public int getLength_units() {
		return length_units;
	}

	public void setLength_units(int length_units) {
		this.length_units = length_units;
	}

	public int getWeight_units() {
		return weight_units;
	}

	public void setWeight_units(int weight_units) {
		this.weight_units = weight_units;
	}
}
