/*
 * File helpers: existence and delete checks that are safe with a null path, whole-file reads, and
 * appending debug lines to log.txt in the app's external files directory.
 */
package com.elvomex.l30band.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 调试日志文件名，在应用的外部存储目录下
	 */
	private static final String LOG_FILE = "log.txt";

	public static boolean isFileExits(String path) {
		return path != null && new File(path).exists();
	}

	public static boolean deleteFileByPath(String path) {
		// Returns false for a null path, and also when the delete fails or the file does not
		// exist.
		return path != null && new File(path).delete();
	}

	/**
	 * 读取整个文件；读取失败返回null
	 */
	public static byte[] getBytesFromFile(File file) {
		// A missing file gives length 0, but the FileInputStream constructor then throws, so the
		// method returns null.
		byte[] data = new byte[(int) file.length()];
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				int read = 0;
				// One read may return fewer bytes than asked, so the loop keeps going until the
				// buffer is full. If the stream ends early, the remaining bytes stay zero.
				while (read < data.length) {
					int len = in.read(data, read, data.length - read);
					if (len == -1) {
						break;
					}
					read += len;
				}
			} finally {
				in.close();
			}
			return data;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 追加一条调试日志到SD卡（应用外部存储目录下的 log.txt）
	 * 
	 * @param isEnd true：一段日志结束，后面加一个空行
	 */
	public static void writeLog2Sdcard(String msg, Context context, boolean isEnd) {
		File dir = context.getExternalFilesDir(null);
		// With no external storage available, the line is dropped without any error.
		if (dir == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, LOG_FILE), true);
			try {
				// "abc" with isEnd true is written as "abc\n\n". Text that already ends in "\n"
				// gets no extra newline.
				String line = msg.endsWith("\n") ? msg : msg + "\n";
				out.write((isEnd ? line + "\n" : line).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
