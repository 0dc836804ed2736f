/*
 * Sets up the Universal Image Loader singleton once, when the application process is created, so
 * image loads elsewhere find it ready. The configuration uses a 2 MB LRU memory cache that keeps
 * one size per image, a 100 MB disk cache with MD5 file names, and four loader threads that serve
 * the newest request first (LIFO).
 */
package com.ralsadex.familycloud.common;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class UILApplication extends Application {
	private static ImageLoaderConfiguration config;
	@Override
	public void onCreate() {
		super.onCreate();
		initImageLoader(getApplicationContext());
	}

	/**
	 * Public and static, so it can be called again; each call rebuilds the config field from the
	 * given context.
	 */
	public static void initImageLoader(Context context){
		config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(1)  //设置线程的优先级 
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new LruMemoryCache(2*1024*1024))
		.threadPoolSize(4)//设置线程池的最大线程数量
		.discCacheFileNameGenerator(new Md5FileNameGenerator())//磁盘缓存机制
		.tasksProcessingOrder(QueueProcessingType.LIFO)   //任务加载的顺序（后加载还是先加载） 
		.discCacheSize(100 * 1024 * 1024)//设置磁盘缓存大小（100MB）
		.writeDebugLogs()
		.build();
		// ImageLoader must be initialized before images are displayed; onCreate does this at
		// process start.
		ImageLoader.getInstance().init(config);
	}
}
