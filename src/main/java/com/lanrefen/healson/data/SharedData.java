/*
 * Static helpers for the "htoh_nuser" preferences file, which is separate from Config's store and
 * holds auto-login, login name, password and local-login values.
 */
package com.lanrefen.healson.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedData {
	/** preferences file name */
	public static final String SP_NAME = "htoh_nuser";

	public static final String AUTO_LOGIN = "auto_login";
	public static final String LOGIN_NAME = "login_name";
	public static final String LOGIN_PWD = "login_pwd";
	public static final String LOGIN_LOCAL = "login_local";

	/**
	 * Callers pass the returned preferences to the setters below; there are no getters here, so
	 * reads go through this object directly.
	 */
	public static SharedPreferences getShared(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Each setter opens its own editor and commits synchronously, so one write never carries over
	 * another's pending edits.
	 */
	public static void setAutoLogin(SharedPreferences sp, boolean isAutoLogin) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(AUTO_LOGIN, isAutoLogin);
		editor.commit();
	}

	public static void setLoginName(SharedPreferences sp, String loginName) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(LOGIN_NAME, loginName);
		editor.commit();
	}

	public static void setLoginPwd(SharedPreferences sp, String loginPwd) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(LOGIN_PWD, loginPwd);
		editor.commit();
	}

	public static void setLoginLocal(SharedPreferences sp, boolean isLocal) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(LOGIN_LOCAL, isLocal);
		editor.commit();
	}
}
