/*
 * Lets the user pick a nurse worker from a paged, searchable server list and hands the choice back
 * to the calling activity. onCreate binds the views and the search button, and initListView sets
 * up the list and starts the first refresh. Pull gestures call either loadRefrshDatas, which
 * replaces the list from offset 0, or loadMore, which appends from the current pageIndex. Both
 * loaders share dtos, pageIndex and the name filter. Tapping a row puts nurseUid and nurseName
 * into the result intent and finishes the activity.
 */
package com.elverix.htoh.nurse.work.duty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.CalendarUtils;
import com.lanrefen.healson.widget.MListView;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.login.NurseWorkerInfoDto;
import com.elverix.htoh.nurse.login.NurseWorkerInfoPager;

import java.util.ArrayList;

/**
 * 选择护理人员
 */
public class ChooseNurseActivity extends BaseActivity {

	private EditText nameEdit;// 姓名
	private Button searchBtn;// 搜索按钮

	private MListView listView;
	private NurseWorkerInfoAdapter adapter;
	private ArrayList<NurseWorkerInfoDto> dtos;
	private int pageSize;
	/**
	 * Holds an item offset, not a page number, because each load adds the count of rows it
	 * received: after a refresh of 10 rows and a load-more of 4 it is 14.
	 */
	private int pageIndex;
	private Loader<NurseWorkerInfoPager> recordLoader;
	private Loader<NurseWorkerInfoPager> refreshLoader;

	/**
	 * Stays null until the search button is first tapped. After that it is sent as the name
	 * parameter on every refresh and load-more, even when the trimmed text is empty.
	 */
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_nurse);
		setActivityTitle("\u9009\u62e9\u62a4\u7406\u4eba\u5458");
		registerBackBtn();

		nameEdit = (EditText) findViewById(R.id.et_name);
		searchBtn = (Button) findViewById(R.id.btn_search);
		listView = (MListView) findViewById(R.id.list_view);

		initListView(true, true);

		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The filter is stored before reloading, so later load-more calls keep using the
				// same search text.
				name = nameEdit.getText().toString().trim();
				loadRefrshDatas();
			}
		});
	}

	/**
	 * 列表初始化
	 *
	 * @param isLoadMore
	 *            是否启动加载更多
	 * @param isLoadRefresh
	 *            是否开启刷新
	 */
	private void initListView(final boolean isLoadMore,
			final boolean isLoadRefresh) {

		// The adapter is given this same list object, so the loaders change it in place and call
		// notifyDataSetChanged instead of assigning a new list.
		dtos = new ArrayList<NurseWorkerInfoDto>();
		pageIndex = 0;
		pageSize = 10;

		adapter = new NurseWorkerInfoAdapter(dtos);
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
				// Header views are counted in position, so they are subtracted to index dtos: with
				// one header, position 1 maps to index 0.
				int pos = position - listView.getHeaderViewsCount();

				NurseWorkerInfoDto dto = dtos.get(pos);
				if (dto != null) {
					Intent data = new Intent();
					data.putExtra("nurseUid", dto.getUid());
					data.putExtra("nurseName", dto.getRealName());
					setResult(RESULT_OK,data);
					finish();
				}
			}
		});

		// The first page is requested here, so onCreate makes no separate load call.
		loadRefrshDatas();
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		// The loader is built once and reused by every later load-more.
		if (recordLoader == null) {
			recordLoader = new Loader<NurseWorkerInfoPager>(this) {
				@Override
				public void onSuccess(NurseWorkerInfoPager bean) {
					super.onSuccess(bean);
					dismissLoading();
					if (bean != null) {
						if (bean.getDatas().size() != 0) {
							// The offset grows by the number of rows actually returned. An empty
							// page leaves pageIndex unchanged and shows a toast instead.
							pageIndex = pageIndex + bean.getDatas().size();
							dtos.addAll(bean.getDatas());
							adapter.notifyDataSetChanged();
						} else {
							showToast("\u6ca1\u6709\u66f4\u591a\u6570\u636e\u4e86");
						}
					}
					// Runs on both success and error so the list footer never stays in its loading
					// state.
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
		String url = HttpOperation.BASE_URL + "/oldie/app/nurse/workerinfo/querybypage";

		String params = "pageSize=" + pageSize + "&pageIndex=" + pageIndex;
		if (name != null) {
			params += "&name=" + name;
		}

		showLoading();
		LoadConfig config = LoadConfig.getInstance().setCache(false)
				.setCheckLogin(true);
		recordLoader.loadAssessByPostAsync(url, params, this, config);
	}

	/**
	 * 加载刷新数据
	 */
	private void loadRefrshDatas() {
		if (refreshLoader == null) {
			refreshLoader = new Loader<NurseWorkerInfoPager>(this) {

				@Override
				public void onSuccess(NurseWorkerInfoPager bean) {
					super.onSuccess(bean);
					dismissLoading();
					if (bean != null) {
						dtos.clear();
						// A refresh always asks for offset 0, so the new offset is just the size
						// of this first page. A null bean leaves both the old rows and pageIndex
						// untouched.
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

		String url = HttpOperation.BASE_URL + "/oldie/app/nurse/workerinfo/querybypage";

		String params = "pageSize=" + pageSize + "&pageIndex=" + 0;
		if (name != null) {
			params += "&name=" + name;
		}

		showLoading();
		LoadConfig config = LoadConfig.getInstance().setCache(false)
				.setCheckLogin(true);
		refreshLoader.loadAssessByPostAsync(url, params, this, config);
	}
}
