/*
 * Handles nurse sign-in. On start it clears the current user and the local-login flag. If a saved
 * name, a saved password and the auto-login flag are all present, it goes straight to
 * LoadingActivity; otherwise it shows the form. login() validates the input, hashes the password
 * together with the name, and posts both. The loader callback then checks the returned user and,
 * depending on getUpdatePasswordDate, either saves the session at once, shows a cancel-only
 * notice, or asks for confirmation before saving. Saving the session sets NurseApplication, the
 * shared prefs and the Constant fields, and inserts the user before LoadingActivity starts.
 */
package com.elverix.htoh.nurse;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.data.SharedData;
import com.lanrefen.healson.db.user.UserCache;
import com.lanrefen.healson.db.user.UserServer;
import com.lanrefen.healson.load.BaseResponse;
import com.lanrefen.healson.load.Constant;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.SecurityUtil;
import com.lanrefen.healson.util.StrUtils;
import com.elverix.htoh.nurse.login.ForgetPasswordActivity;
import com.elverix.htoh.nurse.login.LoginDto;

import java.security.NoSuchAlgorithmException;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private SharedPreferences sp;
	private EditText nameEdit, pwdEdit;
	private Button loginBtn;
	private TextView forgetText;
	private Loader<LoginDto> loginLoader;
	private UserServer userServer;
	private Loader<BaseResponse> updateCountLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		sp = SharedData.getShared(getApplicationContext());
		userServer = UserServer.getInstance(this);
		// These resets run on every start, including the auto-login path, before the saved values
		// are read.
		userServer.clearNowUser();
		SharedData.setLoginLocal(sp, false);
		setActivityTitle("登录");
		String name = sp.getString("login_name", null);
		String pwd = sp.getString("login_pwd", null);
		boolean isAuto = sp.getBoolean("auto_login", false);
		// All three values are required; if any one is missing, the form is shown instead.
		if (null != name && null != pwd && isAuto) {
			// 自动登录
			close();
			Intent intent = new Intent(this, LoadingActivity.class);
			startActivity(intent);
		} else {
			// 登录
			initView();
		}
	}

	private void initView() {
		nameEdit = (EditText) findViewById(R.id.et_name);
		pwdEdit = (EditText) findViewById(R.id.et_pwd);
		// Pre-fills the last saved login name so only the password has to be typed.
		String loginName = sp.getString("login_name", null);
		if (loginName != null) {
			nameEdit.setText(loginName);
		}
		forgetText = (TextView) findViewById(R.id.tv_forget_pwd);
		forgetText.setOnClickListener(this);
		loginBtn = (Button) findViewById(R.id.btn_login);
		loginBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forget_pwd:
			forgetPwd();
			break;

		case R.id.btn_login:
			login();
			break;

		}
	}

	/**
	 * Checks run in order: empty name, empty password, length, network, hashing. Only the first
	 * failure shows a toast, and no request is sent.
	 */
	private void login() {
		String name = nameEdit.getText().toString();
		if (TextUtils.isEmpty(name)) {
			showToast("用户名不能为空");
		} else {
			String pwd = pwdEdit.getText().toString();
			if (TextUtils.isEmpty(pwd)) {
				showToast("密码不能为空");
			} else if (pwd.length() > 11 || pwd.length() < 6) {
				showToast("密码长度为6-11");
			} else if (!HttpOperation.isNetworkAvailable(getApplicationContext())) {
				showToast("网络不可用");
			} else {
				try {
					// The hash takes both the name and the password. If the algorithm is
					// unavailable, the method returns before any loader or request is created.
					pwd = SecurityUtil.md5(name, pwd);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					showToast("加密失败");
					return;
				}
				initLoginLoader();
				StringBuilder url = new StringBuilder(String.valueOf(HttpOperation.BASE_URL_RES));
				url.append("/loginNurseMobile");
				// Both values pass through encodeParam before the form body is built.
				String params = "username=" + StrUtils.encodeParam(name) + "&password=" + StrUtils.encodeParam(pwd);
				LoadConfig config = LoadConfig.getInstance().setCheckLogin(
						false).setShowLog(false);
				// Paired with dismissLoading in both callbacks of the login loader.
				showLoading();
				loginLoader.loadAssessByPostAsync(url.toString(), params, this,
						config);
			}
		}
	}

	/**
	 * 更新账号登录次数
	 * 
	 * @param context
	 * @param uid
	 */
	public void updateCount(Context context, String uid) {
		// 判断包名
		if (StrUtils.isBJHTYKPackage(this)) {
			// Runs only when isBJHTYKPackage is true. The loader is built once and reused; errors
			// are only logged, and success does nothing beyond the base class.
			if (updateCountLoader == null) {
				updateCountLoader = new Loader<BaseResponse>() {

					@Override
					public void onError(String error) {
						super.onError(error);
						Log.e("LoginTwoActivity", "updateCount= " + error);
					}

					@Override
					public void onSuccess(BaseResponse bean) {
						super.onSuccess(bean);
					}
				};
			}
			LoadConfig config = LoadConfig.getInstance().setSaveCache(false);
			// With uid "42", the POST body is "uid=42".
			StringBuilder params = new StringBuilder();
			params.append("uid=");
			params.append(uid);
			StringBuilder url = new StringBuilder(String.valueOf(HttpOperation.BASE_URL_INIT));
			url.append("app/updateCount");
			updateCountLoader.loadAssessByPostAsync(url.toString(),
					params.toString(), context, config);
		}
	}

	private void initLoginLoader() {
		if (loginLoader == null) {
			// Built once and kept, so repeated login taps reuse the same callbacks.
			loginLoader = new Loader<LoginDto>(this) {
				@Override
				public void onSuccess(final LoginDto bean) {
					super.onSuccess(bean);
					dismissLoading();
					final UserCache user = bean.getUser();
					String name = nameEdit.getText().toString();
					// The response is compared with the name field as it reads when the response
					// arrives. A null user, or a name edited after the tap, leads to the mismatch
					// toast.
					if (user != null && user.getUsername().equals(name)) {
						// Only an empty string saves the session directly. Any other value, null
						// included, goes to one of the dialog branches.
						if("".equals(bean.getUpdatePasswordDate())){   //判断是否提示更新密码
							NurseApplication.setLoginDto(bean);
							SharedData.setAutoLogin(sp, true);
							SharedData.setLoginName(sp, user.getUsername());
							Constant.USERNAME = user.getUsername();
							// Which password is stored in Constant and the prefs depends on
							// isBJHTYKPackage.
							if (StrUtils.isBJHTYKPackage(getBaseContext())) {
								Constant.PASSWORD = user.getMd5PassWord();
								SharedData.setLoginPwd(sp,
										user.getMd5PassWord());
							} else {
								Constant.PASSWORD = user.getPassword();
								SharedData.setLoginPwd(sp, user.getPassword());
							}
							userServer.insertNowUser(user);
							startActivity(new Intent(LoginActivity.this, LoadingActivity.class));
							close();
						} else if(StrUtils.isBJHTYKPackage(LoginActivity.this) && "请联系管理员修改密码".equals(bean.getUpdatePasswordDate())){
							AlertDialog.Builder builderFHZL = new AlertDialog.Builder(
									LoginActivity.this);
							builderFHZL.setTitle("提醒");
							builderFHZL.setMessage(bean
									.getUpdatePasswordDate());
							builderFHZL.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
													dialog.dismiss();
										}
									});
							builderFHZL.show();
						} else {
							// Any other value is shown as a notice. Confirming calls updateCount
							// and then saves the session with the same steps as the first branch.
							AlertDialog.Builder builderFHZL = new AlertDialog.Builder(
									LoginActivity.this);
							builderFHZL.setTitle("提醒");
							builderFHZL.setMessage(bean
									.getUpdatePasswordDate());
							builderFHZL.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										// 登录之后修改账号登录次数
										updateCount(LoginActivity.this,
												bean.getUser().getId() + "");
										NurseApplication.setLoginDto(bean);
										SharedData.setAutoLogin(sp, true);
										SharedData.setLoginName(sp,
													user.getUsername());
										Constant.USERNAME = user
													.getUsername();
										if (StrUtils
													.isBJHTYKPackage(getBaseContext())) {
											Constant.PASSWORD = user
														.getMd5PassWord();
											SharedData.setLoginPwd(
														sp,
														user.getMd5PassWord());
										} else {
											Constant.PASSWORD = user
														.getPassword();
											SharedData.setLoginPwd(sp,
														user.getPassword());
										}
										userServer.insertNowUser(user);
										startActivity(new Intent(
													LoginActivity.this,
													LoadingActivity.class));
										close();
										}
									});
							builderFHZL.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builderFHZL.show();
						}
					} else {
						showToast("登录用户名不匹配");
					}
				}

				@Override
				public void onError(String error) {
					super.onError(error);
					// The loading dialog is dismissed here too, so a failed request does not leave
					// it on screen.
					dismissLoading();
					showToast(error);
				}
			};
		}
	}

	private void forgetPwd() {
		Intent intent = new Intent(this, ForgetPasswordActivity.class);
		startActivity(intent);
	}

}
