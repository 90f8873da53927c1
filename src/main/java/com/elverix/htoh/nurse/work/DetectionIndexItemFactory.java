/*
 * Maps page keys to DetectionIndexItem entries, filled once by the static initializer, and starts
 * the activity for a given key. The only key, nurse_record, leads to NurseRecordActivity with no
 * extras.
 */
package com.elverix.htoh.nurse.work;

import android.content.Context;
import android.content.Intent;

import com.elverix.htoh.nurse.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面对应关系
 */
public class DetectionIndexItemFactory {
	private static Map<String, DetectionIndexItem> map;

	private static String[] pages = new String[] { "nurse_record" };

	static {
		create();
	}

	/**
	 * 创建
	 */
	private static void create() {
		map = new HashMap<String, DetectionIndexItem>();

		map.put("nurse_record", new DetectionIndexItem("nurse_record", "护理记录",
		        R.drawable.icon_work_nurse_record, NurseRecordActivity.class,
				null));
	}

	/**
	 * An unknown page starts nothing; a non-null item bundle is passed on as intent extras.
	 */
	public static void goDetectionPage(Context context, String page) {
		DetectionIndexItem indexItem = map.get(page);
		if (indexItem != null) {
			Intent intent = new Intent(context, indexItem.getCls());
			if (indexItem.getBundle() != null) {
				intent.putExtras(indexItem.getBundle());
			}
			context.startActivity(intent);
		}
	}

	public static DetectionIndexItem getIndexItem(String page) {
		return map.get(page);
	}

	/**
	 * Returns the shared array itself, so changes made by callers show in later calls.
	 */
	public static String[] getPages() {
		return pages;
	}

}
