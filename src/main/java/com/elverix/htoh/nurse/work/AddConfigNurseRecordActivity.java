/*
 * Screen that adds a nurse record for one elder. onCreate loads the elder by the obiId extra from
 * the local OldieServer, fills the header from that record and from intent extras, and attaches a
 * date-time picker to the start and end time fields. submitAllInfo, the hook called by
 * UplaodPicActivity, checks the login and both times. It then builds a form body with ids, times,
 * price, remark and the uploaded photos' JSON and posts it. On success the screen closes with
 * RESULT_OK; on error it shows a toast.
 */
package com.elverix.htoh.nurse.work;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrefen.healson.load.EmptyRequest;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.photo.UplaodPicActivity;
import com.lanrefen.healson.util.CalendarUtils;
import com.lanrefen.healson.util.DateTimePickDialogUtil;
import com.lanrefen.healson.util.PatternUtil;
import com.lanrefen.healson.util.StrUtils;
import com.lanrefen.healson.widget.CustomDatePicker;
import com.elverix.htoh.nurse.NurseApplication;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.oldie.OldieBaseInfoDto;
import com.elverix.htoh.nurse.oldie.db.OldieServer;
import com.elverix.htoh.nurse.utils.ImgUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 护理记录 添加护理记录界面
 * AddConfigNurseRecordActivity.java
 */
public class AddConfigNurseRecordActivity extends UplaodPicActivity {

	private Context mContext;
	private TextView startTimeText;
	private LinearLayout startTimeLayout;
	private TextView endTimeText;
	private LinearLayout endTimeLayout;
	private EditText remarkEdit;
	private OldieBaseInfoDto dto;

	private int npjId;
	private int npjconId;
	private double price;
	
	private Loader<EmptyRequest> submitLoader;
	private CustomDatePicker customDatePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate already has this
		// content view in place.
		setContentView(R.layout.activity_nurse_work_config_add);
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens, even though the remark field can
		// take focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		mContext = this;
		setActivityTitle("护理记录");
		registerBackBtn();
		// If -1 or an unknown id yields no dto, none of the views are set up, startTimeText and
		// the other fields stay null, and submitAllInfo sends nothing.
		int obiId = getIntent().getIntExtra("obiId", -1);
		OldieServer oldieServer = OldieServer.getInstance(getApplicationContext());
		dto = oldieServer.get(obiId);
		if(dto != null){
			((TextView)findViewById(R.id.tv_oldie_name)).setText(StrUtils.defIfNull(dto.getName(), ""));
			((TextView)findViewById(R.id.tv_oldie_seqNO)).setText("编号："+ StrUtils.defIfNull(dto.getSeqNO(), ""));
			ImageView headImage = (ImageView) findViewById(R.id.iv_oldie_head);
			if (dto.getHeadPhotoURL() != null) {
				ImgUtils.display(dto.getHeadPhotoURL(), headImage);
			} else if (dto.getSex() == 1) {
				headImage.setImageResource(R.drawable.icon_head_oldie_female);
			} else {
				headImage.setImageResource(R.drawable.icon_head_oldie_male);
			}
			// Missing ids default to -1 and are sent to the server as they are.
			npjId = getIntent().getIntExtra("npjId", -1);
			npjconId = getIntent().getIntExtra("npjconId", -1);
			String projectName = getIntent().getStringExtra("projectName");
			if(projectName != null) ((TextView)findViewById(R.id.tv_project_name)).setText(projectName);
			String projectTypeName = getIntent().getStringExtra("projectTypeName");
			if(projectTypeName != null) ((TextView)findViewById(R.id.tv_project_type_name)).setText(projectTypeName);
			String period = getIntent().getStringExtra("period");
			if(period != null) ((TextView)findViewById(R.id.tv_period)).setText(period);
			String quantity = getIntent().getStringExtra("quantity");
			if(quantity != null) ((TextView)findViewById(R.id.tv_quantity)).setText(quantity);
			// Example: price 12.5 and unitType "h" display as "12.5元/h". With no unitType the
			// suffix is left off, and a missing price shows as "0.0元".
			price = getIntent().getDoubleExtra("price", 0);
			String priceStr = price + "元";
			String unitType = getIntent().getStringExtra("unitType");
			if(unitType != null) priceStr += "/" + unitType;
			((TextView)findViewById(R.id.tv_price)).setText(priceStr);

			startTimeLayout = (LinearLayout) findViewById(R.id.ll_start_time);
			startTimeText = (TextView) findViewById(R.id.tv_starttime);
			startTimeLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The picker opens at the current time, formatted in the same yyyy-MM-dd HH:mm
					// pattern the picker uses.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
					String currentTime = simpleDateFormat.format( new Date()); 
					initDatePicker(mContext, startTimeText).show(currentTime);
				}
			});
			endTimeLayout = (LinearLayout) findViewById(R.id.ll_end_time);
			endTimeText = (TextView) findViewById(R.id.tv_endtime);
			endTimeLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
					String currentTime = simpleDateFormat.format( new Date()); 
					initDatePicker(mContext, endTimeText).show(currentTime);
				}
			});

			remarkEdit = (EditText) findViewById(R.id.et_remark);
			
		}
	}

	/**
	 * 选择时间
	 */
	private void chooseTime(TextView timeView){
		// Alternative picker dialog seeded with the current formatted time, writing its result
		// into the given view.
		DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this, CalendarUtils.getFormatNowTime());
		dateTimePicKDialog.dateTimePicKDialog(timeView);
	}
	/**
	 * 选择时间
	 */
	private CustomDatePicker initDatePicker(Context context, final TextView timeView){
		// Each call builds a new picker, replaces the field and limits choices to 2008 through
		// 2108. The chosen time is written straight into the target TextView.
		customDatePicker = new CustomDatePicker(context, new CustomDatePicker.ResultHandler() {
			@Override
			public void handle(String time) { // 回调接口，获得选中的时间
				timeView.setText(time);
			}
		}, "2008-01-01 00:00", "2108-01-01 00:00"); // 日期格式：yyyy-MM-dd HH:mm
		customDatePicker.showSpecificTime(true); // 显示时和分
		customDatePicker.setIsLoop(true); // 允许循环滚动
		return customDatePicker;
	}
	
	@Override
	protected boolean submitAllInfo() {
		// Without a loaded elder or a logged-in user, this returns false with no message and no
		// request.
		if (dto == null || NurseApplication.getLoginDto() == null
				|| NurseApplication.getLoginDto().getUser() == null)
			return false;
		// 验证------------------------------------
		int nurseUid = NurseApplication.getLoginDto().getUser().getId();
		String startTime = startTimeText.getText().toString();
		// Each time field's text must pass PatternUtil.isDateTime. Otherwise a toast asks for that
		// time and nothing is sent.
		if(!PatternUtil.isDateTime(startTime)){
			showToast("请选择开始时间");
			return false;
		}
		String endTime = endTimeText.getText().toString();
		if(!PatternUtil.isDateTime(endTime)){
			showToast("请选择结束时间");
			return false;
		}
		// 组装数据------------------------------------
		StringBuffer buffer = new StringBuffer();
		buffer.append("nurseUid=").append(nurseUid); // 当前护士
		buffer.append("&obiId=").append(dto.getId()); // 老人
		// The record is always sent as in-plan with quantity 1, so amount equals price. Example:
		// price 30.0 gives "&price=30.0&quantity=1&amount=30.0".
		buffer.append("&isOutPlan=").append(0); // 派单
		buffer.append("&npjId=").append(npjId); // 项目
		buffer.append("&npjconId=").append(npjconId); // 项目条款
		buffer.append("&startTime=").append(startTime); // 开始时间
		buffer.append("&endTime=").append(endTime); // 结束时间
		buffer.append("&price=").append(price); // 价格（实际）
		buffer.append("&quantity=").append(1); // 数量
		buffer.append("&amount=").append(price); // 金额

		String remark = remarkEdit.getText().toString().trim();
		if(remark.length()>0){
			// The remark and photo JSON are URL-encoded, so an '&' or '=' in them stays in its field.
			buffer.append("&remark=");
			buffer.append(StrUtils.encodeParam(remark));
		}
		
		// 护理照片 ---------------------------------
		String json = createAttachmentJson(true); // 上传成功的照片
		// createAttachmentJson comes from the base class. A null result leaves out the photopaths
		// parameter.
		if (json != null) {
			buffer.append("&photopaths=");
			buffer.append(StrUtils.encodeParam(json));
		}
		// 创建loader------------------------------------
		if (submitLoader == null) {
			submitLoader = new Loader<EmptyRequest>(this) {
				@Override
				public void onSuccess(EmptyRequest bean) {
					super.onSuccess(bean);
					// On success the loading dialog closes, RESULT_OK goes back to the caller and
					// the screen finishes.
					dismissLoading();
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
		// 提交------------------------------------
		String nurseRecordAddUrl = HttpOperation.BASE_URL + "/oldie/app/nurse/record/add";
		// The request skips the cache and requires a logged-in session.
		LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
		showLoading();
		submitLoader.loadAssessByPostAsync(nurseRecordAddUrl, buffer.toString(), this, config);
		
		// Every path returns false; the actual outcome arrives later through the loader's
		// callbacks.
		return false;
	}
	
	
}
