package com.elverix.htoh.nurse.main;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.elverix.htoh.nurse.NurseApplication;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.main.adapter.XGListAdapter;
import com.elverix.htoh.nurse.main.bean.XGBean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 巡更记录
 */
public class XGListActivity extends BaseActivity implements View.OnClickListener {

	private ImageView img_ssk_record_data_left;
	private ImageView img_ssk_record_data_right;
	private TextView tx_ssk_record_data;
	private ListView rv_securityDevices;
	private Loader<XGBean> xgListLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xg_list);
		registerBackBtn();
		setActivityTitle("巡更记录");
		rv_securityDevices = (ListView) findViewById(R.id.rv_securityDevices);
		tx_ssk_record_data = (TextView) findViewById(R.id.tx_ssk_record_data);
		tx_ssk_record_data.setOnClickListener(this);

		img_ssk_record_data_left = (ImageView) findViewById(R.id.img_ssk_record_data_left);
		img_ssk_record_data_left.setOnClickListener(this);
		img_ssk_record_data_right = (ImageView) findViewById(R.id.img_ssk_record_data_right);
		img_ssk_record_data_right.setOnClickListener(this);
		initCalendar();
		fillData();
	}

	// 日期
	private Calendar cal = null;
	// 当前日期
	private Calendar todayCal = null;
	private String date = "";
	private final SimpleDateFormat DATE_FORMAT_CN = new SimpleDateFormat(
			"yyyy年MM月dd日");
	private final SimpleDateFormat DATE_FORMAT_EN = new SimpleDateFormat(
			"yyyy-MM-dd");

	// 初始化时间
	private void initCalendar() {
		cal = Calendar.getInstance();
		todayCal = Calendar.getInstance();
		tx_ssk_record_data.setText(DATE_FORMAT_CN.format(cal.getTime()));
		date = DATE_FORMAT_EN.format(cal.getTime());
	}

	private void fillData() {
		if (xgListLoader == null) {
			xgListLoader = new Loader<XGBean>(this) {
				@Override
				public void onSuccess(List<XGBean> beans) {
					super.onSuccess(beans);
					dismissLoading();
					if (beans.size() == 0) {
						showToast("暂无巡更记录");
						XGListAdapter xgListAdapter = new XGListAdapter(
								XGListActivity.this, beans);
						rv_securityDevices.setAdapter(xgListAdapter);
					} else {

						XGListAdapter xgListAdapter = new XGListAdapter(
								XGListActivity.this, beans);
						rv_securityDevices.setAdapter(xgListAdapter);
					}
				}

				@Override
				public void onError(String error) {
					super.onError(error);
					dismissLoading();
					showToast(error);
				}
			};
		}
		String url = HttpOperation.BASE_URL_INIT
				+ "api/oldiekeepwatchapp/list?nurseUid="
				+ NurseApplication.getLoginDto().getUser().getId()
				+ "&date=" + date;
		LoadConfig config = LoadConfig.getInstance().setCheckLogin(false)
				.setCache(false);
		showLoading();
		xgListLoader.loadAssessByAsync(url, this, config);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.img_ssk_record_data_right) {
			if (!isSameDay(cal, todayCal)) {
				// 只有当前时间不是今天的时候情况下，右边点击有效
				cal.add(Calendar.DAY_OF_MONTH, 1);
				date = DATE_FORMAT_EN.format(cal.getTime());
				tx_ssk_record_data.setText(DATE_FORMAT_CN.format(cal.getTime()));
				if (isSameDay(cal, todayCal)) {
					img_ssk_record_data_right
							.setImageResource(R.drawable.img_ssk_record_right_dark);
				}
				fillData();
			}
		} else if (id == R.id.img_ssk_record_data_left) {
			cal.add(Calendar.DAY_OF_MONTH, -1);
			date = DATE_FORMAT_EN.format(cal.getTime());
			tx_ssk_record_data.setText(DATE_FORMAT_CN.format(cal.getTime()));
			img_ssk_record_data_right
					.setImageResource(R.drawable.img_ssk_record_right_blue);
			fillData();
		} else if (id == R.id.tx_ssk_record_data) {// 点击了日期
			chooseQueryDate();
		}

	}

	// 点击日期选择查询日期
	private void chooseQueryDate() {
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

					}

				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE));

		dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialog instanceof DatePickerDialog) {
							try {
								DatePicker tmpDatePicker = ((DatePickerDialog) dialog)
										.getDatePicker();
								int year = tmpDatePicker.getYear();
								int month = tmpDatePicker.getMonth();
								int day = tmpDatePicker.getDayOfMonth();
								cal.set(Calendar.YEAR, year);
								cal.set(Calendar.MONTH, month);
								cal.set(Calendar.DATE, day);
								tx_ssk_record_data.setText(DATE_FORMAT_CN
										.format(cal.getTime()));
								date = DATE_FORMAT_EN.format(cal.getTime());
								fillData();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						dialog.dismiss();
					}
				});
		dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	// 判断是否为本日
	private boolean isSameDay(Calendar cal, Calendar today) {
		if (cal.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			if (cal.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
				if (cal.get(Calendar.DATE) == today.get(Calendar.DATE)) {
					return true;
				}
			}
		}
		return false;
	}
}
