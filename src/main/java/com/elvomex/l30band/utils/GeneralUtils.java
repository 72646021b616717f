package com.elvomex.l30band.utils;

public class GeneralUtils {

/**
 * whether or not the target is null.
 *
 * @param target The object which needs be judge.
 *
 * @return true means target is null.
 */
public static boolean isNull(String target) {
	// Blank, whitespace-only and the literal text "null" are all treated as null.
	return target == null || target.trim().equals("") || target.equals("null");
}

/**
 * Verify the email address is correct
 *
 *
 * @param acc
 *
 * @return 判断正确true,否则false
 */
public static boolean isEmail(String acc) {
	// Only a rough shape check: one '@', a local part, and a dotted domain of at least 3 chars
	// with no empty label and no trailing dot.
	if (acc == null || acc.length() < 5 || !acc.contains("@"))
		return false;
	String[] sAcc = acc.split("@");
	if (sAcc.length != 2 || sAcc[0].length() <= 0 || sAcc[1].length() < 3
			|| !sAcc[1].contains(".")
			|| sAcc[1].substring(sAcc[1].length() - 1).equals("."))
		return false;
	// Catches empty labels such as "a@b..c" or "a@.bc".
	String[] sDomain = sAcc[1].split("\\.");
	for (String s : sDomain) {
		if (s.length() <= 0) {
			System.err.println(s);
			return false;
		}
	}
	return true;
}
}
