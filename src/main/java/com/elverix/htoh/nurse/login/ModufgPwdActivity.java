/*
 * Lets the signed-in user change their password. btn_subClick checks the three trimmed fields
 * locally and, only if they pass, calls submit. submit posts the user id with the old and new
 * passwords to the server through a single Loader. On success the loader turns off auto-login,
 * calls NurseApplication.clear and sends the user back to LoginActivity.
 */
package com.elverix.htoh.nurse.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.data.GloableValue;
import com.lanrefen.healson.data.SharedData;
import com.lanrefen.healson.load.EmptyRequest;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.PatternUtil;
import com.elverix.htoh.nurse.LoginActivity;
import com.elverix.htoh.nurse.NurseApplication;
import com.elverix.htoh.nurse.R;

// 修改密码
public class ModufgPwdActivity extends BaseActivity {

	private Button mButton;
	private EditText et_newpwd, et_oldpwd, et_confirm;
	/**
	 * Built on the first submit and kept for later submits, so a retry after an error reuses the
	 * same callbacks.
	 */
	private Loader<EmptyRequest> submitLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd_new);
		setActivityTitle("修改密码");
		registerBackBtn();
		mButton = (Button) findViewById(R.id.btn_sub_pwd);
		et_newpwd = (EditText) findViewById(R.id.et_newpwd);
		et_oldpwd = (EditText) findViewById(R.id.et_oldpwd);
		et_confirm = (EditText) findViewById(R.id.et_confirm);
		mButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btn_subClick();
			}
		});
	}

	/**
	 * The checks run in a fixed order: old password length, then PatternUtil on both new fields,
	 * then equality. Only when all pass is submit called. Example: old "abc12", which is 5
	 * characters, stops at the first check even if the new fields match.
	 */
	public void btn_subClick() {
		String oldstring = et_oldpwd.getText().toString().trim();
		String newstring = et_newpwd.getText().toString().trim();
		String confirmstring = et_confirm.getText().toString().trim();

		if (oldstring.length() < 6) {
			Toast.makeText(this, "原密码长度至少为6位", Toast.LENGTH_SHORT).show();
		} else if (PatternUtil.isPasswordValue(newstring)
				&& PatternUtil.isPasswordValue(confirmstring)) {
			// Equality is tested only after PatternUtil accepts both fields. If either field is
			// rejected, the upwd_len message shows instead of the mismatch message.
			if (!confirmstring.equals(newstring)) {
				Toast.makeText(this, "重复密码不匹配", Toast.LENGTH_SHORT).show();
			} else {
				submit(oldstring, newstring);
			}
		} else {
			Toast.makeText(this, R.string.upwd_len, Toast.LENGTH_SHORT).show();
		}
	}

	private void submit(String oldPwd, String newPwd) {
		if (submitLoader == null) {
			submitLoader = new Loader<EmptyRequest>() {
				@Override
				public void onSuccess(EmptyRequest bean) {
					super.onSuccess(bean);
					Toast.makeText(ModufgPwdActivity.this, "密码修改成功",
							Toast.LENGTH_SHORT).show();

					// 退出登陆
					Intent intent = new Intent(ModufgPwdActivity.this,
							LoginActivity.class);
					// After a successful change the user must sign in again. Auto-login is
					// switched off before the login screen opens, and this screen closes itself.
					SharedPreferences sp = SharedData
							.getShared(ModufgPwdActivity.this);
					SharedData.setAutoLogin(sp, false);
					NurseApplication.clear();
					startActivity(intent);
					close();
				}

				@Override
				public void onError(String error) {
					// On failure the loading indicator is dismissed and the server's text is
					// shown. The screen stays open, so the user can edit the fields and submit
					// again.
					super.onError(error);
					dismissLoading();
					showToast(error);
				}
			};
		}
		// Builds a form body of the shape uid=<id>&oldpassword=<old>&newpassword=<new>.
		StringBuilder sb = new StringBuilder();
		sb.append("uid=").append(getNowUser().getId());
		sb.append("&").append("oldpassword=").append(oldPwd);
		sb.append("&").append("newpassword=").append(newPwd);
		String url = HttpOperation.BASE_URL+GloableValue.URL_UPDATE_PWD;
		// Caching is off for this request, and the config asks the loader to check the login
		// state.
		LoadConfig config = LoadConfig.getInstance().setCache(false)
				.setCheckLogin(true);
		submitLoader.loadAssessByPostAsync(url, sb.toString(), this, config);
	}

}
