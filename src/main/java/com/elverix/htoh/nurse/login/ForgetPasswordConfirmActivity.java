/*
 * Second step of password recovery. It takes the phone number verified by ForgetPasswordActivity
 * from the intent extras, checks the new password typed twice and posts both to the server.
 * onSubmit runs its checks in order and calls submit only when all of them pass, and a successful
 * reply closes the screen.
 */
package com.elverix.htoh.nurse.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.data.GloableValue;
import com.lanrefen.healson.load.EmptyRequest;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.PatternUtil;
import com.elverix.htoh.nurse.R;

/**
 * 忘记密码验证手机后的确认密码页面
 * 
 *
 */
public class ForgetPasswordConfirmActivity extends BaseActivity{
	private EditText et_newpwd;
	private EditText et_confirmpwd;
	private Button btn_submit;
	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd_confirm);
		setActivityTitle(R.string.forget_pwd2_title);
		registerBackBtn();
		
		btn_submit = (Button)findViewById(R.id.btn_submit);
		et_newpwd = (EditText)findViewById(R.id.et_newpwd);
		et_confirmpwd = (EditText)findViewById(R.id.et_confirmpwd);
		
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
	}
	
	/**
	 * Expects a "phonenum" extra such as ForgetPasswordActivity supplies; without extras or
	 * without that key, the getString or equals call throws NullPointerException. The first
	 * failing check shows its message and stops: the phone, then empty fields with the new
	 * password checked first, then the PatternUtil format of each field, then equality. So two
	 * different passwords that both pass the format check get the mismatch message.
	 */
	public void onSubmit(){
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String phonenum = bundle.getString("phonenum");
		String newpwd = et_newpwd.getText().toString().trim();
		String confirmpwd = et_confirmpwd.getText().toString().trim();
		
		if(phonenum.equals("")){
			Toast.makeText(mContext, R.string.forget_pwd2_phone_empty, Toast.LENGTH_SHORT).show();
		}else if(newpwd.equals("") || confirmpwd.equals("")){
			if(newpwd.equals("")){
				Toast.makeText(mContext, R.string.forget_pwd2_new_pwd_empty, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext, R.string.forget_pwd2_comfirm_pwd_empty, Toast.LENGTH_SHORT).show();
			}
		}else if (!PatternUtil.isPasswordValue(newpwd)) {
			Toast.makeText(getApplicationContext(), R.string.upwd_len, Toast.LENGTH_SHORT).show();
		}else if (!PatternUtil.isPasswordValue(confirmpwd)) {
			Toast.makeText(getApplicationContext(), R.string.upwd_len, Toast.LENGTH_SHORT).show();
		}else if(!confirmpwd.equals(newpwd)){
			Toast.makeText(mContext, R.string.forget_pwd2_comfirm_pwd_error, Toast.LENGTH_SHORT).show();
		}else{
			submit(phonenum,newpwd);
		}
	}
	
	private Loader<EmptyRequest> submitLoader;
	
	private void submit(String phonenum,String newpwd){
		// A new loader is built on each submit, and an error reply shows a fixed message rather
		// than the server text.
		submitLoader = new Loader<EmptyRequest>() {

			@Override
			public void onSuccess(EmptyRequest bean) {
				super.onSuccess(bean);
				dismissLoading();
				showToast(R.string.forget_pwd2_update_pwd_success);
				finish();
			}

			@Override
			public void onError(String error) {
				super.onError(error);
				dismissLoading();
				showToast(R.string.forget_pwd2_update_pwd_error);
			}
		};
		
		StringBuilder sb = new StringBuilder();
		// Form body phonenum=<number>&newpassword=<password>, posted to BASE_URL_RES plus
		// GloableValue.URL_RETRIEVE_PWD.
		sb.append("phonenum="+phonenum);
		sb.append("&newpassword="+newpwd);
		
		String url = HttpOperation.BASE_URL_RES + GloableValue.URL_RETRIEVE_PWD;
		LoadConfig config = LoadConfig.getInstance().setSaveCache(false);
		submitLoader.loadAssessByPostAsync(url, sb.toString(), null, config);
	}
	
}
