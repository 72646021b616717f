/*
 * Holds one user's profile as plain strings for upload to the server. Each field has one getter
 * and setter pair, with no checks or conversions. A caller fills the fields through the setters,
 * then hands the whole object over to become the JSON text. Numbers such as height and weight
 * travel as text, with their units in separate fields.
 */
package com.elvomex.l30band.model;

/**
 * Profile sent to the server as JSON ("userInfo=" + json); the property names are the server's.
 */
public class LoginBean {
	private String userId;
	private String userName;
	private String birthDay;
	private String gender;
	/**
	 * The value and its unit, in heightUnit, are separate strings, and nothing here checks that
	 * they agree.
	 */
	private String height;
	private String heightUnit;
	private String weight;
	private String weightUnit;
	private String nickName;
	/**
	 * The spelling is one of the server's property names, so correcting it would change what the
	 * server receives.
	 */
	private String telphone;
	private String email;
	private String imgUrl;
	/**
	 * The field is all uppercase, and its accessors are getQQ and setQQ. Renaming the field means
	 * renaming this pair as well.
	 */
	private String QQ;
	private String weibo;
	private String city;
	private String countryCode;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getHeightUnit() {
		return heightUnit;
	}

	public void setHeightUnit(String heightUnit) {
		this.heightUnit = heightUnit;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getWeightUnit() {
		return weightUnit;
	}

	public void setWeightUnit(String weightUnit) {
		this.weightUnit = weightUnit;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getQQ() {
		return QQ;
	}

	public void setQQ(String QQ) {
		this.QQ = QQ;
	}

	public String getWeibo() {
		return weibo;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
