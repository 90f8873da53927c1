/*
 * Shows one shift-handover record, fetched by the recordId extra, and lets the receiving nurse
 * confirm it. onCreate reads the id, initView binds the views and initialises the shared
 * ImageLoader, and loadData requests the detail. The submit button gets its click listener only in
 * fillData, so confirm is reachable only after a record has loaded. A successful confirm sets the
 * hint_shift_duty refresh key, returns RESULT_OK and finishes.
 */
package com.elverix.htoh.nurse.work.duty;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.EmptyRequest;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.StrUtils;
import com.elverix.htoh.nurse.NurseApplication;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.utils.URLImageParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 护士确认交班记录
 */
public class ConfirmShiftDutyRecordActivity extends BaseActivity {

	private TextView sendNameText;
	private TextView receiveNameText;
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView contentText;
	private TextView remarkText;
	private TextView statusText;

	private Button submitBtn;

	private int recordId;

	private Loader<JgShiftDutyInfoDto> loader;
	private Loader<EmptyRequest> submitLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shift_duty_confirm);
		setActivityTitle("\u786e\u8ba4\u63a5\u73ed");
		registerBackBtn();

		// Defaults to -1 when the extra is absent, which loadData then rejects.
		recordId = getIntent().getIntExtra("recordId", -1);

		initView();
		loadData();
	}

	private void initView() {
		sendNameText = (TextView) findViewById(R.id.tv_send_nurse_name);
		receiveNameText = (TextView) findViewById(R.id.tv_receive_nurse_name);
		startTimeText = (TextView) findViewById(R.id.tv_start_time);
		endTimeText = (TextView) findViewById(R.id.tv_end_time);
		contentText = (TextView) findViewById(R.id.tv_content);
		contentText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a content view that can actually scroll claims the gesture from its parent;
				// otherwise the parent keeps handling the touch.
				if (canVerticalScroll(contentText)) {
					// 内容可滚动时，阻止父控件拦截触摸事件
					v.getParent().requestDisallowInterceptTouchEvent(true);

					// Masking with ACTION_MASK strips the pointer-index bits, so the comparison
					// still works for multi-touch events. On ACTION_UP the parent may intercept
					// again, for gestures that follow.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_UP:
							v.getParent().requestDisallowInterceptTouchEvent(false);
							break;
						default:
							break;
					}
				}
				// Returning false passes the event on to the TextView itself, so
				// ScrollingMovementMethod still scrolls the text.
				return false;
			}
		});
		remarkText = (TextView) findViewById(R.id.tv_remark);
		statusText = (TextView) findViewById(R.id.tv_receive_status);

		submitBtn = (Button) findViewById(R.id.btn_submit);

		// 初始化本地图片缓存加载类
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * 
	 * 加载交班信息详情信息
	 * 
	 */
	private void loadData() {

		// Rejects the -1 default and any other non-positive id. A toast is shown, no request is
		// made, and the fields and submit button stay unset.
		if (recordId <= 0) {
			showToast("\u4ea4\u73ed\u4fe1\u606f\u9519\u8bef");
			return;
		}

		if (loader == null) {
			loader = new Loader<JgShiftDutyInfoDto>(this) {

				@Override
				public void onSuccess(JgShiftDutyInfoDto bean) {
					super.onSuccess(bean);
					dismissLoading();
					fillData(bean);

				}

				@Override
				public void onError(String error) {
					super.onError(error);
					dismissLoading();
					showToast(error);

				}
			};
		}

		String url = HttpOperation.BASE_URL +"/oldie/app/nurse/shiftduty/record/detail?id=" + recordId;

		LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
		showLoading();
		loader.loadAssessByAsync(url, this, config);
	}

	private void fillData(JgShiftDutyInfoDto dto) {
		// The image getter is tied to contentText and passed to Html.fromHtml, so img tags in the
		// record content are resolved through URLImageParser.
		URLImageParser imageGetter = new URLImageParser(contentText);

		// Each text field falls back to an empty string when the record value is null.
		sendNameText.setText(StrUtils.defIfNull(dto.getSendNurseName(), ""));
		receiveNameText.setText(StrUtils.defIfNull(dto.getReceiveNurseName(), ""));
		startTimeText.setText(StrUtils.defIfNull(dto.getDutyTimeStart(), ""));
		endTimeText.setText(StrUtils.defIfNull(dto.getDutyTimeEnd(), ""));
		// Lets the content scroll inside its own view, which the touch listener set in initView
		// depends on.
		contentText.setMovementMethod(new ScrollingMovementMethod());
		contentText.setText(Html.fromHtml(
				StrUtils.defIfNull(dto.getContent(), ""), imageGetter, null));
		remarkText.setText(StrUtils.defIfNull(dto.getRemark(), ""));
		statusText.setText(createStatus(dto.getStatus()));

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
	}

	/**
	 * 生成状态文字
	 * 
	 * @param status
	 *            0：已提交，1：已接班
	 * @return 状态文字，未知状态返回空串
	 */
	private String createStatus(Integer status) {

		// Null, and any status other than 0 or 1, give an empty label; 0 and 1 each map to a fixed
		// label.
		if (status == null) {
			return "";
		}

		if (status == 0) {
			return "\u5f85\u63a5\u73ed";
		} else if (status == 1) {
			return "\u5df2\u63a5\u73ed";
		}

		return "";
	}

	/**
	 * 确认接班
	 */
	private void confirm() {

		if (submitLoader == null) {

			submitLoader = new Loader<EmptyRequest>(this) {

				@Override
				public void onSuccess(EmptyRequest bean) {
					super.onSuccess(bean);
					dismissLoading();

					showToast("\u63a5\u73ed\u6210\u529f");
					//标识交班提醒信息已读
					NurseApplication.putRefresh("hint_shift_duty", null);
					// RESULT_OK is what makes ShiftDutyRecordActivity reload its list from offset
					// 0.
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
		// The record id is sent as a query parameter through the same loadAssessByAsync call as
		// the detail load, with no form body.
		String url = HttpOperation.BASE_URL + "/oldie/app/nurse/shiftduty/record/confirm?id=" + recordId;
		LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
		showLoading();
		submitLoader.loadAssessByAsync(url, this, config);
	}

	/**
	 * Compares the laid-out text height with the height visible inside the compound padding. With
	 * 800 px of text and 500 px visible, scrollDifference is 300, and the view counts as
	 * scrollable while scrollY is above 0 or below 299. With 200 px of text, the difference is
	 * -300 and scrollY 0 gives false.
	 */
	private boolean canVerticalScroll(TextView textView) {
		int scrollY = textView.getScrollY();
		int scrollRange = textView.getLayout().getHeight();
		int scrollExtent = textView.getHeight()
				- textView.getCompoundPaddingTop()
				- textView.getCompoundPaddingBottom();
		int scrollDifference = scrollRange - scrollExtent;

		if (scrollDifference == 0) {
			return false;
		}

		return (scrollY > 0) || (scrollY < scrollDifference - 1);
	}

}
