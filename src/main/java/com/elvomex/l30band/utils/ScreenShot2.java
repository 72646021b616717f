/*
 * Captures an activity's window by drawing its decor view into a bitmap, then writes the bitmap to
 * a file as a PNG.
 */
package com.elvomex.l30band.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截屏
 */
public class ScreenShot2 {

	/**
	 * 把当前界面保存为PNG文件，需要时创建上级目录
	 */
	public static void shoot(Activity activity, File file) {
		View view = activity.getWindow().getDecorView();
		// Before layout the size is 0, so nothing is captured or written.
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			// If the directories cannot be created, opening the stream throws, and the exception
			// is caught below.
			dir.mkdirs();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The bitmap is released in finally, so its memory is freed even when writing fails.
			bitmap.recycle();
		}
	}
}
