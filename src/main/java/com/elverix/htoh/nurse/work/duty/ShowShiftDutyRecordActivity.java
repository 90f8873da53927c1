/*
 * Shows the details of one shift-handover record, fetched by the id passed in the intent, and
 * marks a message read when one is passed. onCreate reads recordId and msgId and posts the
 * mark-read request if msgId is positive. It then binds the views and requests the record, and
 * fillData fills the views when the load succeeds. The content is rendered as HTML with images
 * resolved through URLImageParser, and it scrolls inside its parent; a touch listener decides when
 * the parent may take the gesture. Each request shows a loading indicator that both of its
 * callbacks dismiss.
 */
package com.elverix.htoh.nurse.work.duty;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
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
 * 查看交班记录详情
 * 
 */
public class ShowShiftDutyRecordActivity extends BaseActivity {
	private TextView sendNameText;
	private TextView receiveNameText;
	private TextView statusText;
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView contentText;
	private TextView remarkText;
	private Loader<JgShiftDutyInfoDto> loader;
	/**
	 * Set to -1 when the intent carries no recordId; loadData rejects any value of 0 or less.
	 */
	private int recordId;

	private Loader<EmptyRequest> updateMsgLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shift_duty_detail);
		setActivityTitle("交接班记录详情");
		registerBackBtn();
		recordId = getIntent().getIntExtra("recordId", -1);

		int msgId = getIntent().getIntExtra("msgId", -1);
		if (msgId > 0) {
			// This request is sent before initView runs, which works because its callbacks touch
			// only the loading indicator, a toast and NurseApplication.putRefresh.
			readMsg(msgId);
		}

		initView();
		loadData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		sendNameText = (TextView) findViewById(R.id.tv_send_nurse_name);
		receiveNameText = (TextView) findViewById(R.id.tv_receive_nurse_name);
		startTimeText = (TextView) findViewById(R.id.tv_start_time);
		endTimeText = (TextView) findViewById(R.id.tv_end_time);
		contentText = (TextView) findViewById(R.id.tv_content);
		contentText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				// While the text can still scroll, the parent is told not to intercept, so the
				// drag scrolls the text; on ACTION_UP the parent is allowed to intercept again.
				// Returning false leaves the event to the TextView's own movement method.
				if (canVerticalScroll(contentText)) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (ev.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
				}
				return false;
			}
		});
		remarkText = (TextView) findViewById(R.id.tv_remark);
		statusText = (TextView) findViewById(R.id.tv_receive_status);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Initialises the shared ImageLoader singleton with default settings each time this screen
		// is created.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Compares the laid-out text height with the view height minus compound padding. For example,
	 * text 800 px tall in a 500 px inner area gives a difference of 300, and the method returns
	 * true when scrollY is above 0 or below 299. Equal heights return false, and shorter text
	 * gives a negative difference that returns false at scrollY 0.
	 */
	private boolean canVerticalScroll(TextView contentText) {
		// 当前已滚动的距离
		int scrollDistance = contentText.getScrollY();
		// 文字内容的总高度
		int scrollRange = contentText.getLayout().getHeight();
		// 除去padding后的可见高度
		int scrollExtent = contentText.getHeight()
				- contentText.getCompoundPaddingTop()
				- contentText.getCompoundPaddingBottom();
		// 可以滑动的距离
		int scrollDifference = scrollRange - scrollExtent;
		if (scrollDifference == 0) {// 内容全部显示
			return false;
		} else {
			if (scrollDistance > 0
					|| scrollDistance < scrollDifference - 1) {// 顶部显示不全或者底部显示不全
				return true;
			}
		}
		return false;
	}

	/**
	 * 加载信息
	 */
	private void loadData() {
		// A missing or non-positive id stops here with a toast, so no request is sent and the
		// views stay empty.
		if (recordId <= 0) {
			showToast("交班信息错误");
			return;
		}
		// The loader is created once and reused by any later call.
		if (loader == null) {
			loader = new Loader<JgShiftDutyInfoDto>(this) {

				@Override
				public void onSuccess(JgShiftDutyInfoDto bean) {
					super.onSuccess(bean);
					dismissLoading();
					fillData(bean);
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
				+ "/oldie/app/nurse/shiftduty/record/detail" + "?id="
				+ recordId;
		// Caching is turned off for this request, so every call asks the server for the record.
		LoadConfig config = LoadConfig.getInstance().setCache(false)
				.setCheckLogin(true);
		showLoading();
		loader.loadAssessByAsync(url, this, config);
	}

	/**
	 * 填充信息
	 */
	private void fillData(JgShiftDutyInfoDto dto) {
		URLImageParser urlParser = new URLImageParser(contentText);
		sendNameText.setText(StrUtils.defIfNull(
				dto.getSendNurseName(), ""));
		receiveNameText.setText(StrUtils.defIfNull(
				dto.getReceiveNurseName(), ""));
		startTimeText.setText(StrUtils.defIfNull(
				dto.getDutyTimeStart(), ""));
		endTimeText.setText(StrUtils.defIfNull(
				dto.getDutyTimeEnd(), ""));
		// ScrollingMovementMethod lets the content scroll within its own bounds, which is the
		// state canVerticalScroll measures.
		contentText.setMovementMethod(new ScrollingMovementMethod());
		// Content is parsed as HTML; img sources are handed to urlParser, which is built on
		// contentText, and no tag handler is given.
		contentText.setText(Html.fromHtml(
				StrUtils.defIfNull(dto.getContent(), ""), urlParser, null));
		remarkText
				.setText(StrUtils.defIfNull(dto.getRemark(), ""));
		statusText.setText(createStatus(dto.getStatus()));
	}

	/**
	 * 创建状态描述
	 */
	private String createStatus(Integer status) {
		String ret = "";
		if (status == null) {
			ret = "";
		} else if (status == 0) {
			ret = "待接班";
		} else if (status == 1) {
			ret = "已接班";
		}
		return ret;
	}

	/**
	 * 消息中的交接班记录，完成阅读提交阅读
	 * 
	 * @param msgId
	 */
	private void readMsg(int msgId) {
		if (updateMsgLoader == null) {
			updateMsgLoader = new Loader<EmptyRequest>(this) {

				@Override
				public void onSuccess(EmptyRequest bean) {
					super.onSuccess(bean);
					dismissLoading();
					NurseApplication.putRefresh("hint_shift_duty", null);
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
				+ "/messagecenter/nurse/setmessagestatus";
		String param = "msgIDs=" + msgId + "&status=1";
		LoadConfig config = LoadConfig.getInstance().setCache(false)
				.setCheckLogin(true);
		showLoading();
		updateMsgLoader.loadAssessByPostAsync(url, param, this, config);
	}

}
