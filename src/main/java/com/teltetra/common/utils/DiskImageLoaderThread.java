package com.teltetra.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.SoftReference;

/**
 * 从本地读取图片（先查缓存）并显示到ImageView上
 */
class DiskImageLoaderThread extends Thread {

	private ImageSpecialLoader loader;
	private String relativePath;
	private ImageView imageView;

	DiskImageLoaderThread(ImageSpecialLoader loader, String relativePath, ImageView imageView) {
		this.loader = loader;
		this.relativePath = relativePath;
		this.imageView = imageView;
	}

	@Override
	public void run() {
		show(loader, imageView, load(loader, relativePath));
	}

	/**
	 * The local file of a path: a plain path lies under baseDir; a URL is mirrored there as
	 * host/path.
	 */
	static File localFile(ImageSpecialLoader loader, String relativePath) {
		int scheme = relativePath.indexOf("://");
		return new File(loader.baseDir, scheme < 0 ? relativePath : relativePath.substring(scheme + 3));
	}

	/**
	 * Cached bitmap, else the decoded local file (cached while the loader is enabled); null if
	 * the file is missing or unreadable.
	 */
	static Bitmap load(ImageSpecialLoader loader, String relativePath) {
		synchronized (loader.imageCache) {
			SoftReference ref = (SoftReference) loader.imageCache.get(relativePath);
			if (ref != null && ref.get() != null && loader.enabled) {
				return (Bitmap) ref.get();
			}
		}
		Bitmap bitmap = BitmapFactory.decodeFile(localFile(loader, relativePath).getPath());
		if (bitmap != null && loader.enabled) {
			synchronized (loader.imageCache) {
				loader.imageCache.put(relativePath, new SoftReference(bitmap));
			}
		}
		return bitmap;
	}

	/**
	 * Sets the bitmap on the UI thread; a null bitmap leaves the view as it is.
	 */
	static void show(ImageSpecialLoader loader, final ImageView imageView, final Bitmap bitmap) {
		if (bitmap != null) {
			loader.handler.post(new Runnable() {
				@Override
				public void run() {
					imageView.setImageBitmap(bitmap);
				}
			});
		}
	}
}
