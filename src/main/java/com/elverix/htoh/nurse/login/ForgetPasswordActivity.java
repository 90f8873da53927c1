/*
 * First step of password recovery, in which the user enters a phone number, asks the server to
 * send an SMS code and submits the received code for checking. The get-code button checks the
 * number before loadSmsCode runs, and a successful send starts a 180-second countdown that locks
 * the button and clears mStrSMSCode when it ends. The next button checks that a code was
 * requested, except when StrUtils.isZZHKTPackage is true, and that a code was typed, then
 * loadCheckSmsCode asks the server to verify it. On success the phone number goes to
 * ForgetPasswordConfirmActivity and this screen finishes.
 */
package com.elverix.htoh.nurse.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.Constant;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.load.StringRequest;
import com.lanrefen.healson.util.PatternUtil;
import com.lanrefen.healson.util.StrUtils;
import com.elverix.htoh.nurse.R;

/**
 * 忘记密码第一步：验证手机
 * 
 */
public class ForgetPasswordActivity extends BaseActivity {
	private EditText mEdtPhone, mEdtSMSCode;
	private Button mBtnNext, mBtnGetCode;
	/**
	 * Non-empty only between a successful code request and the end of its countdown; the next
	 * button uses it to tell whether a code is still live.
	 */
	private String mStrSMSCode;
	private String mStrPhone = "", inputSMSCode = "";
	private Loader<StringRequest> smsLoader, checkSmsLoader;
	/**
	 * Countdown of the latest code request; it is cancelled in onDestroy so it stops touching the
	 * button once the screen is gone.
	 */
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		setActivityTitle(R.string.forget_pwd_title);
		registerBackBtn();

		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	private void initView() {
		mEdtPhone = (EditText) findViewById(R.id.et_phone);
		mEdtSMSCode = (EditText) findViewById(R.id.et_smscode);
		mBtnNext = (Button) findViewById(R.id.tv_next);
		mBtnGetCode = (Button) findViewById(R.id.btn_get_code);
		mBtnGetCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mStrPhone = mEdtPhone.getText().toString().trim();
				// Empty input and numbers that fail PatternUtil.patternPhoneNumber are rejected
				// before any request is sent.
				if (TextUtils.isEmpty(mStrPhone)) {
					showToast(R.string.forget_pwd_input_phone);
				} else if (!PatternUtil.patternPhoneNumber(mStrPhone)) {
					showToast(R.string.forget_pwd_input_right_phone);
				} else {
					loadSmsCode();
				}
			}
		});

		mBtnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mStrPhone = mEdtPhone.getText().toString();
				inputSMSCode = mEdtSMSCode.getText().toString();
				// Outside the ZZHKT package a code must have been requested and must not have
				// expired, and in every package the typed code must be non-empty.
				if (!StrUtils.isZZHKTPackage(getBaseContext()) && TextUtils.isEmpty(mStrSMSCode)) {
					showToast(R.string.forget_pwd_get_sms_code);
				} else if (TextUtils.isEmpty(inputSMSCode)) {
					showToast(R.string.forget_pwd_sms_code_empty);
				} else {
					loadCheckSmsCode();
				}
			}
		});
	}

	/**
	 * 加载短信验证码
	 */
	private void loadSmsCode() {
		// Each loader is created once and reused for later requests.
		if (smsLoader == null) {
			smsLoader = new Loader<StringRequest>() {
				@Override
				public void onSuccess(StringRequest bean) {
					super.onSuccess(bean);
					// 服务器只回"ok"，不回验证码（由服务器核对）；有值即表示已发送
					mStrSMSCode = bean.getResults();
					dismissLoading();
					Toast.makeText(getApplicationContext(), R.string.getsmscode_ok, Toast.LENGTH_SHORT).show();
					// 180000 ms with 1000 ms ticks gives a 180-second countdown, so a tick with
					// 179400 ms left shows 179 seconds.
					timer = new CountDownTimer(180000, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {
							mBtnGetCode.setClickable(false);
							mBtnGetCode.setText("倒计时" + (millisUntilFinished / 1000) + "秒");
							// When less than one whole second is left, the tick itself frees the
							// button before onFinish arrives.
							if ((millisUntilFinished / 1000) < 1) {
								mBtnGetCode.setClickable(true);
								mBtnGetCode.setText(R.string.forget_pwd_sms_code_btn);
							}
						}

						@Override
						public void onFinish() {
							// Clearing the code marks it as expired, so the next button asks for a
							// new one.
							mStrSMSCode = "";
							mBtnGetCode.setClickable(true);
							mBtnGetCode.setText(R.string.forget_pwd_sms_code_btn);
						}
					};
					timer.start();
				}

				@Override
				public void onError(String error) {
					super.onError(error);
					dismissLoading();
					// A blank error falls back to the generic failure text; otherwise the server
					// message is shown.
					if (TextUtils.isEmpty(error))
						Toast.makeText(getApplicationContext(), R.string.getsmscode_error, Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
				}
			};
		}

		String url = HttpOperation.BASE_URL_INIT + "getSMSCode" + "?phonenum=" + mStrPhone;
		Constant.VERIDICATIO_GET = "VERIDICATIO_GET";
		LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(false).setSaveCache(false);
		// This showLoading is paired with the dismissLoading in both callbacks.
		showLoading();
		smsLoader.loadAssessByAsync(url, null, config);
	}

	/**
	 * 验证短信验证码
	 */
	private void loadCheckSmsCode() {
		if (checkSmsLoader == null) {
			checkSmsLoader = new Loader<StringRequest>() {
				@Override
				public void onSuccess(StringRequest bean) {
					super.onSuccess(bean);
					dismissLoading();
					Toast.makeText(getApplicationContext(), "验证成功！", Toast.LENGTH_SHORT).show();
					Bundle bundle = new Bundle();
					// The confirm screen reads this exact key from its extras.
					bundle.putString("phonenum", mStrPhone);
					Intent intent = new Intent(ForgetPasswordActivity.this, ForgetPasswordConfirmActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
					// Finishing takes this step off the back stack, so going back from the next
					// screen does not return here.
					finish();
				}

				@Override
				public void onError(String error) {
					super.onError(error);
					dismissLoading();
					if (TextUtils.isEmpty(error))
						Toast.makeText(getApplicationContext(), "验证失败！", Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
				}
			};
		}

		String url;
		if (StrUtils.isZZHKTPackage(getBaseContext())) {
			url = HttpOperation.BASE_URL_INIT + "checkSMSCode" + "?phonenum=" + mStrPhone + "&smsCode="
					+ inputSMSCode;
		} else {
			url = HttpOperation.BASE_URL_INIT + "checkSMSCode" + "?phonenum=" + mStrPhone + "&smsCode="
					+ inputSMSCode;
		}
		LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(false).setSaveCache(false);
		showLoading();
		checkSmsLoader.loadAssessByAsync(url, null, config);
	}
}
