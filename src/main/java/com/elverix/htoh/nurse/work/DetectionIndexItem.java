package com.elverix.htoh.nurse.work;

import android.os.Bundle;

/**
 * One page of the work grid: its title and icon, and the activity it opens with its extras.
 */
public class DetectionIndexItem {

	private String title;
	private int iconRes;
	private Class<?> cls;
	private Bundle bundle;

	/**
	 * page is accepted but not stored. bundle is held, not copied.
	 */
	public DetectionIndexItem(String page, String title, int iconRes, Class<?> cls, Bundle bundle) {
		this.title = title;
		this.iconRes = iconRes;
		this.cls = cls;
		this.bundle = bundle;
	}

	public String getTitle() {
		return title;
	}

	public int getIconRes() {
		return iconRes;
	}

	public Class<?> getCls() {
		return cls;
	}

	public Bundle getBundle() {
		return bundle;
	}
}
