/*
 * Turns objects into JSON text with one Jackson ObjectMapper shared through a lazily created
 * single instance.
 */
package com.elvomex.l30band.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * 对象转JSON（Jackson）。
 */
public class JacksonUtils {

	private static JacksonUtils instance;

	private ObjectMapper mapper = new ObjectMapper();

	/**
	 * synchronized stops two threads from each creating an instance on first use.
	 */
	public static synchronized JacksonUtils shareJacksonUtils() {
		if (instance == null) {
			instance = new JacksonUtils();
		}
		return instance;
	}

	/**
	 * @return JSON文本，失败返回null
	 */
	public String parseObj2Json(Object obj) {
		try {
			return mapper.writeValueAsString(obj);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
