/*
 * Lists shift-handover records in pages of 5 and routes each tapped record by its status. Status 1
 * opens a read-only detail screen, status 0 opens the confirm screen for a result, and any other
 * status does nothing. The title-bar icon opens the screen for adding a record. loadMore appends
 * from the current offset and loadRefrshDatas replaces the list from offset 0; both share dtos and
 * pageIndex. A confirmed handover triggers a refresh through onActivityResult.
 */
package com.elverix.htoh.nurse.work.duty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.CalendarUtils;
import com.lanrefen.healson.widget.MListView;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 交班记录界面
 */
public class ShiftDutyRecordActivity extends BaseActivity {

	/**
	 * Checked in onActivityResult so that only a result from the confirm screen triggers a reload.
	 */
	private static final int REQUEST_SHIFT_DUTY_RECORD_CONFIRM = 102;

	private MListView listView;
	private ShiftDutyRecordAdapter adapter;
	private List<JgShiftDutyInfoDto> dtos;
	private int pageSize = 5;
	/**
	 * Holds an item offset, advanced by the number of rows received: two full pages bring it to
	 * 10.
	 */
	private int pageIndex = 0;
	private Loader<JgShiftDutyInfoPager> recordLoader;
	private Loader<JgShiftDutyInfoPager> refreshLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_nurse_shift_duty);
		setActivityTitle("\u4ea4\u73ed\u8bb0\u5f55");
		registerBackBtn();

		setActivityRightImg(R.drawable.icon_record_add, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShiftDutyRecordActivity.this, AddShiftDutyRecordActivity.class);
				// Started without a result, so onActivityResult receives nothing from the add
				// screen.
				startActivity(intent);
			}
		});

		initListView(true, true);
		// The first page is fetched through loadMore. pageIndex is still 0, so this requests
		// offset 0 and appends to the empty list.
		loadMore();
	}

	/**
	 * 
	 * 列表的初始化
	 * 
	 * @param isLoadMore
	 * @param isLoadRefresh
	 */
	private void initListView(final boolean isLoadMore, final boolean isLoadRefresh) {
		listView = (MListView) findViewById(R.id.list_view);

		dtos = new ArrayList<JgShiftDutyInfoDto>();
		pageIndex = 0;
		pageSize = 5;
		adapter = new ShiftDutyRecordAdapter(dtos);
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(isLoadMore);
		listView.setPullRefreshEnable(isLoadRefresh);
		if (isLoadRefresh) {
			listView.setRefreshTime(CalendarUtils.getFormatNowTime());
		}

		listView.setXListViewListener(new MListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if (isLoadRefresh) {
					loadRefrshDatas();
				}
			}

			@Override
			public void onLoadMore() {
				if (isLoadMore) {
					loadMore();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header views are subtracted from position to get the index into dtos.
				int pos = position - listView.getHeaderViewsCount();
				JgShiftDutyInfoDto dto = dtos.get(pos);
				if (dto != null) {
					//已接班，显示记录详情
					if (dto.getStatus() != null && dto.getStatus() == 1){

						Intent intent = new Intent(ShiftDutyRecordActivity.this, ShowShiftDutyRecordActivity.class);
						intent.putExtra("recordId", dto.getId());
						startActivity(intent);

					//待接班，进入确认接班页面
					}else if (dto.getStatus() != null && dto.getStatus() == 0){

						Intent intent = new Intent(ShiftDutyRecordActivity.this, ConfirmShiftDutyRecordActivity.class);
						intent.putExtra("recordId", dto.getId());
						// Started for a result, so a RESULT_OK from a confirm can refresh this
						// list.
						startActivityForResult(intent, REQUEST_SHIFT_DUTY_RECORD_CONFIRM);
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or other results leave the list as it is.
		if (requestCode == REQUEST_SHIFT_DUTY_RECORD_CONFIRM && resultCode == RESULT_OK){
			loadRefrshDatas();
		}
	}

	/**
	 * 
	 * 加载更多
	 * 
	 */
	private void loadMore() {
		if (recordLoader == null) {
			recordLoader = new Loader<JgShiftDutyInfoPager>(this) {

				@Override
				public void onSuccess(JgShiftDutyInfoPager bean) {
					super.onSuccess(bean);
					dismissLoading();
					if (bean != null) {
						if (bean.getDatas().size() != 0) {
							// Advances by the rows actually returned. An empty page leaves the
							// offset unchanged and shows a toast.
							pageIndex = pageIndex + bean.getDatas().size();
							dtos.addAll(bean.getDatas());
							adapter.notifyDataSetChanged();
						} else {
							showToast("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
						}
					}
					listView.stopLoadMore();
				}

				@Override
				public void onError(String error) {
					super.onError(error);
					dismissLoading();
					showToast(error);
					listView.stopLoadMore();
				}
			};
		}
		// Paging arguments go in the query string here, whereas the nurse search posts them as a
		// form body.
		String url = HttpOperation.BASE_URL + "/oldie/app/nurse/shiftduty/record/listbypage?"
								+ "pageSize=" + pageSize + "&pageIndex=" + pageIndex;
		showLoading();
		LogUtils.e(url);
		LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
		recordLoader.loadAssessByAsync(url, this, config);
	}

	/**
	 * 
	 * 加载刷新数据
	 * 
	 */
	private void loadRefrshDatas() {
		if (refreshLoader == null) {
			refreshLoader = new Loader<JgShiftDutyInfoPager>(this) {

				@Override
				public void onSuccess(JgShiftDutyInfoPager bean) {
					super.onSuccess(bean);
					dismissLoading();
					if (bean != null) {
						dtos.clear();
						// After a refresh the offset equals the size of the first page, so the
						// next load-more continues right after it.
						pageIndex = bean.getDatas().size();
						dtos.addAll(bean.getDatas());
						adapter.notifyDataSetChanged();
					}
					listView.stopRefresh();
				}

				@Override
				public void onError(String error) {
					super.onError(error);
					dismissLoading();
					showToast(error);
					listView.stopRefresh();
				}
			};
		}

		String url = HttpOperation.BASE_URL + "/oldie/app/nurse/shiftduty/record/listbypage?"
								+ "pageSize=" + pageSize + "&pageIndex=0";
		showLoading();
		LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
		refreshLoader.loadAssessByAsync(url, this, config);
	}

}
