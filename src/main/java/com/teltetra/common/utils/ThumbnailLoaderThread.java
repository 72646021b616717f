package com.teltetra.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.widget.ImageView;

/**
 * 读取本地图片的缩略图（width x height）并显示到ImageView上
 */
class ThumbnailLoaderThread extends Thread {

	private ImageSpecialLoader loader;
	private String relativePath;
	private ImageView imageView;
	private int width;
	private int height;

	ThumbnailLoaderThread(ImageSpecialLoader loader, String relativePath, ImageView imageView,
			int width, int height) {
		this.loader = loader;
		this.relativePath = relativePath;
		this.imageView = imageView;
		this.width = width;
		this.height = height;
	}

	@Override
	public void run() {
		String path = DiskImageLoaderThread.localFile(loader, relativePath).getPath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0 || width <= 0 || height <= 0) {
			return;
		}
		// Largest power of two that still leaves the image at least the requested size.
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= width
				&& options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			DiskImageLoaderThread.show(loader, imageView,
					ThumbnailUtils.extractThumbnail(bitmap, width, height));
		}
	}
}
