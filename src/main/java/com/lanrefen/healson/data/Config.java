/*
 * Wraps one SharedPreferences file as a lazily created singleton that stores first-run, login and
 * registration flags plus a user name and password. Setters write through a single shared editor
 * and commit synchronously; getters read with fixed defaults.
 */
package com.lanrefen.healson.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class Config {
	private Context mContext;
	private SharedPreferences mPreference;
	private SharedPreferences.Editor mEditor;

	private final String NAME = "hconfig";
	public final String FIRST_RUN = "frun";
	public final String LOGIN = "login";
	public final String REGISTER_STATUS = "rstatus";
	public final String UNAME = "usrname";
	public final String UPWD = "usrpwd";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static Config mConfigPre;

    private Config(Context context) {
		mContext = context.getApplicationContext();
		// API 11 and above open the file in multi-process mode, so values written by another
		// process are reloaded; older versions use private mode.
		if (Build.VERSION.SDK_INT > 10) {
			mPreference = context.getSharedPreferences(NAME,
					Context.MODE_MULTI_PROCESS);
		} else {
			mPreference = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		}
		mEditor = mPreference.edit();
	}

	/**
	 * The context is used only on the first call; later calls return the existing instance
	 * whatever context is passed.
	 */
	public static Config getInstance(Context context){
		if (mConfigPre == null){
			mConfigPre = new Config(context);
		}
		return mConfigPre;
	}

	public void setConfigChangedListener(
			SharedPreferences.OnSharedPreferenceChangeListener listener) {
		mPreference.registerOnSharedPreferenceChangeListener(listener);
	}

	public void setFirstRun(boolean status) {
		mEditor.putBoolean(FIRST_RUN, status);
		mEditor.commit();
	}

	/**
	 * Defaults to true until setFirstRun has stored a value.
	 */
	public boolean isFirstRun() {
		return mPreference.getBoolean(FIRST_RUN, true);
	}

	public void setLoadStatus(boolean status) {
		mEditor.putBoolean(LOGIN, status);
		mEditor.commit();
	}

	public boolean isLoadSuccess() {
		return mPreference.getBoolean(LOGIN, false);
	}

	public void setRegister(boolean status) {
		mEditor.putBoolean(REGISTER_STATUS, status);
		mEditor.commit();
	}

	public boolean isRegistered() {
		return mPreference.getBoolean(REGISTER_STATUS, false);
	}

	public void setUsrName(String username) {
		mEditor.putString(UNAME, username);
		mEditor.commit();
	}

	public String getUsrName() {
		return mPreference.getString(UNAME, "");
	}

	public void setUsrPwd(String pwd) {
		mEditor.putString(UPWD, pwd);
		mEditor.commit();
	}

	public String getUsrPwd() {
		return mPreference.getString(UPWD, "");
	}
}
