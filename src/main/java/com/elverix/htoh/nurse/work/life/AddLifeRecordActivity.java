/*
 * Form for adding a life record for one elderly resident. The resident is either read from the
 * local OldieServer store by obiId, or built from a scanned ClientInforBean that arrives with a
 * preselected type. When both the resident and the logged-in worker's info are present, onCreate
 * fills the header, wires the type and time pickers, and loads the type list into typeDtos, which
 * the type dialog reads. submitAllInfo, which overrides the UplaodPicActivity method, validates
 * the inputs and builds a form body that includes any photo attachment JSON, then posts it. On
 * success the screen returns RESULT_OK and finishes.
 */
package com.elverix.htoh.nurse.work.life;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrefen.healson.dialog.ListConfirmDialogFrg;
import com.lanrefen.healson.dialog.SimpleConfirmListener;
import com.lanrefen.healson.load.EmptyRequest;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.photo.UplaodPicActivity;
import com.lanrefen.healson.util.PatternUtil;
import com.lanrefen.healson.util.StrUtils;
import com.lanrefen.healson.widget.CustomDatePicker;
import com.elverix.htoh.nurse.NurseApplication;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.login.LoginDto;
import com.elverix.htoh.nurse.login.NurseWorkerInfoDto;
import com.elverix.htoh.nurse.oldie.OldieBaseInfoDto;
import com.elverix.htoh.nurse.oldie.db.OldieServer;
import com.elverix.htoh.nurse.scan.ClientInforBean;
import com.elverix.htoh.nurse.utils.ImgUtils;
import com.elverix.htoh.nurse.work.ListDialogAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddLifeRecordActivity extends UplaodPicActivity {
	private TextView lifeTypeName;
	private TextView recordTimeText;
	private OldieBaseInfoDto dto;
	private NurseWorkerInfoDto infoDto;
	private LinearLayout lifeTypeLayout;
	private LinearLayout recordTimeLayout;
	private Loader<JgLifeRecordTypeDto> lifeTypeLoader;
	private Loader<EmptyRequest> submitLoader;
	private EditText contentEdit;
	private EditText remarkEdit;
	private List<JgLifeRecordTypeDto> typeDtos;
	private JgLifeRecordTypeDto choosedTypeDto;
	private CustomDatePicker customDatePicker;
	private Context mContext;
	private String typeNameStr;
	private ClientInforBean inforBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView runs before super.onCreate, so the layout is already in place when
		// UplaodPicActivity's onCreate runs.
		setContentView(R.layout.activity_nurse_life_work_add);
		super.onCreate(savedInstanceState);
		// 进入页面时隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setActivityTitle("新增生活记录");
		registerBackBtn();
		mContext = this;
		LoginDto loginDto = NurseApplication.getLoginDto();
		if (loginDto != null) {
			infoDto = loginDto.getNurseWorkerInfo();
		}
		// -1 means no obiId extra was given; this is taken as arrival from the scan screen, where
		// the resident and the type come as Parcelable extras instead.
		int obiId = getIntent().getIntExtra("obiId", -1);
		if (obiId != -1) {
			OldieServer oldieServer = OldieServer
					.getInstance(getApplicationContext());
			dto = oldieServer.get(obiId);
		} else {// 从扫描界面跳过来
			inforBean = getIntent().getExtras().getParcelable("oldie_bean");
			// On this path a type is already chosen, so its name is shown, and submitting needs no
			// choice from the dialog.
			choosedTypeDto = getIntent().getExtras().getParcelable("typeDtos");
			if (null != inforBean) {
				dto = new OldieBaseInfoDto();
				dto.setId(inforBean.getId());
				dto.setUid(inforBean.getUid());
				dto.setName(inforBean.getClinetName());
				dto.setNickname(inforBean.getNickName());
				dto.setSeqNO(inforBean.getShowNO());
				dto.setHeadPhotoURL(inforBean.getHeadPhotoURL());
				dto.setSex(inforBean.getSex());
			}
			typeNameStr = choosedTypeDto.getName();
		}
		// If either object is missing, none of the views below are bound or given listeners, and
		// no types are loaded.
		if (dto != null && infoDto != null) {
			((TextView) findViewById(R.id.tv_worker_name)).setText(StrUtils
					.defIfNull(infoDto.getRealName(), ""));
			((TextView) findViewById(R.id.tv_oldie_name)).setText(StrUtils
					.defIfNull(dto.getName(), ""));
			((TextView) findViewById(R.id.tv_oldie_seqNO)).setText("编号："
					+ StrUtils.defIfNull(dto.getSeqNO(), ""));
			if (dto.getHeadPhotoURL() != null) {
				ImgUtils.display(dto.getHeadPhotoURL(),
						(ImageView) findViewById(R.id.iv_oldie_head));
			}
			lifeTypeName = (TextView) findViewById(R.id.tv_life_type_name);
			if (!TextUtils.isEmpty(typeNameStr)) {
				lifeTypeName.setText(typeNameStr);
			}
			lifeTypeLayout = (LinearLayout) findViewById(R.id.ll_life_type_name);
			lifeTypeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showChooseTypeDialog();
				}
			});
			recordTimeLayout = (LinearLayout) findViewById(R.id.ll_record_time);
			recordTimeText = (TextView) findViewById(R.id.tv_record_time);
			recordTimeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The picker opens on the current time, formatted as year-month-day
					// hour:minute.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm", Locale.CHINA);
					String now = sdf.format(new java.util.Date());
					initDatePicker(mContext, recordTimeText).show(now);
				}
			});
			remarkEdit = (EditText) findViewById(R.id.et_remark);
			contentEdit = (EditText) findViewById(R.id.et_content);
			typeDtos = new ArrayList<JgLifeRecordTypeDto>();

			loadTypeData();
		}
	}

	/**
	 * 初始化日期选择控件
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
		customDatePicker.showSpecificTime(true); // 显示时和分
		customDatePicker.setIsLoop(true); // 允许循环滚动
		return customDatePicker;
	}

	@Override
	protected boolean submitAllInfo() {
		if (NurseApplication.getLoginDto() == null
				|| NurseApplication.getLoginDto().getUser() == null) {
			return false;
		}
		int nurseUid = NurseApplication.getLoginDto().getUser().getId();
		if (choosedTypeDto == null) {
			showToast("请选择记录类型");
			return false;
		}
		// Only the text shown in recordTimeText is checked here, and only the picker's handler
		// writes it.
		String recordTime = recordTimeText.getText().toString();
		if (!PatternUtil.isDateTime(recordTime)) {
			showToast("请选择开始时间");
			return false;
		}
		if (choosedTypeDto == null) {
			showToast("请选择项目类型");
			return false;
		}
		String content = contentEdit.getText().toString().trim();
		if (content.length() <= 0) {
			showToast("请输入生活记录内容");
			return false;
		}
		StringBuffer buffer = new StringBuffer();
		// Content, remark and photo JSON are URL-encoded, so an ampersand or equals sign in them
		// stays in its field.
		buffer.append("nurseUid=").append(nurseUid).append("&obiId=")
				.append(dto.getId()).append("&lftId=")
				.append(choosedTypeDto.getId()).append("&recordTime=")
				.append(recordTime).append("&content=").append(StrUtils.encodeParam(content));
		String remark = remarkEdit.getText().toString().trim();
		// The remark is optional and is left out when it is blank after trimming.
		if (remark.length() > 0) {
			buffer.append("&remark=").append(StrUtils.encodeParam(remark));
		}
		String json = createAttachmentJson(true);
		// A null result means there is nothing to attach, so the photopaths field is left out.
		if (json != null) {
			buffer.append("&photopaths=").append(StrUtils.encodeParam(json));
		}
		// Created on the first submit and reused on later ones.
		if (submitLoader == null) {
			submitLoader = new Loader<EmptyRequest>(this) {

				@Override
				public void onSuccess(EmptyRequest bean) {
					super.onSuccess(bean);
					dismissLoading();
					// RESULT_OK tells the calling screen that a record was added.
					AddLifeRecordActivity.this.setResult(Activity.RESULT_OK);
					finish();
				}

				@Override
				public void onError(String message) {
					super.onError(message);
					dismissLoading();
					showToast(message);
				}
			};
		}
		String url = HttpOperation.BASE_URL
				+ "/oldie/app/nurse/life/record/add";
		LoadConfig config = LoadConfig.getInstance().setCache(false)
				.setCheckLogin(true);
		showLoading();
		submitLoader.loadAssessByPostAsync(url, buffer.toString(), this, config);
		return false;
	}

	/**
	 * 加载生活记录类型
	 */
	private void loadTypeData() {
		// Fresh and cached results both replace the contents of typeDtos in place, and a null
		// result keeps the old list. The dialog adapter is built on this same list object, so it
		// lists the latest types each time the dialog opens.
		if (lifeTypeLoader == null) {
			lifeTypeLoader = new Loader<JgLifeRecordTypeDto>(this) {

				@Override
				public void onSuccess(List<JgLifeRecordTypeDto> beans) {
					super.onSuccess(beans);
					dismissLoading();
					if (beans != null) {
						typeDtos.clear();
						typeDtos.addAll(beans);
					}
				}

				@Override
				public void onCacheSuccess(List<JgLifeRecordTypeDto> beans) {
					super.onCacheSuccess(beans);
					dismissLoading();
					if (beans != null) {
						typeDtos.clear();
						typeDtos.addAll(beans);
					}
				}

				@Override
				public void onError(String message) {
					super.onError(message);
					dismissLoading();
					showToast(message);
				}
			};
		}
		String url = HttpOperation.BASE_URL
				+ "/oldie/app/nurse/life/record/type/list";
		// Unlike the other requests here, this one allows caching, with setCacheTime(10 * 60), so
		// onCacheSuccess may fill the list.
		LoadConfig config = LoadConfig.getInstance().setCache(true)
				.setCheckLogin(true).setCacheTime(10 * 60);
		showLoading();
		lifeTypeLoader.loadAssessByAsync(url, this, config);
	}

	/**
	 * 显示选择生活记录类型对话框
	 */
	private void showChooseTypeDialog() {
		// Builds a new dialog and adapter on each tap. The adapter gets the current type's name,
		// or null when no type is chosen, and getName supplies each row's label.
		ListConfirmDialogFrg dialogFrg = new ListConfirmDialogFrg();
		dialogFrg.setTitle("选择生活类型");
		final ListDialogAdapter<JgLifeRecordTypeDto> adapter = new ListDialogAdapter<JgLifeRecordTypeDto>(
				typeDtos, choosedTypeDto == null ? null : choosedTypeDto
						.getName()) {

			@Override
			protected String getName(JgLifeRecordTypeDto t) {
				return t.getName();
			}
		};
		dialogFrg.setAdapter(adapter);
		dialogFrg.setListener(new SimpleConfirmListener() {

			@Override
			public void onConfirm(DialogFragment dialog) {
				// Confirming without a tap keeps the current type, shown as checked; with none
				// checked it clears the choice, and submission then asks for a type.
				if (adapter.getChecked() == null && choosedTypeDto != null) {
					dialog.dismiss();
					return;
				}
				choosedTypeDto = adapter.getChecked();
				if (choosedTypeDto != null) {
					lifeTypeName.setText(StrUtils.defIfNull(
							choosedTypeDto.getName(), ""));
				} else {
					lifeTypeName.setText("");
				}
				dialog.dismiss();
			}
		});
		// LifeTypeFrg is the tag under which the dialog is added to the support FragmentManager.
		dialogFrg.show(getSupportFragmentManager(), "LifeTypeFrg");
	}

}
