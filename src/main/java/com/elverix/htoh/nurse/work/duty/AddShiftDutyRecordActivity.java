/*
 * Builds and submits a new shift handover record for the logged-in nurse. onCreate reads the
 * nurse's details from the login, finds the views, wires the click handlers only when those
 * details exist, and starts loading handover templates into templateDtos. The receiving nurse
 * comes back from ChooseNurseActivity through onActivityResult, and the times come from a date
 * picker. The content is either typed or filled from a chosen template. submit checks the required
 * fields in order, builds a form body and posts it, and finishes with RESULT_OK on success.
 */
package com.elverix.htoh.nurse.work.duty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.dialog.ListConfirmDialogFrg;
import com.lanrefen.healson.dialog.SimpleConfirmListener;
import com.lanrefen.healson.load.EmptyRequest;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.CalendarUtils;
import com.lanrefen.healson.util.DateTimePickDialogUtil;
import com.lanrefen.healson.util.PatternUtil;
import com.lanrefen.healson.util.StrUtils;
import com.lanrefen.healson.widget.CustomDatePicker;
import com.elverix.htoh.nurse.NurseApplication;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.login.LoginDto;
import com.elverix.htoh.nurse.login.NurseWorkerInfoDto;
import com.elverix.htoh.nurse.work.ListDialogAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddShiftDutyRecordActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request code that onActivityResult matches in order to take the chosen receiving nurse.
	 */
	private static final int REQUEST_NURSE_CHOOSE = 101;

	private Context mContext;
	private Loader<EmptyRequest> submitLoader;
	private Loader<JgShiftDutyTemplateDto> templateLoader;
	/**
	 * Filled by templateLoader and read by the template dialog. The same list is cleared and
	 * refilled, so a dialog opened before loading finishes shows whatever has arrived so far.
	 */
	private List<JgShiftDutyTemplateDto> templateDtos;
	/**
	 * The last confirmed template, or null; its name is handed to the dialog adapter each time the
	 * dialog opens.
	 */
	private JgShiftDutyTemplateDto choosedTemplateDto;
	private NurseWorkerInfoDto infoDto;

	/**
	 * The receiving nurse's uid. -1 means none has been chosen, and submit refuses any value of 0
	 * or below.
	 */
	private int nurseUid;

	private TextView sendNurseNameText, receiveNurseNameText;

	private TextView templateText, startTimeText, endTimeText;

	private EditText contentEdit, remarkEdit;

	private Button submitBtn;

	private LinearLayout receiveNurseNameLayout, templateLayout,
			startTimeLayout, endTimeLayout;

	private CustomDatePicker customDatePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shift_duty_add);
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the form opens, even though the form has edit
		// fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setActivityTitle("新增交班记录");
		registerBackBtn();

		mContext = this;

		LoginDto loginDto = NurseApplication.getLoginDto();
		if (loginDto != null) {
			infoDto = loginDto.getNurseWorkerInfo();
		}

		templateDtos = new ArrayList<JgShiftDutyTemplateDto>();
		nurseUid = -1;
		initView();
		// fillData reads infoDto, which is only set when a login exists; without one the form
		// stays inert. It must run after initView, because the views must be found before
		// listeners are attached.
		if (infoDto != null) {
			fillData();
		}
		loadTemplateData();
	}

	private void initView() {
		sendNurseNameText = (TextView) findViewById(R.id.tv_send_nurse_name);
		receiveNurseNameLayout = (LinearLayout) findViewById(R.id.ll_receive_nurse_name);
		receiveNurseNameText = (TextView) findViewById(R.id.tv_receive_nurse_name);
		templateLayout = (LinearLayout) findViewById(R.id.ll_template);
		templateText = (TextView) findViewById(R.id.tv_template);
		startTimeLayout = (LinearLayout) findViewById(R.id.ll_start_time);
		startTimeText = (TextView) findViewById(R.id.tv_start_time);
		endTimeLayout = (LinearLayout) findViewById(R.id.ll_end_time);
		endTimeText = (TextView) findViewById(R.id.tv_end_time);
		contentEdit = (EditText) findViewById(R.id.et_content);
		remarkEdit = (EditText) findViewById(R.id.et_remark);
		submitBtn = (Button) findViewById(R.id.btn_submit);

	}

	/**
	 * The click listeners are attached here rather than in initView, so no row and no submit
	 * button responds without login details. That is why submit can call infoDto.getUid() without
	 * a null check.
	 */
	private void fillData() {
		sendNurseNameText.setText(StrUtils
				.defIfNull(infoDto.getRealName(), ""));
		receiveNurseNameLayout.setOnClickListener(this);
		templateLayout.setOnClickListener(this);
		startTimeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	private void chooseTime(final TextView timeView) {
		DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
				this, CalendarUtils.getFormatNowTime());
		dateTimePicKDialog.dateTimePicKDialog(timeView, false);
	}

	/**
	 * Builds a new picker on every tap, covering 2008-01-01 00:00 to 2108-01-01 00:00 with the
	 * time shown; the chosen text goes straight into timeView.
	 */
	private CustomDatePicker initDatePicker(Context context,

	final TextView timeView) {

		customDatePicker = new CustomDatePicker(context,

		new CustomDatePicker.ResultHandler() {

			@Override
			public void handle(String time) {
				timeView.setText(time);
			}
		}, "2008-01-01 00:00", "2108-01-01 00:00");

		customDatePicker.showSpecificTime(true);

		customDatePicker.setIsLoop(true);

		return customDatePicker;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_receive_nurse_name:
			chooseReceiveNurse();
			break;
		case R.id.ll_template:
			showChooseTemplateDialog();
			break;
		case R.id.ll_start_time:
			// Start and end differ only in which text view the picker writes into. Both open at
			// the current time, formatted as year-month-day hour:minute to match the picker's
			// bounds.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.CHINA);
			String now = sdf.format(new Date());

			initDatePicker(mContext, startTimeText).show(now);
			break;
		case R.id.ll_end_time:
			SimpleDateFormat endSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
					Locale.CHINA);
			String endNow = endSdf.format(new Date());
			initDatePicker(mContext, endTimeText).show(endNow);
			break;
		case R.id.btn_submit:
			submit();
			break;
		}
	}

	private void showChooseTemplateDialog() {
		ListConfirmDialogFrg dialogFrg = new ListConfirmDialogFrg();
		dialogFrg.setTitle("选择交班模板");
		final ListDialogAdapter<JgShiftDutyTemplateDto> adapter = new ListDialogAdapter<JgShiftDutyTemplateDto>(
				templateDtos, choosedTemplateDto == null ? null
						: choosedTemplateDto.getName()) {

			@Override
			protected String getName(JgShiftDutyTemplateDto t) {
				return t.getName();
			}
		};
		dialogFrg.setAdapter(adapter);
		dialogFrg.setListener(new SimpleConfirmListener() {

			@Override
			public void onConfirm(DialogFragment dialog) {
				// Confirming without a tap keeps the current template, shown as checked, and the
				// content as edited; with none checked it clears both the template name and the
				// content, so stale template text does not stay behind.
				if (adapter.getChecked() == null && choosedTemplateDto != null) {
					dialog.dismiss();
					return;
				}
				choosedTemplateDto = adapter.getChecked();
				if (choosedTemplateDto != null) {
					String html = StrUtils
							.defIfNull(choosedTemplateDto.getContent(), "");
					templateText.setText(StrUtils.defIfNull(choosedTemplateDto
							.getName(), ""));
					// Template content is HTML and is shown as styled text. submit reads it back
					// with toString(), so only the plain text is sent.
					contentEdit.setText(Html.fromHtml(html));
				} else {
					templateText.setText("");
					contentEdit.setText("");
				}
				dialog.dismiss();
			}

		});
		dialogFrg.show(getSupportFragmentManager(), "TemplateFrg");
	}

	private void loadTemplateData() {
		// Built on the first call, so later calls reuse the same callbacks.
		if (templateLoader == null) {
			templateLoader = new Loader<JgShiftDutyTemplateDto>(this) {
				@Override
				public void onSuccess(List<JgShiftDutyTemplateDto> beans) {
					super.onSuccess(beans);
					dismissLoading();
					// A null result leaves the templates already loaded in place. A non-null one
					// replaces them entirely, so entries do not pile up across cache and network
					// deliveries.
					if (beans != null) {
						templateDtos.clear();
						templateDtos.addAll(beans);
					}
				}

				@Override
				public void onCacheSuccess(List<JgShiftDutyTemplateDto> beans) {
					super.onCacheSuccess(beans);
					dismissLoading();
					if (beans != null) {
						templateDtos.clear();
						templateDtos.addAll(beans);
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

		final String url = HttpOperation.BASE_URL
				+ "/oldie/app/nurse/shiftduty/template/list";

		LoadConfig loadConfig = LoadConfig.getInstance().setCache(true)
				.setCheckLogin(true).setCacheTime(600L);

		showLoading();
		templateLoader.loadAssessByAsync(url, this, loadConfig);
	}

	private void chooseReceiveNurse() {
		Intent nurseIntent = new Intent(this, ChooseNurseActivity.class);
		startActivityForResult(nurseIntent, REQUEST_NURSE_CHOOSE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing nurseUid extra yields -1, which submit then rejects. A cancelled pick leaves
		// the earlier choice and name untouched.
		if (requestCode == REQUEST_NURSE_CHOOSE) {
			if (resultCode == RESULT_OK && data != null) {
				nurseUid = data.getIntExtra("nurseUid", -1);
				String nurseName = data.getStringExtra("nurseName");
				receiveNurseNameText.setText(StrUtils.defIfNull(nurseName, ""));
			}
		}
	}

	private void submit() {

		// The checks stop at the first failure, so the toast names the earliest missing item in
		// the order receiver, start time, end time, content.
		if (nurseUid <= 0) {
			showToast("请选择接班员");
			return;
		}
		String dutyTimeStart = startTimeText.getText().toString();
		if (!PatternUtil.isDateTime(dutyTimeStart)) {
			showToast("请选择交班开始时间");
			return;
		}
		String dutyTimeEnd = endTimeText.getText().toString();
		if (!PatternUtil.isDateTime(dutyTimeEnd)) {
			showToast("请选择交班结束时间");
			return;
		}
		// Trimmed, so content made only of spaces counts as empty.
		String content = contentEdit.getText().toString().trim();
		if (content.length() <= 0) {
			showToast("请输入内容");
			return;
		}
		StringBuffer buffer = new StringBuffer();
		// The form body is built by plain concatenation, the free-text values URL-encoded; an end
		// time earlier than the start time is not checked here.
		buffer.append("receiveUid=").append(nurseUid).append("&sendUid=")
				.append(infoDto.getUid()).append("&dutyTimeStart=")
				.append(dutyTimeStart).append("&dutyTimeEnd=")
				.append(dutyTimeEnd).append("&content=").append(StrUtils.encodeParam(content));
		// The remark is optional and is added only when it is not blank. For example, receiver 12
		// and sender 7 with no remark give
		// receiveUid=12&sendUid=7&dutyTimeStart=…&dutyTimeEnd=…&content=… and no remark key.
		String remark = remarkEdit.getText().toString().trim();
		if (remark.length() > 0) {
			buffer.append("&remark=").append(StrUtils.encodeParam(remark));
		}

		// Created on the first submit and reused, so repeated submits share one set of callbacks.
		if (submitLoader == null) {
			submitLoader = new Loader<EmptyRequest>(this) {
				@Override
				public void onSuccess(EmptyRequest bean) {
					super.onSuccess(bean);
					dismissLoading();
					showToast("发送交班信息成功");
					// RESULT_OK tells the starting activity that a record was added before this
					// screen closes.
					setResult(RESULT_OK);
					finish();
				}

				@Override
				public void onError(String error) {
					super.onError(error);
					dismissLoading();

					showToast(error);
				}
			};
		}

		final String url = HttpOperation.BASE_URL
				+ "/oldie/app/nurse/shiftduty/record/add";

		// Caching is off for this post, and only the login check stays on.
		LoadConfig loadConfig = LoadConfig.getInstance().setCache(false)
				.setCheckLogin(true);
		showLoading();
		submitLoader.loadAssessByPostAsync(url, buffer.toString(), this,
				loadConfig);
	}
}
