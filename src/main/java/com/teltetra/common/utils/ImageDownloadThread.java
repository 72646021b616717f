package com.teltetra.common.utils;

import android.widget.ImageView;

/**
 * 下载图片到本地，完成后显示到ImageView上；cancel()后不再显示
 */
class ImageDownloadThread extends Thread {

	private ImageSpecialLoader loader;
	private String url;
	private ImageView imageView;
	private volatile boolean cancelled = false;

	ImageDownloadThread(ImageSpecialLoader loader, String url, ImageView imageView) {
		this.loader = loader;
		this.url = url;
		this.imageView = imageView;
	}

	void cancel() {
		cancelled = true;
		interrupt();
	}

	@Override
	public void run() {
		synchronized (loader.lock) {
			loader.loadCount++;
		}
		boolean success = ImageSpecialLoader.downloadFile(url,
				DiskImageLoaderThread.localFile(loader, url));
		synchronized (loader.lock) {
			loader.loadCount--;
		}
		if (success && !cancelled) {
			DiskImageLoaderThread.show(loader, imageView, DiskImageLoaderThread.load(loader, url));
		}
	}
}
