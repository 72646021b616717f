/*
 * Turns the JSON text held in an ExchangeBean's callback content into parsed results, stores them
 * back on that same bean with setParseBeanClass, and returns the bean. Every reply is read as an
 * object with result and message strings, and most methods also read a data member whose shape
 * differs per call. Single-record replies become one HashMap of strings. List replies become a
 * two-slot Object array with that map at index 0 and a list of model objects, or a Target, at
 * index 1. Most methods catch JSONException and still store what was parsed before the failure,
 * while access_token, upLoadData and queryTarget let it propagate.
 */
package com.elvomex.l30band.josn.parser;

import android.util.Log;

import com.teltetra.common.exchange.ExchangeBean;
import com.elvomex.l30band.model.MovementDetails;
import com.elvomex.l30band.model.Reminder;
import com.elvomex.l30band.model.Target;
import com.elvomex.l30band.model.TotalSleep;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields, so each call works only on the bean it is given.
 */
public class MoreJsonPase {
	/**
	 * Copies result, message and the id and userId of the data object into the map. On any
	 * JSONException, result becomes "-1" and message a fixed failure text, overwriting values
	 * already read. For example, a reply with result "0" but no data object still ends with result
	 * "-1". If userId is the member that fails, id may already be in the map.
	 */
	public static ExchangeBean getRegisterData(ExchangeBean callBackContent) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject josn = new JSONObject(
					callBackContent.getCallBackContent());
			map.put("result", josn.getString("result"));
			map.put("message", josn.getString("message"));
			JSONObject josnArray = josn.getJSONObject("data");
			if (josnArray!=null) {
				for (int i = 0; i < josnArray.length(); i++) {
					map.put("id", josnArray.getString("id"));
					map.put("userId", josnArray.getString("userId"));
				}
			}
		} catch (JSONException e) {
			map.put("result", "-1");
			map.put("message", "注册失败");
			e.printStackTrace();
		}
		callBackContent.setParseBeanClass(map);
		return callBackContent;
	}

	/**
	 * Stores result and message. Only when result is the string "0" and data is an object does it
	 * copy the user's profile fields. A missing profile field throws and leaves the map with
	 * result, message and the fields read before it: a reply lacking mail keeps id through isBind
	 * only.
	 */
	public static ExchangeBean loginData(ExchangeBean callBackContent) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(
					callBackContent.getCallBackContent());
			// A failure reply may carry no object in "data", which then reads as null.
			JSONObject jsonArray = json.optJSONObject("data");
			map.put("result", json.getString("result"));
			map.put("message", json.getString("message"));
			// optString would give an empty string for an absent result, but getString above has
			// already thrown in that case, so this test only sees a present value.
			if (json.optString("result").equals("0")) {
				if (jsonArray!=null) {
					map.put("id", jsonArray.getString("id"));
					map.put("userId", jsonArray.getString("userId"));
					map.put("areaId", jsonArray.getString("areaId"));
					map.put("birthDate", jsonArray.getString("birthDate"));
					map.put("cityId", jsonArray.getString("cityId"));
					map.put("gender", jsonArray.getString("gender"));
					map.put("height", jsonArray.getString("height"));
					map.put("isActive", jsonArray.getString("isActive"));
					map.put("isBind", jsonArray.getString("isBind"));
					map.put("mail", jsonArray.getString("mail"));
					map.put("telphone", jsonArray.getString("telphone"));
					map.put("userId", jsonArray.getString("userId"));
					map.put("nickName", jsonArray.getString("nickName"));
					map.put("weight", jsonArray.getString("weight"));
					map.put("registerTime",
							jsonArray.getString("registerTime"));
					map.put("provinceId", jsonArray.getString("provinceId"));
					map.put("sleepTarget", jsonArray.getString("sleepTarget"));
					map.put("watchId", jsonArray.getString("watchId"));
					// The reply's heightUnit value is stored under the key lengthUnit, so readers
					// of the map must look it up by that name.
					map.put("lengthUnit", jsonArray.getString("heightUnit"));
					map.put("weightUnit", jsonArray.getString("weightUnit"));
					map.put("imgUrl", jsonArray.getString("imgUrl"));

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBackContent.setParseBeanClass(map);
		return callBackContent;

	}
	
    /**
     * Here data is read as plain text, not as an object, and stored under access_token; getString
     * also turns a numeric data into its text. Any JSONException reaches the caller before
     * setParseBeanClass is called.
     */
    public static ExchangeBean access_token(ExchangeBean exchangeBean) throws JSONException {
        HashMap<String, String> map = new HashMap<String, String>();
        JSONObject json=new JSONObject(exchangeBean.getCallBackContent());
        map.put("result",json.getString("result"));
        map.put("message",json.getString("message"));
        map.put("access_token",json.getString("data"));
        exchangeBean.setParseBeanClass(map);
        return exchangeBean;
    }
	
	/**
	 * Keeps only result and message. data is read but nothing from it is stored, and a failure
	 * there still leaves both values in the map.
	 */
	public static ExchangeBean forgetPasswdData(ExchangeBean callBackContent) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject josn = new JSONObject(
					callBackContent.getCallBackContent());
			map.put("result", josn.getString("result"));
			map.put("message", josn.getString("message"));
			josn.getJSONObject("data");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBackContent.setParseBeanClass(map);
		return callBackContent;
	}
	
	/**
	 * Stores result and message, then the new reminder's id when result is "0". data must be an
	 * object even on failure replies; otherwise the JSONException skips the id, but result and
	 * message stay in the map.
	 */
	public static ExchangeBean addRemindInfoData(ExchangeBean callBackContent) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject josn = new JSONObject(
					callBackContent.getCallBackContent());
			map.put("result", josn.getString("result"));
			map.put("message", josn.getString("message"));
			JSONObject josnArray = josn.getJSONObject("data");
			if(josn.getString("result").equals("0")){
				map.put("id",josnArray.getString("id"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBackContent.setParseBeanClass(map);
		return callBackContent;
	}
	
	/**
	 * Gives the same result-and-message map as forgetPasswdData. However, any JSONException
	 * propagates, including one from a data that is missing or not an object, and
	 * setParseBeanClass is then never called.
	 */
	public static ExchangeBean upLoadData(ExchangeBean callBackContent) throws JSONException {
		HashMap<String, String> map = new HashMap<String, String>();
		JSONObject josn = new JSONObject(
				callBackContent.getCallBackContent());
		map.put("result", josn.getString("result"));
		map.put("message", josn.getString("message"));
		josn.getJSONObject("data");
		callBackContent.setParseBeanClass(map);
		return callBackContent;
	}

	/**
	 * Builds a MovementDetails for each element of the data array, copying its members as strings,
	 * and stores {map, list} on the bean. The list slot is filled only after every element parses,
	 * so one bad element leaves index 1 null while index 0 still holds result and message.
	 */
	public static ExchangeBean upDownData(ExchangeBean callBackContent) {
		Object[] objectArr = new Object[2];
		HashMap<String, String> map = new HashMap<String, String>();
		ArrayList<MovementDetails> mlist = new ArrayList<MovementDetails>();
		try {
			JSONObject josn = new JSONObject(
					callBackContent.getCallBackContent());
			map.put("result", josn.getString("result"));
			map.put("message", josn.getString("message"));
			JSONArray josnArray = josn.getJSONArray("data");
			for (int i = 0; i < josnArray.length(); i++) {
				// The cast expects each array element to be an object; any other element type
				// throws ClassCastException, which is not a JSONException and so is not caught
				// below.
				JSONObject object1 = (JSONObject) josnArray.get(i);
				MovementDetails m = new MovementDetails();
				m.setDist(object1.getString("dist"));
				m.setSteps(object1.getString("steps"));
				m.setCal(object1.getString("cal"));
				// JSON keys and setter names differ here: totaltime, days and months feed
				// setTotalTime, setDay and setMonth.
				m.setTotalTime(object1.getString("totaltime"));
				m.setDay(object1.getString("days"));
				m.setHours(object1.getString("hours"));
				m.setWeeks(object1.getString("weeks"));
				m.setMonth(object1.getString("months"));
				mlist.add(m);
			}
			objectArr[1] = mlist;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		objectArr[0] = map;
		callBackContent.setParseBeanClass(objectArr);
		return callBackContent;
	}
	/**
	 * Gives the same {map, list} result as upDownData, with one TotalSleep per data element
	 * holding quality, the durations, the awake count and the days, weeks and months values.
	 */
	public static ExchangeBean upDownSleepData(ExchangeBean callBackContent) {
		Object[] objectArr = new Object[2];
		HashMap<String, String> map = new HashMap<String, String>();
		ArrayList<TotalSleep> mlist = new ArrayList<TotalSleep>();
		try {
			JSONObject josn = new JSONObject(
					callBackContent.getCallBackContent());
			map.put("result", josn.getString("result"));
			map.put("message", josn.getString("message"));
			JSONArray josnArray = josn.getJSONArray("data");
			for (int i = 0; i < josnArray.length(); i++) {
				TotalSleep ts = new TotalSleep();
				JSONObject object1 = (JSONObject) josnArray.get(i);
				object1.getString("personId");
				object1.getString("deviceType");
				ts.setQuality(object1.getString("quality"));
				ts.setSleepDuration(object1.getString("sleepDuration"));
				ts.setAwakeDuration(object1.getString("awakeDuration"));
				ts.setLightDuration(object1.getString("lightDuration"));
				ts.setDeepDuration(object1.getString("deepDuration"));
				ts.setTotalDuration(object1.getString("totalDuration"));
				ts.setAwakeCount(object1.getString("awakeCount"));
				ts.setDays(object1.getString("days"));
				ts.setWeeks(object1.getString("weeks"));
				ts.setMonths(object1.getString("months"));
				mlist.add(ts);
			}
			objectArr[1] = mlist;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		objectArr[0] = map;
		callBackContent.setParseBeanClass(objectArr);
		return callBackContent;
	}
	
/**
 * Parses sleep records that carry start and end times plus a nested details array. Each detail
 * becomes a TotalSleep.Details filled through its public fields and attached to its record. As in
 * upDownData, index 1 stays null if any record or detail fails to parse.
 */
public static ExchangeBean sleepRecord(ExchangeBean exchangeBean) {
		
		Object[] objectArr = new Object[2];
		HashMap<String, String> map=new HashMap<String, String>();
		ArrayList<TotalSleep> tslist=new ArrayList<TotalSleep>();
		
		try {
			JSONObject josn = new JSONObject(exchangeBean.getCallBackContent());
			map.put("result", josn.getString("result"));
			map.put("message", josn.getString("message"));
			JSONArray josnArray=josn.getJSONArray("data");
			for (int i = 0; i < josnArray.length(); i++) {
				TotalSleep ts=new TotalSleep();
				JSONObject object1 = (JSONObject) josnArray.get(i);
				object1.getString("id");
				object1.getString("personId");
				object1.getString("deviceType");
				// Parsing to long and back normalizes the text, so "0015" becomes "15". A value
				// that is not a whole number throws NumberFormatException, which the JSONException
				// handler below does not catch.
				ts.setStartTime(Long.parseLong(object1.getString("startTime"))+"");
				ts.setEndTime(Long.parseLong(object1.getString("endTime"))+"");
				ts.setQuality(object1.getString("quality"));
				ts.setSleepDuration(object1.getString("sleepDuration"));
				ts.setAwakeDuration(object1.getString("awakeDuration"));
				ts.setLightDuration(object1.getString("lightDuration"));
				ts.setDeepDuration(object1.getString("deepDuration"));
				ts.setTotalDuration(object1.getString("totalDuration"));
			// Every record must have a details array; a record without it throws and ends parsing
			// of the whole list.
			JSONArray josnArray1=object1.getJSONArray("details");
				ArrayList<TotalSleep.Details> dlist=new ArrayList<TotalSleep.Details>();
				for (int j=0;j<josnArray1.length();j++) {
					JSONObject object2 = (JSONObject) josnArray1.get(j);
					
			    TotalSleep.Details d=new TotalSleep.Details();
			    d.id=object2.getString("id");
			    d.sleepRecordId=object2.getString("sleepRecordId");
			    d.startTime=object2.getString("startTime");
			    d.status=object2.getString("status");
					dlist.add(d);
				}
				ts.setDetails(dlist);
				tslist.add(ts);
			}
			objectArr[1] = tslist;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		objectArr[0] = map;
		exchangeBean.setParseBeanClass(objectArr);
		return exchangeBean;

	}

	/**
	 * Chooses which data fields to copy by result: "0" copies the binding details, "7782" copies
	 * telphone, mail and nickName, and any other result keeps just result and message. data must
	 * be an object for every result, because it is read before the branch.
	 */
	public static ExchangeBean deviceBind(ExchangeBean callBackContent) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject josn = new JSONObject(
					callBackContent.getCallBackContent());
			map.put("result", josn.getString("result"));
			map.put("message", josn.getString("message"));
			JSONObject josnArray = josn.getJSONObject("data");
			if (josn.getString("result").equals("0")) {
				if (josnArray!=null) {
					map.put("userId", josnArray.getString("userId"));
					map.put("watchId", josnArray.getString("watchId"));
					map.put("watchSim", josnArray.getString("watchSim"));
					map.put("bindTime", josnArray.getString("bindTime"));
					map.put("watchType", josnArray.getString("watchType"));
					map.put("active", josnArray.getString("active"));	
				}
			}else if(josn.getString("result").equals("7782")){
				map.put("telphone", josnArray.getString("telphone"));
				map.put("mail", josnArray.getString("mail"));
				map.put("nickName", josnArray.getString("nickName"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBackContent.setParseBeanClass(map);
		return callBackContent;
	}

	/**
	 * Stores data as text under the key data, whatever its JSON type; getString turns a number or
	 * boolean into its string form.
	 */
	public static ExchangeBean searchDeviceBind(ExchangeBean callBackContent) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject josn = new JSONObject(
					callBackContent.getCallBackContent());
			map.put("result", josn.getString("result"));
			map.put("message", josn.getString("message"));
			map.put("data", josn.getString("data"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBackContent.setParseBeanClass(map);
		return callBackContent;
	}
	
	/**
	 * Keeps only result and message, like editReminder and forgetPasswdData.
	 */
	public static ExchangeBean unBind(ExchangeBean callBackContent) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject josn = new JSONObject(
					callBackContent.getCallBackContent());
			map.put("result", josn.getString("result"));
			map.put("message", josn.getString("message"));
			josn.getJSONObject("data");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBackContent.setParseBeanClass(map);
		return callBackContent;
	}
	
	/**
	 * Maps each data element to a Reminder, using detail as its note and status as its state, and
	 * stores {map, list}. As with the other list parsers, a failure leaves index 1 null.
	 */
	public static ExchangeBean getReminder(ExchangeBean callBackContent) {
		Object[] objectArr = new Object[2];
		HashMap<String, String> map = new HashMap<String, String>();
		ArrayList<Reminder> mlist=new ArrayList<Reminder>();
		try {
			JSONObject josn = new JSONObject(
					callBackContent.getCallBackContent());
			map.put("result", josn.getString("result"));
			map.put("message", josn.getString("message"));
			JSONArray josnArray = josn.getJSONArray("data");
			for(int i=0;i<josnArray.length();i++){
				JSONObject object2 = (JSONObject) josnArray.get(i);
				Reminder m=new Reminder();
				m.setId(object2.getString("id"));
				m.setNote(object2.getString("detail"));
				m.setState(object2.getString("status"));
				m.setTime(object2.getString("time"));
				m.setType(object2.getString("type"));
			
				// The repeat value gets a leading "0" before it is stored as the week, so repeat
				// "1010100" gives "01010100".
				m.setWeek("0" + object2.getString("repeat"));
				mlist.add(m);
			}
			objectArr[1] = mlist;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		objectArr[0] = map;
		callBackContent.setParseBeanClass(objectArr);
		return callBackContent;
	}
	
	public static ExchangeBean editReminder(ExchangeBean callBackContent) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject josn = new JSONObject(
					callBackContent.getCallBackContent());
			map.put("result", josn.getString("result"));
			map.put("message", josn.getString("message"));
			josn.getJSONObject("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callBackContent.setParseBeanClass(map);
		return callBackContent;
	}
	/**
	 * Collects goal settings into one Target at index 1, where each data element names a goal in
	 * property and gives its amount in value. The Target is created only for a non-empty array, so
	 * an empty data leaves index 1 null. Elements with other property names are skipped, and a
	 * repeated property keeps its last value. Any JSONException propagates before the bean is set.
	 */
	public static ExchangeBean queryTarget(ExchangeBean exchangeBean) throws JSONException{
		
		Object[] objectArr = new Object[2];
		HashMap<String, String> map = new HashMap<String, String>();
		
			JSONObject josn= new JSONObject(exchangeBean.getCallBackContent());
			map.put("result", josn.getString("result"));
			map.put("message", josn.getString("message"));
			JSONArray josnArray = josn.getJSONArray("data");
			Target t=null;
			if(josnArray.length()>0){
				t=new Target();
				}
			for(int i=0;i<josnArray.length();i++){
				JSONObject object2 = (JSONObject) josnArray.get(i);
				
				// Every element must carry personId, since getString throws without it; its value
				// is only written to the error log under an empty tag.
				Log.e("", "\tpersonId=="+object2.getString("personId"));
				if(object2.getString("property").equals("steps_target")){
					t.setStep_target(object2.getString("value"));
				}else if(object2.getString("property").equals("calories_target")){
					t.setCalories_target(object2.getString("value"));
				}else if(object2.getString("property").equals("sleep_target")){
					t.setSleep_target(object2.getString("value"));
				}else if(object2.getString("property").equals("distance_target")){
					t.setDistance_target(object2.getString("value"));
				}else if(object2.getString("property").equals("active_target")){
					// The active_target property fills the active-minutes goal.
					t.setActive_minutes_target(object2.getString("value"));
				}
			}
			
		objectArr[1] = t;
		objectArr[0] = map;
		exchangeBean.setParseBeanClass(objectArr);
		return exchangeBean;
	}
	
	/**
	 * Adds version from data only when result is "0". data must be an object regardless, since it
	 * is read before the result test.
	 */
	public static ExchangeBean queryFirmware(ExchangeBean exchangeBean){
		
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject josn = new JSONObject(exchangeBean.getCallBackContent());
			map.put("result",josn.getString("result") );
			map.put("message",josn.getString("message") );
			JSONObject josnArray = josn.getJSONObject("data");
			if (josn.getString("result").equals("0")) {
				if (josnArray!=null) {
					map.put("version", josnArray.getString("version"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		exchangeBean.setParseBeanClass(map);
		return exchangeBean;
	}

    /**
     * Reads only result and message and ignores data, so any reply with those two members parses,
     * whatever data holds.
     */
    public static ExchangeBean parsingJson(ExchangeBean exchangeBean) {
    	HashMap<String, String> map = new HashMap<String, String>();
    	try {
			JSONObject josn = new JSONObject(
					exchangeBean.getCallBackContent());
			map.put("result", josn.getString("result"));
			map.put("message", josn.getString("message"));	
			} catch (JSONException e) {
			e.printStackTrace();
		}
		exchangeBean.setParseBeanClass(map);
		return exchangeBean;
	}
}
