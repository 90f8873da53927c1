/*
 * Startup screen that signs the nurse in without user input and then runs a version check.
 * onCreate reads the stored current user and the preferences. Each onResume either logs in with
 * the saved name and password, when no user is stored, or goes straight to checkVersion. A
 * successful login is saved through saveNowUser before the version check, and a password notice
 * can hold it behind a dialog. A login failure, a user mismatch or a version-check error ends in
 * backLoginPage, while a passed check calls the overridable checkFinished.
 */
package com.elverix.htoh.nurse.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.data.SharedData;
import com.lanrefen.healson.db.user.UserCache;
import com.lanrefen.healson.db.user.UserServer;
import com.lanrefen.healson.load.BaseResponse;
import com.lanrefen.healson.load.Constant;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.StrUtils;
import com.elverix.htoh.nurse.LoginActivity;
import com.elverix.htoh.nurse.NurseApplication;
import com.elverix.htoh.nurse.R;

/**
 * 启动页，只负责进行自动登录和检查版本的功能
 * 当两个条件都符合时才进入主页面
 * 
 */
public class AutoLoginActivity extends BaseActivity {
	/**
	 * Preferences from SharedData that hold the saved login name, the password and the auto-login
	 * flag read and written below.
	 */
	protected SharedPreferences sp;
	private long exitTime = 0;
	/**
	 * Null until onCreate finds a stored user or a login succeeds, and onResume uses it to choose
	 * between logging in and checking the version.
	 */
	protected UserCache user;
	protected UserServer userServer;
	
	private Loader<LoginDto> loginLoader;
	// The Loader holds its listener weakly, so the scrutator is kept until its reply arrives.
	private VersionScrutator scrutator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userServer = UserServer.getInstance(this);
		this.user = userServer.queryNowUser();
		sp = SharedData.getShared(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so coming back to this screen repeats the login or the
		// version check.
		if (this.user == null) {
			autoLogin();
		} else {
			checkVersion();
		}
	}

	private void autoLogin() {
		// Both keys must be present, because if either is missing there is nothing to log in with
		// and the user is sent to the login page.
		String name = sp.getString("login_name", null);
		String pwd = sp.getString("login_pwd", null);
		if (name != null && pwd != null) {
			login(name, pwd);
		} else {
			backLoginPage();
		}
	}
	private Loader<BaseResponse> updateCountLoader;
	private void login(final String name, final String pwd) {
		// The loader is built only on the first call, so its callbacks keep the name passed to
		// that first call.
		if (loginLoader == null) {
			loginLoader = new Loader<LoginDto>() {
				@Override
				public void onError(String error) {
					super.onError(error);
					showToast(error);
					dismissLoading();
					backLoginPage();
				}

				@Override
				public void onSuccess(final LoginDto bean) {
					super.onSuccess(bean);
					dismissLoading();
					// The reply must carry a user whose username equals the name sent, and any
					// other reply counts as a mismatch that abandons auto-login.
					if (bean != null && bean.getUser() != null
							&& name.equals(bean.getUser().getUsername())) {
						// Only an exactly empty string continues at once; any other value, null
						// included, is shown as a notice and the flow waits on the dialog.
						if("".equals(bean.getUpdatePasswordDate())) {
							saveNowUser(bean);
							user = bean.getUser();
							checkVersion();
						}else{
							// For this package and this exact message the dialog has only a cancel
							// button, so login stops here and the screen stays open.
							if (StrUtils.isBJHTYKPackage(AutoLoginActivity.this)
									&& "请联系管理员修改密码".equals(bean.getUpdatePasswordDate())) {
								AlertDialog.Builder build = new AlertDialog.Builder(AutoLoginActivity.this);
								build.setTitle("提醒");
								build.setMessage(bean.getUpdatePasswordDate());
								build.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								build.show();
							}else{
								AlertDialog.Builder build = new AlertDialog.Builder(AutoLoginActivity.this);
								build.setTitle("提醒");
								build.setMessage(bean.getUpdatePasswordDate());
								// Confirming records the login count and then takes the same
								// save-and-check path as the direct case, while cancel only closes
								// the dialog.
								build.setPositiveButton("确认",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												updateCount(AutoLoginActivity.this, bean.getUser().getId()+"");
												saveNowUser(bean);
												user = bean.getUser();
												checkVersion();
											}
										});
								build.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								build.show();
							}
						}
					} else {
						showToast("登录用户不匹配");
						backLoginPage();
					}
				}
			};
		}
		LoadConfig config = LoadConfig.getInstance().setSaveCache(false).setShowLog(false);
		
		String url = HttpOperation.BASE_URL_INIT + "loginNurseMobile";
		String params = "username=" + StrUtils.encodeParam(name) + "&password=" + StrUtils.encodeParam(pwd);
		loginLoader.loadAssessByPostAsync(url, params, null, config);
	}
	
	/**
	 * 更新PDA端次数（仅特定包使用）
	 */
	public void updateCount(Context context,String uid) {
		// Does nothing outside that package; errors are only logged and a success reply is
		// ignored.
		if(StrUtils.isBJHTYKPackage(this)) {
			if(updateCountLoader == null) {
				updateCountLoader = new Loader<BaseResponse>() {
	
					@Override
					public void onError(String error) {
						super.onError(error);
						Log.e("LoginTwoActivity", "updateCount= "+error);
					}
	
					@Override
					public void onSuccess(BaseResponse bean) {
						super.onSuccess(bean);
					}
				};
			}
			LoadConfig config = LoadConfig.getInstance().setSaveCache(false);
			String params = "uid="+uid;
			updateCountLoader.loadAssessByPostAsync(HttpOperation.BASE_URL_INIT + "app/updateCount",
					params, context, config);
		}
	}

	/**
	 * Publishes the login to NurseApplication and Constant and turns auto-login on. It stores the
	 * name and the package-dependent password that autoLogin reads next time, then inserts the
	 * user through userServer, the same store that onCreate queries.
	 */
	private void saveNowUser(final LoginDto loginDto) {
		NurseApplication.setLoginDto(loginDto);
		
		UserCache user = loginDto.getUser();
		SharedData.setAutoLogin(sp, true);
		SharedData.setLoginName(sp, user.getUsername());
		Constant.USERNAME = user.getUsername();
		
		//特定包下登录密码使用md5密码做验证密码
		if(StrUtils.isBJHTYKPackage(this)){
			Constant.PASSWORD = user.getMd5PassWord();
			SharedData.setLoginPwd(sp, user.getMd5PassWord());
		}else{
			Constant.PASSWORD = user.getPassword();
			SharedData.setLoginPwd(sp, user.getPassword());
		}
		userServer.insertNowUser(user);
	}

	/**
	 * 判断是否已经更新到最新版本
	 */
	private void checkVersion() {
		VersionScrutator.OnCheckVersionListener listener = new VersionScrutator.OnCheckVersionListener() {

			@Override
			public void onChecked() {
				// A passed check hands over to checkFinished, and a failed one shows its message
				// and returns to the login page.
				checkFinished();
			}

			@Override
			public void onError(String msg) {
				showToast(msg);
				backLoginPage();
			}
		};
		scrutator = new VersionScrutator(this, listener);
		scrutator.checkVersion();
	}

	/**
	 * 检查完成
	 */
	protected void checkFinished() {

	}

	/**
	 * Clears the auto-login flag, closes this screen and opens LoginActivity; each failure path
	 * above ends here.
	 */
	protected void backLoginPage() {
		SharedData.setAutoLogin(sp, false);
		this.close();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back needs two presses within 2000 ms to exit. A press at 0 ms shows the hint and
			// records the time, a press at 1500 ms closes the screen and ends the process, and a
			// press at 2500 ms only shows the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				showToast(R.string.loading_exit);
				exitTime = System.currentTimeMillis();
			} else {
				close();
				System.exit(0);
			}
			// Back presses are consumed here, so they never reach the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
