/*
 * Holds the server endpoint strings used by the exchange classes. Most are built by appending a
 * path to BASE_URL; because they are compile-time constants, classes that use them get the values
 * copied in at compile time and must be recompiled after a change.
 */
package com.elvomex.l30band.exchange;

public class Common {

    /**
     * Ends in a slash, so every suffix below starts without one.
     */
    public static final String BASE_URL = "http://api-server3.example/";

    public static final String TARGET_URL = BASE_URL + "api/sleep/target";

    /**
     * Holds two %s slots filled by String.format in order, device type first, then version.
     */
    public static final String URL_FIRMWARE_UPDATE = BASE_URL + "common/api/check_version?" +
            "deviceType=%s&version=%s";
    public static final String FIRMWARE_URL = BASE_URL + "common/api/get_firmware_info";

    public static final String ACCESS_TOKEN = BASE_URL + "appscomm/api/token/";

    /**
     * Endpoints ending in "?" expect the caller to append the query string; those ending in "/"
     * expect a path segment.
     */
    public static final String GET_SLEEP_DATA = BASE_URL + "appscomm/api/sleep/total?";

    public static final String GET_USER_TARGET = BASE_URL + "appscomm/api/sport-info/target/";

    public static final String SET_ALL_TARGET = BASE_URL + "appscomm/api/sport-info/target/set/";

    public static final String REGISTER_URL = BASE_URL + "sport/api/reg_for_france?";

    /**
     * Uses its own host and port rather than BASE_URL, so changing BASE_URL does not move this
     * endpoint.
     */
    public static final String UP_LOAD_MOVEMENT_DETAILS = "http://api-server2.example:8001/comm/api/sportdataupload?";

    public static final String UP_DOWN_MOVEMENT_DETATLS = BASE_URL + "sport/api/get_sport_total?";

    public static final String LOGIN_URL = BASE_URL + "sport/api/login?";

    public static final String SET_USER_INFO_URL = BASE_URL + "sport/api/set_user_info?";

    public static final String GET_USERINFO = BASE_URL + "sport/api/get_user_info";

    public static final String MODIFY_PASSWORD_URL = BASE_URL + "sport/api/modify_password?";

    public static final String FORGET_PASSWD_URL = BASE_URL + "sport/api/forgot_passwd?";

    public static final String ADD_REMIND_INFO_URL = BASE_URL + "sport/api/add_remind_info?";

    public static final String QUERY_REMIND = BASE_URL + "sport/api/get_remind_info?";

    public static final String DELETE_REMIND_INFO_URL = BASE_URL + "sport/api/delete_remind_info?";

    public static final String MODIFY_REMIND_STATUS_URL = BASE_URL + "sport/api/modify_remind_status?";

    public static final String RESET_DEVICE = BASE_URL + "sport/api/reset_device?";

    public static final String GET_DEVICE = BASE_URL + "sport/api/get_devices?";

    public static final String DEVICE_BIND = BASE_URL + "sport/api/device_bind?";

    public static final String DEVICE_UNBIND = BASE_URL + "sport/api/device_unbind?";

    public static final String SET_ADVANCED_SETTINGS = BASE_URL + "api/sport/set_advanced_setting?";

    public static final String SLEEP_RECORD_UPLOAD = BASE_URL + "appscomm/api/sleep/record/upload?";

    public static final String SLEEP_RECORD = BASE_URL + "appscomm/api/sleep/record?";

    /**
     * 用户头像
     */
    public final static String URL_USER_HEADER = BASE_URL + "sport/api/set_upload_img_ex";

    public final static String URL_USER_HEADER_GET = BASE_URL + "sportimg/user/";

    public final static String URL_GET_BINDERDEVICE = BASE_URL + "sport/api/get_binddevices";

    public static final long TIME_ZONE = 28800;

}
