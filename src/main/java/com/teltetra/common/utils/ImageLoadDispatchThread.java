package com.teltetra.common.utils;

import android.widget.ImageView;

/**
 * 分派加载：等待加载器解锁，只加载加载区间内的位置；本地有文件则读取，否则下载
 */
class ImageLoadDispatchThread extends Thread {

	private ImageSpecialLoader loader;
	private Integer id;
	private ImageView imageView;
	private String relativePath;

	ImageLoadDispatchThread(ImageSpecialLoader loader, Integer id, ImageView imageView,
			String relativePath) {
		this.loader = loader;
		this.id = id;
		this.imageView = imageView;
		this.relativePath = relativePath;
	}

	@Override
	public void run() {
		if (relativePath == null) {
			return;
		}
		synchronized (loader.lock) {
			while (!loader.enabled) {
				try {
					loader.lock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
		// With no range set (low == high) every position loads.
		if (id != null && loader.loadLimitLow < loader.loadLimitHigh
				&& (id < loader.loadLimitLow || id > loader.loadLimitHigh)) {
			return;
		}
		if (DiskImageLoaderThread.localFile(loader, relativePath).exists()) {
			DiskImageLoaderThread.show(loader, imageView,
					DiskImageLoaderThread.load(loader, relativePath));
		} else if (relativePath.contains("://")) {
			Thread thread = new ImageDownloadThread(loader, relativePath, imageView);
			synchronized (loader.loadingThreads) {
				loader.loadingThreads.add(thread);
			}
			thread.start();
		}
	}
}
