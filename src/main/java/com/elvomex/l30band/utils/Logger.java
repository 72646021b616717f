/*
 * Forwards messages to android.util.Log at a chosen level. The two shorter msg overloads log at
 * the fixed level 2 (info), and the shortest also uses a fixed tag.
 */
package com.elvomex.l30band.utils;

import android.util.Log;

public class Logger {

private static int level = 2;

public final static int V = 0;
public final static int D = 1;
public final static int I = 2;
public final static int W = 3;
public final static int E = 4;

public static void msg(int levels, String tag, String msg) {

	// A level outside 0 to 4 matches no case, so nothing is logged.
	switch (levels) {
		case V:
			Log.v(tag, msg);
			break;
		case D:
			Log.d(tag, msg);
			break;
		case I:
			Log.i(tag, msg);
			break;
		case W:
			Log.w(tag, msg);
			break;
		case E:
			Log.e(tag, msg);
			break;

	}
}

public static void msg(String tag, String msg) {
	msg(level, tag, msg);
}

public static void msg(String msg) {
	msg("leyuan", msg);
}

/**
 * 判断当前是否为调试模式
 *
 * @return true:为调试模式 false:非调试模式
 */
public static boolean isDebugModel() {
	return (level >= 0 && level <= 4) ? true : false;
}

}
