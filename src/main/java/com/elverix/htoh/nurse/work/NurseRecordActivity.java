/*
 * Shows the nursing screen for one elder, whose list holds that elder's project configurations
 * followed by their nursing records, all fetched by one GET request keyed by the elder id. The
 * elder id stored under OldieConstants.RECORD_NURSE is resolved through OldieServer into infoDto,
 * which each load, row click and submit reads. The activity owns configDtos and recordDtos and
 * passes the same list objects to NurseRecordAdapter, so loaders refill them in place and then
 * notify the adapter. Choosing another elder, adding a record and the adapter's quick submit all
 * end in loadRecord, which refreshes the list.
 */
package com.elverix.htoh.nurse.work;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.EmptyRequest;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.CalendarUtils;
import com.elverix.htoh.nurse.NurseApplication;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.main.OldieChooseActivity;
import com.elverix.htoh.nurse.oldie.OldieBaseInfoDto;
import com.elverix.htoh.nurse.oldie.db.OldieServer;
import com.elverix.htoh.nurse.project.NurseProjectConfigDto;
import com.elverix.htoh.nurse.utils.LogUtils;
import com.elverix.htoh.nurse.work.nurse.NurseWorkRecordDto;
import com.elverix.htoh.nurse.work.nurse.OldieNurseRecord;

import java.util.ArrayList;
import java.util.List;

public class NurseRecordActivity extends BaseActivity {

	/**
	 * Request codes tell apart the results handled in onActivityResult. Both add screens,
	 * AddNurseRecordActivity and AddConfigNurseRecordActivity, use REQUEST_NURSE_RECORD_ADD, so a
	 * successful save from either one reloads the list.
	 */
	private static final int REQUEST_CHOOSE_OLDIE = 101;
	private static final int REQUEST_NURSE_RECORD_ADD = 102;

	private ListView listView;
	private NurseRecordAdapter adapter;
	/**
	 * Each loader is created on first use and then reused, so later requests run through the same
	 * callback object.
	 */
	private Loader<OldieNurseRecord> recordLoader;
	private Loader<EmptyRequest> submitLoader;

	/**
	 * These lists are shared by reference with the adapter. They must be cleared and refilled
	 * rather than reassigned, or the adapter would keep reading the old lists.
	 */
	private List<NurseProjectConfigDto> configDtos;
	private List<NurseWorkRecordDto> recordDtos;
	private OldieBaseInfoDto infoDto;

	/**
	 * Converts the popup's 100 x 70 dp size into pixels; for example, a density of 3.0 gives 300 x
	 * 210 px.
	 */
	private float density;
	private OldieServer oldieServer;
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nurse_record);
		setActivityTitle("护理记录");
		registerBackBtn();
		setActivityRightImg(R.drawable.icon_menu_more, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(v);
			}
		});
		density = this.getResources().getDisplayMetrics().density;
		// oldieServer must be set before fillInfoDto, which looks the elder up through it. infoDto
		// must be filled before the adapter is built so that the first rows show the elder's name.
		this.oldieServer = OldieServer.getInstance(this.getApplicationContext());
		fillInfoDto();
		listView = (ListView) this.findViewById(R.id.list_view);
		configDtos = new ArrayList<NurseProjectConfigDto>();
		recordDtos = new ArrayList<NurseWorkRecordDto>();
		adapter = new NurseRecordAdapter(this, infoDto, configDtos, recordDtos);
		listView.setAdapter(adapter);
		this.initListViewListener();
		// With no stored elder, loadRecord returns at once and the list stays empty.
		this.loadRecord();
	}

	/**
	 * Builds the menu once and caches it, so later taps only show it again below the anchor view.
	 */
	private void showPopupWindow(View v) {
		if (popupWindow == null) {
			View menuView = View.inflate(this, R.layout.popup_window_detection_heart, null);

			LinearLayout chooseLl = (LinearLayout) menuView.findViewById(R.id.ll_relation);
			LinearLayout addLl = (LinearLayout) menuView.findViewById(R.id.ll_certificate);
			chooseLl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NurseRecordActivity.this, OldieChooseActivity.class);
					intent.putExtra("showFlag", OldieChooseActivity.FLAG_NURSE_RECORD);
					startActivityForResult(intent, REQUEST_CHOOSE_OLDIE);
					popupWindow.dismiss();
				}
			});
			addLl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NurseRecordActivity.this, AddNurseRecordActivity.class);
					// With no selected elder, no add screen is opened; a toast is shown and the
					// menu still closes.
					if (NurseRecordActivity.this.infoDto != null) {
						intent.putExtra("obiId", infoDto.getId());
						startActivityForResult(intent, REQUEST_NURSE_RECORD_ADD);
					} else {
						showToast("您暂无护理的老人！");
					}
					popupWindow.dismiss();
				}
			});

			// The background drawable together with setOutsideTouchable lets a tap outside the
			// popup close it.
			popupWindow = new PopupWindow(menuView, (int) (density * 100), (int) (density * 70), true);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_trans));
			popupWindow.setOutsideTouchable(true);
		}
		popupWindow.showAsDropDown(v, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A new elder selection reloads the elder first, because loadRecord reads infoDto for the
		// id, and drops the previous elder's rows, so a failed reload lists none of them.
		if (requestCode == REQUEST_CHOOSE_OLDIE && resultCode == RESULT_OK) {
			this.fillInfoDto();
			configDtos.clear();
			recordDtos.clear();
			adapter.notifyDataSetChanged();
			this.loadRecord();
		}
		// After a record is added the elder is unchanged, so the lists are kept and only
		// refreshed.
		if (requestCode == REQUEST_NURSE_RECORD_ADD && resultCode == RESULT_OK) {
			this.loadRecord();
		}
	}

	/**
	 * Resolves the stored elder id to a full record. If no id is stored or the lookup returns
	 * null, infoDto keeps its previous value and the title is left unchanged.
	 */
	private void fillInfoDto() {
		Integer obiId = NurseApplication.getOldie(OldieConstants.RECORD_NURSE);
		if (obiId != null) {
			infoDto = oldieServer.get(obiId);
			if (infoDto != null) {
				setActivityTitle("护理记录(" + infoDto.getName() + ")");
			}
		}
	}

	/**
	 * Fetches both configurations and records for infoDto in one call. When no elder is set,
	 * nothing is requested and no loading indicator is shown.
	 */
	private void loadRecord() {
		if (infoDto == null) {
			return;
		}
		if (recordLoader == null) {
			recordLoader = new Loader<OldieNurseRecord>(this) {
				@Override
				public void onSuccess(OldieNurseRecord t) {
					super.onSuccess(t);
					dismissLoading();
					// A null body only hides the loading indicator, and the lists keep their
					// current rows.
					if (t == null) {
						return;
					}
					// Each list is replaced only when its part of the response is present, so a
					// missing part leaves the previous rows in place.
					if (t.getConfigDtos() != null) {
						configDtos.clear();
						configDtos.addAll(t.getConfigDtos());
					}
					if (t.getRecordDtos() != null) {
						recordDtos.clear();
						recordDtos.addAll(t.getRecordDtos());
					}
					// The adapter is given the current elder here because it may have been built
					// with a different or null infoDto.
					adapter.setOldieDto(infoDto);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onError(String result) {
					super.onError(result);
					dismissLoading();
					showToast(result);
				}
			};
		}

		String url = new StringBuilder(HttpOperation.BASE_URL)
				.append("/oldie/app/nurse/record/listallbyobiid")
				.append("?obiId=").append(infoDto.getId())
				.toString();
		this.showLoading();
		LogUtils.e(url);
		// Caching is off so that a record just added appears on reload, and the request checks the
		// login.
		LoadConfig loadConfig = LoadConfig.getInstance()
				.setCache(false)
				.setCheckLogin(true);
		recordLoader.loadAssessByAsync(url, this, loadConfig);
	}

	private void initListViewListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions below configDtos.size() are configuration rows, and the rest index
				// recordDtos after subtracting that size, as the adapter lays them out. For
				// example, with 3 configurations, position 4 maps to recordDtos.get(1).
				if (position < configDtos.size()) { // 护理项目配置(提交)
					NurseProjectConfigDto dto = configDtos.get(position);
					if (dto == null || infoDto == null) {
						return;
					}
					Intent intent = new Intent(NurseRecordActivity.this, AddConfigNurseRecordActivity.class);
					intent.putExtra("obiId", infoDto.getId());
					intent.putExtra("npjId", dto.getNpjId());
					intent.putExtra("npjconId", dto.getId());
					intent.putExtra("projectName", dto.getProjectDto().getName());
					intent.putExtra("projectTypeName", dto.getProjectDto().getNptName());
					intent.putExtra("period", dto.getPeroidTypeName());
					// Quantity is sent as a string that is empty when absent, and price as a
					// double that is 0 when absent.
					intent.putExtra("quantity", dto.getQuantity() == null ? "" : ("" + dto.getQuantity()));
					intent.putExtra("price", dto.getPrice() == null ? 0 : dto.getPrice().doubleValue());
					intent.putExtra("unitType", dto.getUnitTypeName());
					// Uses the add request code so that a successful save reloads the list.
					startActivityForResult(intent, REQUEST_NURSE_RECORD_ADD);
				} else { // 护理记录
					NurseWorkRecordDto dto = recordDtos.get(position - configDtos.size());
					if (dto == null || infoDto == null) {
						return;
					}
					Intent intent = new Intent(NurseRecordActivity.this, ShowNurseRecordActivity.class);
					intent.putExtra("obiId", infoDto.getId());
					intent.putExtra("recordId", dto.getId());
					// The record is only viewed and started without a result, so returning from it
					// does not reload the list.
					NurseRecordActivity.this.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Records one unit of a configured project as done now by the logged-in nurse, with start and
	 * end both set to the current time and amount equal to the price. On success it reloads the
	 * list. Without a logged-in user it returns without sending anything.
	 */
	public void simpleSubmit(NurseProjectConfigDto dto) {
		if (NurseApplication.getLoginDto() == null || NurseApplication.getLoginDto().getUser() == null) {
			return;
		}
		int nurseUid = NurseApplication.getLoginDto().getUser().getId();
		String time = CalendarUtils.getFormatNowTime();
		StringBuffer sb = new StringBuffer();
		// The body is form-style key=value pairs joined by '&', with isOutPlan fixed at 0 and
		// quantity at 1.
		sb.append("nurseUid=").append(nurseUid)
				.append("&obiId=").append(infoDto.getId())
				.append("&npjconId=").append(dto.getId())
				.append("&isOutPlan=").append(0)
				.append("&npjId=").append(dto.getNpjId())
				.append("&startTime=").append(time)
				.append("&endTime=").append(time)
				.append("&price=").append(dto.getPrice())
				.append("&quantity=").append(1)
				.append("&amount=").append(dto.getPrice());

		if (submitLoader == null) {
			submitLoader = new Loader<EmptyRequest>(this) {
				@Override
				public void onSuccess(EmptyRequest t) {
					super.onSuccess(t);
					dismissLoading();
					// Reloads both lists so that the new record appears under the elder.
					loadRecord();
				}

				@Override
				public void onError(String result) {
					super.onError(result);
					dismissLoading();
					showToast(result);
				}
			};
		}

		String url = new StringBuilder(HttpOperation.BASE_URL)
				.append("/oldie/app/nurse/record/add")
				.toString();
		LoadConfig loadConfig = LoadConfig.getInstance()
				.setCache(false)
				.setCheckLogin(true);
		this.showLoading();
		submitLoader.loadAssessByPostAsync(url, sb.toString(), this, loadConfig);
	}
}
