/*
 * Settings screen with two clickable rows. One row starts a version check through a
 * VersionScrutator. The other row calls the inherited loginCheckError.
 */
package com.elverix.htoh.nurse.main;

import android.os.Bundle;
import android.view.View;

import com.lanrefen.healson.base.BaseActivity;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.login.VersionScrutator;

/**
 * 设置：检查更新与退出登录
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	// The Loader holds its listener weakly, so the scrutator is kept until its reply arrives.
	private VersionScrutator scrutator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setActivityTitle("设置");
		registerBackBtn();
		findViewById(R.id.ll_check_version).setOnClickListener(this);
		findViewById(R.id.ll_logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_check_version) {
			// Each tap creates a new scrutator and overwrites the field, so only the most recent
			// one stays referenced from this activity.
			scrutator = new VersionScrutator(this);
			scrutator.checkVersion();
		} else if (id == R.id.ll_logout) {
			loginCheckError();
		}
	}
}
