/*
 * Static logging helpers: each level method sends a tagged message to Android's Log when IS_DEBUG
 * is set and, independently, when IS_SAVELOG is set, appends it to a file under a shared lock. The
 * file's path comes from getLogPath, which uses LOG_PATH or a default built from
 * FileUtils.getSDPATH().
 */
package com.teltetra.common.utils;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 功能：可以控制输出log debug是否开启
 *  在写项目程序时，通常会启动一大批DEBUG模式，而当项目发布时，又会禁用非常多的DEBUG语句。实现这个功能，可以使用这个打印类
 */
public class LogUtil {
	/**
	 * Shared monitor, so appends from concurrent threads don't interleave.
	 */
	private static byte[] lock = new byte[0];
	/** 是否打印调试log */
	public static boolean IS_DEBUG = true;
	/** 是否将LOG写入本地文件 */
	public static boolean IS_SAVELOG = false;
	/** 本地文件路径 */
	public static String LOG_PATH = null;

	/**
	 * 向本地磁盘写入log
	 * 
	 * @param log
	 */
	private static void writeLog(String log) {
		synchronized (lock) {
			try {
				File logFile = new File(getLogPath());
				if (!logFile.exists()) {
					// Creates the missing parent directory, then the file; if either creation
					// fails, the message is dropped silently.
					if (!logFile.getParentFile().exists()) {
						if (!FileUtils.createSDDir(logFile.getParentFile()
								.toString())) {
							return;
						}
					}
					if (!logFile.exists()) {
						if (!FileUtils.createSDFile(logFile.toString())) {
							return;
						}
					}
				}
				
				// Opened in append mode, so earlier entries are kept; each entry is "time tag msg"
				// plus a newline.
				FileOutputStream mFileOutputStream = new FileOutputStream(
						logFile, true);
				String time = DateUtils.getCurrentTimeString("yyyy-MM-dd HH:mm:ss SSS");
				mFileOutputStream.write((time+" "+log).getBytes());
				mFileOutputStream.write((int) '\n');
				mFileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void d(String tag, String msg) {
		if (IS_DEBUG) {
			Log.d(tag, msg);
		}
		// Checked separately from IS_DEBUG, so one message can go to both outputs or neither.
		if (IS_SAVELOG) {
			writeLog(tag + " " + msg);
		}
	}

	public static void e(String tag, String msg) {
		if (IS_DEBUG) {
			Log.e(tag, msg);
		}
		if (IS_SAVELOG) {
			writeLog(tag + " " + msg);
		}
	}

	public static String getLogPath() {
		return (LOG_PATH == null) ? FileUtils.getSDPATH() + "LOG默认目录"
				+ File.separator + "Log" : LOG_PATH;
	}

	public static void i(String tag, String msg) {
		if (IS_DEBUG) {
			Log.i(tag, msg);
		}
		if (IS_SAVELOG) {
			writeLog(tag + " " + msg);
		}
	}

	public static void v(String tag, String msg) {
		if (IS_DEBUG) {
			Log.v(tag, msg);
		}
		if (IS_SAVELOG) {
			writeLog(tag + " " + msg);
		}
	}

	public static void w(String tag, String msg) {
		if (IS_DEBUG) {
			Log.w(tag, msg);
		}
		if (IS_SAVELOG) {
			writeLog(tag + " " + msg);
		}
	}
}
