/*
 * Shows the life records of the oldie currently picked for this screen, fetched from the server by
 * that oldie's id. onCreate reads the chosen id stored in NurseApplication and looks the oldie up
 * through OldieServer. It then binds a shared list to LifeRecordAdapter and starts the first load.
 * The overflow menu opens a chooser or an add screen for a result; a successful result reloads the
 * list, and after a choice the oldie is looked up again first. Tapping a row opens the record's
 * detail screen with the oldie and record ids.
 */
package com.elverix.htoh.nurse.work.life;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.elverix.htoh.nurse.NurseApplication;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.main.OldieChooseActivity;
import com.elverix.htoh.nurse.oldie.OldieBaseInfoDto;
import com.elverix.htoh.nurse.oldie.db.OldieServer;
import com.elverix.htoh.nurse.utils.LogUtils;
import com.elverix.htoh.nurse.work.OldieConstants;

import java.util.ArrayList;
import java.util.List;

/*
 * 生活记录列表
 * 
 */
public class LifeRecordActivity extends BaseActivity {
	/**
	 * This is the same list instance the adapter reads; each load clears and refills it in place,
	 * so the adapter sees the new rows without being rebuilt.
	 */
	private List<JgLifeRecordDto> lifeRecordDtos;
	private LifeRecordAdapter adapter;
	private OldieServer oldieServer;
	/**
	 * Created on the first load and reused for every reload; its callbacks read infoDto when they
	 * run, so they follow a later change of oldie.
	 */
	private Loader<LifeRecordInfo> recordLoader;
	/**
	 * Null until a chosen oldie is found; while it is null, loads are skipped and the add menu
	 * item only shows a toast.
	 */
	private OldieBaseInfoDto infoDto;
	private ListView listView;

	/**
	 * Distinct codes let onActivityResult tell a finished chooser from a finished add screen.
	 */
	private static final int REQUEST_CHOOSE_OLDIE = 101,REQUEST_LIFE_RECORD_ADD=102;
	private PopupWindow popupWindow;
	/**
	 * Screen density, used to turn the popup's dp size into pixels.
	 */
	private float density;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nurse_record);
		setActivityTitle("生活记录");
		registerBackBtn();
		setActivityRightImg(R.drawable.icon_menu_more,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPopupWindow(v);
					}
				});
		density = getResources().getDisplayMetrics().density;

		oldieServer = OldieServer.getInstance(getApplicationContext());
		// Must run before the adapter is made so the adapter starts with the chosen oldie, which
		// may still be null.
		fillInfoDto();
		listView = (ListView) findViewById(R.id.list_view);
		lifeRecordDtos = new ArrayList<JgLifeRecordDto>();
		adapter = new LifeRecordAdapter(infoDto, lifeRecordDtos);
		listView.setAdapter(adapter);
	
		initListViewListener();
		loadRecord();
	}
	
	/**
	 * Builds the popup on the first call only and reuses it, anchoring it under the tapped menu
	 * icon each time.
	 */
	private void showPopupWindow(View v) {
		if (popupWindow == null) {
			View view = View.inflate(this,
					R.layout.popup_window_detection_heart, null);
			LinearLayout chooseLayout = (LinearLayout) view
					.findViewById(R.id.ll_relation);
			LinearLayout addLayout = (LinearLayout) view
					.findViewById(R.id.ll_certificate);

			chooseLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent chooseIntent = new Intent(LifeRecordActivity.this,
							OldieChooseActivity.class);
					chooseIntent.putExtra("showFlag", OldieChooseActivity.FLAG_LIFE_RECORD);
					startActivityForResult(chooseIntent, REQUEST_CHOOSE_OLDIE);
					popupWindow.dismiss();
				}
			});
			addLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LifeRecordActivity.this,
							AddLifeRecordActivity.class);
					if(infoDto!=null){
						intent.putExtra("obiId", infoDto.getId());
						startActivityForResult(intent, REQUEST_LIFE_RECORD_ADD);
					}else{
						showToast("您暂无护理的老人！");
					}
					popupWindow.dismiss();
				}
			});

			// The size in dp is scaled to pixels, so at density 2.0 the popup is 200 by 140
			// pixels; the true flag makes it focusable.
			popupWindow = new PopupWindow(view, (int) (100 * density),
					(int) (70 * density), true);

			// 显示气泡一定要有setBackgroundDrawable
			// 若要实现点击外部时气泡消失的效果则需要有个背景
			popupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_trans));

			// 当点击屏幕时，使popupWindow消失
			popupWindow.setOutsideTouchable(true);

		}

		popupWindow.showAsDropDown(v, 0, 0);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A different oldie may have been chosen, so its details and title are refreshed before
		// its records are fetched.
		if (requestCode == REQUEST_CHOOSE_OLDIE && resultCode == RESULT_OK) {
			fillInfoDto();
			loadRecord();
		}
		// Same oldie with a new record, so only the list needs fetching again.
		if (requestCode == REQUEST_LIFE_RECORD_ADD && resultCode == RESULT_OK) {
			loadRecord();
		}
	}
	
	/**
	 * An oldie named X gives the title 生活记录(X). If no id is stored, nothing changes; if the id is
	 * not found, infoDto becomes null and the title keeps its last value.
	 */
	private void fillInfoDto() {
		Integer obiId = NurseApplication.getOldie(OldieConstants.RECORD_LIFE);
		if (obiId != null) {
			infoDto = oldieServer.get(obiId);
			if (infoDto != null) {
				setActivityTitle("生活记录(" + infoDto.getName() + ")");
			}
		}
	}
	
	/**
	 * Does nothing without an oldie. Each call shows the loading indicator, and both callbacks
	 * dismiss it.
	 */
	private void loadRecord() {
		if (infoDto != null) {
			if (recordLoader == null) {
				recordLoader = new Loader<LifeRecordInfo>(this) {
					@Override
					public void onSuccess(LifeRecordInfo bean) {
						super.onSuccess(bean);
						dismissLoading();
						if (bean != null) {
							// A null record list keeps the rows already shown, but the header name
							// is still refreshed.
							if (bean.getRecordDtos() != null) {
								lifeRecordDtos.clear();
								lifeRecordDtos.addAll(bean.getRecordDtos());
							}
							adapter.setOldieDto(infoDto);
							adapter.notifyDataSetChanged();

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
			String url = HttpOperation.BASE_URL
					+ "/oldie/app/nurse/life/record/listallbyobiid?obiId=" + infoDto.getId();
			showLoading();
			LogUtils.e(url);
			// With caching off, every reload asks the server again, including the one after a
			// record is added; login is checked before the request.
			LoadConfig config = LoadConfig.getInstance().setCache(false)
					.setCheckLogin(true);
			recordLoader.loadAssessByAsync(url, this, config);
		}
	}
	
	
	private void initListViewListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the shared list directly, which matches the rows because
				// getCount reads the same list.
				JgLifeRecordDto dto = lifeRecordDtos.get(position);
				if (dto != null && infoDto != null) {
					Intent intent = new Intent(LifeRecordActivity.this,
							ShowLifeRecordActivity.class);
					intent.putExtra("obiId", infoDto.getId());
					intent.putExtra("recordId", dto.getId());
					startActivity(intent);
				}
			}
		});
	}
}
