/*
 * Lazily creates one shared DisplayImageOptions. AppToolKit installs it as the loader default, and
 * the screens pass it on each displayImage call.
 */
package com.landavia.suizhen.android.patient.manager;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载配置管理
 */
public class ImageLoaderManager {

	private static ImageLoaderManager instance;

	/** 默认显示配置：内存及磁盘缓存 */
	private DisplayImageOptions defaultOptions;

	private ImageLoaderManager() {
		// Images are cached in memory and on disk and rotated by their EXIF orientation. RGB_565
		// stores 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap memory at the cost of
		// alpha.
		defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized ImageLoaderManager getInstance() {
		if (instance == null) {
			instance = new ImageLoaderManager();
		}
		return instance;
	}

	public DisplayImageOptions getDefaultOptions() {
		return defaultOptions;
	}
}
