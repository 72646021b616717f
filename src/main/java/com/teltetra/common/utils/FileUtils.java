package com.teltetra.common.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * SD卡文件操作
 */
public class FileUtils {

	/**
	 * SD卡根目录，以"/"结尾
	 */
	public static String getSDPATH() {
		return Environment.getExternalStorageDirectory().getPath() + File.separator;
	}

	/**
	 * 创建目录（含上级目录）
	 * 
	 * @return true if the directory exists afterwards
	 */
	public static boolean createSDDir(String dirPath) {
		File dir = new File(dirPath);
		return dir.mkdirs() || dir.isDirectory();
	}

	/**
	 * 创建空文件
	 * 
	 * @return true if the file exists afterwards
	 */
	public static boolean createSDFile(String filePath) {
		File file = new File(filePath);
		try {
			return file.createNewFile() || file.isFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
