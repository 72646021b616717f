/*
 * Saves the avatar bitmap to a fixed file and records its path in the shared preferences. It also
 * picks a power-of-two sample size for decoding large images within a pixel or side-length limit.
 */
package com.elvomex.l30band.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elvomex.l30band.L30BandApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像图片的本地保存
 */
public class ImageCache {

	private static final String HEADER_FILE = "header.jpg";

	/**
	 * 把头像保存为JPEG，路径记入 Constants.SP_KEY.KeyUserHeader
	 * 
	 * @return 文件路径
	 */
	public static String write2sdcard(Bitmap bitmap, Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			// Falls back to internal storage when external storage is not available.
			dir = context.getFilesDir();
		}
		// The name is fixed, so each call overwrites the previous avatar.
		File file = new File(dir, HEADER_FILE);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		L30BandApplication.sp.edit().putString(Constants.SP_KEY.KeyUserHeader, file.getPath()).commit();
		return file.getPath();
	}

	/**
	 * 解码图片用的 inSampleSize（2的幂）
	 * 
	 * @param options 已用 inJustDecodeBounds 读出宽高
	 * @param minSideLength 短边不小于此值，-1 不限；只在 maxNumOfPixels 为 -1 时使用
	 * @param maxNumOfPixels 像素总数不大于此值，-1 不限
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
			int maxNumOfPixels) {
		// long keeps the product from overflowing on very large images.
		long pixels = (long) options.outWidth * options.outHeight;
		int minSide = Math.min(options.outWidth, options.outHeight);
		int size = 1;
		if (maxNumOfPixels != -1) {
			// For 4000x3000 (12,000,000 pixels) with a limit of 1,000,000: size 2 gives 3,000,000,
			// and size 4 gives 750,000, which fits, so the result is 4.
			while (pixels / ((long) size * size) > maxNumOfPixels) {
				size *= 2;
			}
		} else if (minSideLength != -1) {
			// With a short side of 3000 and a minimum of 500: 3000/2=1500 gives size 2, 3000/4=750
			// gives size 4, and 3000/8=375 stops the loop, so the result is 4.
			while (minSide / (size * 2) >= minSideLength) {
				size *= 2;
			}
		}
		// When both limits are -1, the size stays 1 and the image is decoded in full.
		return size;
	}

	public static boolean deleteFile(String path) {
		return FileUtil.deleteFileByPath(path);
	}
}
