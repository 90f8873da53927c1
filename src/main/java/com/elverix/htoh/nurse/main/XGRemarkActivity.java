package com.elverix.htoh.nurse.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.Loader;
import com.elverix.htoh.nurse.NurseApplication;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.main.bean.XGBean;

public class XGRemarkActivity extends BaseActivity implements View.OnClickListener {

	private TextView content_tv;
	private EditText remask_ed;
	private Button tj_remask;
	private String[] res;
	private Loader<XGBean> remaskLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xg_remark);
		registerBackBtn();
		setActivityTitle("巡更记录");
		content_tv = (TextView) findViewById(R.id.content_tv);
		remask_ed = (EditText) findViewById(R.id.remask_ed);
		tj_remask = (Button) findViewById(R.id.tj_remask);
		tj_remask.setOnClickListener(this);
		fillData();
	}

	private void fillData() {
		res = getIntent().getStringExtra("result").split(",");
		content_tv.setText(res[0] + "  " + res[1] + "  " + res[2] + "  "
				+ res[3]);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tj_remask) {
			setRemask();
		}

	}

	private void setRemask() {
		if (remaskLoader == null) {
			remaskLoader = new Loader<XGBean>(this) {
				@Override
				public void onSuccess(XGBean bean) {
					super.onSuccess(bean);
					dismissLoading();
					finish();
					showToast("提交完成！");
				}

				@Override
				public void onError(String error) {
					super.onError(error);
					dismissLoading();
					showToast(error);
				}
			};
		}
		StringBuilder sb = new StringBuilder();
		sb.append("obiId=").append(res[5]);
		sb.append("&nurseUid=").append(
				NurseApplication.getLoginDto().getUser().getId());
		sb.append("&operateUid=").append(
				NurseApplication.getLoginDto().getUser().getId());
		sb.append("&operateOrgId=").append(
				NurseApplication.getLoginDto().getNurseWorkerInfo()
						.getOperateOrgId());
		sb.append("&content=").append(remask_ed.getText().toString());
		showLoading();
		remaskLoader
				.loadAssessByPostAsync(
						HttpOperation.BASE_URL_INIT
								+ "api/oldiekeepwatchapp/add", sb.toString());
	}
}
