/*
 * Provides the app's private preferences file and writes its boolean refresh flag to it.
 */
package com.elverix.htoh.nurse;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils
{
	public static final String SHARE_REFRESH = "htoh_nurse_refresh";
	public static final String REFRESH_SETTING = "setting_refresh";
	public static SharedPreferences getRefrshShare(Context context)
	{
		return context.getApplicationContext().getSharedPreferences(
				SHARE_REFRESH, Context.MODE_PRIVATE);
	}
	public static void refreshSetting(SharedPreferences sp,boolean refresh)
	{
		// commit() writes to storage before returning, so a read made right after sees the new
		// value.
		sp.edit().putBoolean(REFRESH_SETTING, refresh).commit();
	}
}
