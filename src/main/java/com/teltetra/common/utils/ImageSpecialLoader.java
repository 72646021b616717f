package com.teltetra.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 用于加载小范围图片的类。<br/>
 * 通过标记为public的方法来使用。
 * <table border="2" cellpadding="0" cellspacing="0" bgcolor="#EEEEEE"
 * style="font-size:12px">
 * <tr>
 * <td>name</td><td>return
 * </td><td>description</td><td>notes</td>
 * </tr>
 * <tr>
 * <td>downloadFile(String, File)</td><td>boolean</td><td>静态函数:从网络上下载文件</td><td> </td>
 * </tr>
 * <tr>
 * <td>loadImage(ImageView, String)</td><td> </td><td>根据路径读取图片到ImageView上</td><td>
 * </td>
 * </tr>
 * <tr>
 * <td>loadImage(ImageView, String, int, int)</td><td> </td><td>根据指定大小读取缩略图到ImageView上</td><td>
 * </td>
 * </tr>
 * <tr>
 * <td>loadImage(Integer, ImageView, String)</td><td> </td><td>读取 ID为Integer的位置上的图片到imageview上</td><td>
 * </td>
 * </tr>
 * <tr>
 * <td>lock()</td><td> </td><td>锁定加载器</td><td> </td>
 * </tr>
 * <tr>
 * <td>setLoadLimit(int, int)</td><td> </td><td>设置加载器同时加载信息范围</td><td> </td>
 * </tr>
 * <tr>
 * <td>stop()</td><td> </td><td>停止加载器中所有的线程</td><td> </td>
 * </tr>
 * <tr>
 * <td>unlock()</td><td> </td><td>解锁加载器</td><td> </td>
 * </tr>
 * </table>
 */
public class ImageSpecialLoader {
	/**
	 * 用来存放加载过的图片的缓存。
	 */
	HashMap imageCache;
	/**
	 * 基础路径
	 */
	String baseDir;
	/**
	 * 转载线程同步锁
	 */
	Object lock = new Object();
	/**
	 * 是否启用缓存
	 */
	boolean enabled = true;
	/**
	 * 缓存加载是否被暂停
	 */
	boolean paused = true;
	/**
	 * 加载器加载区间（同时加载信息范围）下限
	 */
	int loadLimitLow = 0;
	/**
	 * 加载器加载区间（同时加载信息范围）上限
	 */
	int loadLimitHigh = 0;
	/**
	 * 当前下载数量
	 */
	int loadCount = 0;
	/**
	 * Threads registered here are cast to ImageDownloadThread in stop(), so only that type may be
	 * added.
	 */
	List loadingThreads;
	/**
	 * 用来添加任务到主线程中。主要用来更新主线程UI。
	 */
	Handler handler = new Handler();

	/**
	 * 构造函数，需要上下文引用，和提供基本路径
	 * 
	 * @param context
	 * @param baseDir
	 */
	public ImageSpecialLoader(Context context, String baseDir) {
		super();
		this.baseDir = baseDir;
		this.imageCache = new HashMap();
		this.loadingThreads = new ArrayList();
	}

	/**
	 * 根据路径读取图片到imageView
	 * 
	 * 
	 * @param imageView
	 * @param relativePathUrl
	 */
	public void loadImage(ImageView imageView, String relativePathUrl) {
		// Accepts only paths that contain a '/' followed later by a '.', e.g. "a/b.png" passes
		// while "a.b/c" and "b.png" are rejected and only logged.
		if (!StringUtil.isNull(relativePathUrl) && relativePathUrl.contains("/")&&relativePathUrl.contains(".")&&relativePathUrl.lastIndexOf("/")<relativePathUrl.lastIndexOf(".")) {
			Thread thread = new DiskImageLoaderThread(this, relativePathUrl,
 imageView);
			thread.start();
		} else {
			LogUtil.e("ImageSpecialLoader", "URL路径不合法！");
		}
	}

	/**
	 * 
	 * @param imageView
	 * @param relativePathUrl
	 * @param width 缩略图宽度
	 * @param height 缩略图高度
	 */
	public void loadImage(ImageView imageView, String relativePathUrl, int width, int height) {
		// Same path check as the two-argument overload; width and height are passed on unchecked.
		if (!StringUtil.isNull(relativePathUrl) && relativePathUrl.contains("/")&&relativePathUrl.contains(".")&&relativePathUrl.lastIndexOf("/")<relativePathUrl.lastIndexOf(".")) {
			Thread thread = new ThumbnailLoaderThread(this, relativePathUrl, imageView,
 width, height);
			thread.start();
		} else {
			LogUtil.e("ImageSpecialLoader", "URL路径不合法！");
		}
	}
	/**
	 * 
	 * @param id
	 * @param imageView
	 * @param relativePathUrl
	 */
	public void loadImage(Integer id, ImageView imageView, String relativePathUrl) {
		Bitmap bitmap = null;
		boolean found = false;
		if (relativePathUrl != null) {
			// Entries hold SoftReferences, so a key can remain after its bitmap was reclaimed;
			// such stale entries, or any entry while caching is disabled, are dropped and
			// reloaded.
			if (imageCache.containsKey(relativePathUrl)) {
				SoftReference ref = (SoftReference) imageCache.get(relativePathUrl);
				bitmap = (Bitmap) ref.get();
				if (bitmap == null || !enabled) {
					imageCache.remove(relativePathUrl);
				} else {
					// Runs on the calling thread, so a cache hit updates the view synchronously,
					// before any dispatch thread exists.
					imageView.setImageBitmap(bitmap);
					found = true;
				}
			}
		}
		// dispatch reading a file if necessary.
		if (!found) {
			Thread thread = new ImageLoadDispatchThread(this, id, imageView, relativePathUrl);
			thread.start();
		}
	}

	/**
	 * 锁定加载器。<br/>
	 * unlock时不会重启加载器
	 */
	public void lock() {
		// Clears paused as well as enabled; unlock() only restores enabled and wakes waiters, so
		// paused stays false afterwards.
		paused = false;
		enabled = false;
	}

	/**
	 * 设置同时加载数量
	 * 
	 * @param limitLow 加载下限
	 * @param limitHigh 加载上限
	 */
	public void setLoadLimit(int limitLow, int limitHigh) {
		// An inverted range is ignored silently and the previous limits stay in effect.
		if (limitLow <= limitHigh) {
			this.loadLimitLow = limitLow;
			this.loadLimitHigh = limitHigh;
		}

	}

	/**
	 * 停止所有线程。
	 * 
	 */
	public void stop() {
		for (Iterator e = this.loadingThreads.iterator(); e.hasNext();) {
			Thread downloadThread = (Thread) e.next();
			// Threads that have already finished are skipped; the list itself is never cleared
			// here.
			if (downloadThread.isAlive()) {
				((ImageDownloadThread)downloadThread).cancel();
			}
		}
	}

	/**
	 * 恢复加载器。
	 */
	public void unlock() {
		this.enabled = true;
		// Waiters on lock are woken only after enabled is set, so they observe the restored state.
		synchronized (this.lock) {
			this.lock.notifyAll();
		}

	}
	
	/**
	 * 从网络下载文件
	 * @param url
	 * @param file
	 * @return
	 */
	static boolean downloadFile(String url, File file) {
		boolean success = false;
		File parentDir = file.getParentFile();
		// An existing non-empty file counts as downloaded and skips the network; an empty file is
		// fetched again, while a fresh directory always triggers a download.
		if (!parentDir.exists()) {
			parentDir.mkdirs();
		} else if(file.exists() && file.length()>0){
			return true;
		}
		try {
			success = NetWorkUtils.downFile(url, file.getParent(), file.getName());
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		return success;
	}
}
