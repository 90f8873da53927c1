/*
 * Keeps one integer under the key bigFlag in a private preferences file also named bigFlag. The
 * set, get and delete methods must all use that same file name.
 */
package com.lanrefen.healson.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedpreferenceUtil {
	// 保存返回标记
	public static void setBackFlag(Context context,int bigFlag) {
		
		SharedPreferences sp = context.getSharedPreferences("bigFlag",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("bigFlag", bigFlag);
		// commit writes to storage before returning.
		editor.commit();
	}

	public static int getBackFlag(Context context) {
		int flag=-1;
		SharedPreferences sp = context.getSharedPreferences("bigFlag",Context.MODE_PRIVATE);
		// -1 means nothing has been stored, or the flag was deleted.
		flag=sp.getInt("bigFlag",-1);
		return flag;
	}
	
	public static void deleteBackFlag(Context context){
		SharedPreferences sp = context.getSharedPreferences("bigFlag",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// clear removes every key in the bigFlag file, not just the one entry.
		editor.clear();
		editor.commit();
	}
	

}
