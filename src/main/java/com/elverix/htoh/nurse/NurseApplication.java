/*
 * Holds process-wide state in static fields. onCreate sets up the image loader, then stores the
 * application context and the base URL read from resources. The login DTO and two string-keyed
 * maps, for elder ids and refresh values, are shared across activities through static accessors.
 * clear() resets the login and both maps but keeps the context and base URL.
 */
package com.elverix.htoh.nurse;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import com.elverix.htoh.nurse.login.LoginDto;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.HashMap;

public class NurseApplication extends Application {

	private static Context context;
	private static LoginDto loginDto;
	/**
	 * Keys are screen names such as "nurse_record"; LoadingActivity fills them after login.
	 */
	private static final HashMap<String, Integer> oldieIdMap = new HashMap<String, Integer>();
	private static final HashMap<String, String> refrshMap = new HashMap<String, String>();
	private static String baseUrl;

	@Override
	public void onCreate() {
		super.onCreate();
		// Image loading runs at priority NORM_PRIORITY - 2 (3) with a 50 * 1024 * 1024 =
		// 52428800-byte disk cache and weak in-memory references. LIFO order serves the newest
		// requests first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024).memoryCache(new WeakMemoryCache())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
		// getContext returns null until this line has run.
		context = getApplicationContext();
		baseUrl = getResources().getString(R.string.base_url);
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		builder.detectFileUriExposure();
	}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		NurseApplication.context = context;
	}

	public static LoginDto getLoginDto() {
		return loginDto;
	}

	public static void setLoginDto(LoginDto loginDto) {
		NurseApplication.loginDto = loginDto;
	}

	/**
	 * A second put with the same key replaces the earlier id.
	 */
	public static void putOldie(String key, Integer val) {
		oldieIdMap.put(key, val);
	}

	/**
	 * Returns null for a key that was never put or was removed.
	 */
	public static Integer getOldie(String key) {
		return oldieIdMap.get(key);
	}

	public static void removeOldie(String key) {
		oldieIdMap.remove(key);
	}

	public static void putRefresh(String key, String value) {
		refrshMap.put(key, value);
	}

	public static String getRefresh(String key) {
		return refrshMap.get(key);
	}

	public static void removeRefresh(String key) {
		refrshMap.remove(key);
	}

	/**
	 * Used for sign-out; the context and baseUrl are left as they are.
	 */
	public static void clear() {
		loginDto = null;
		oldieIdMap.clear();
		refrshMap.clear();
	}
	
	/**
	 * Null until onCreate has read the string resource.
	 */
	public static String getBaseUrl() {
		return baseUrl;
	}

}
