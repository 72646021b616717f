package com.teltetra.common.utils;

import com.elvomex.l30band.utils.GeneralUtils;

public class StringUtil {

	/**
	 * Same test as {@link GeneralUtils#isNull(String)}: null, blank or the text "null".
	 */
	public static boolean isNull(String str) {
		return GeneralUtils.isNull(str);
	}
}
