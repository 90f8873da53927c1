/*
 * Lists the logged-in nurse's type 2 messages with status 0 and lets the nurse open the duty
 * record each message points to. In onResume the list loads unless the application-wide refresh
 * key for this screen already holds "success". A successful load writes that value, so later
 * resumes skip the fetch, but a swipe reloads after one second regardless. Tapping a status 0
 * message treats its title as a record id and fetches that record. Depending on the record's
 * status, it opens a screen that shows the record or one that confirms it.
 */
package com.elverix.htoh.nurse.hint;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrefen.healson.base.BaseFrg;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.elverix.htoh.nurse.NurseApplication;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.login.LoginDto;
import com.elverix.htoh.nurse.login.NurseWorkerInfoDto;
import com.elverix.htoh.nurse.work.duty.ConfirmShiftDutyRecordActivity;
import com.elverix.htoh.nurse.work.duty.JgShiftDutyInfoDto;
import com.elverix.htoh.nurse.work.duty.ShowShiftDutyRecordActivity;

import java.util.ArrayList;
import java.util.List;

public class ShiftDutyHintFrg extends BaseFrg implements SwipeRefreshLayout.OnRefreshListener
{

	private ListView listView;
	/**
	 * Backing list shared with ItemAdapter and the click listener, and refilled in place by the
	 * message loader.
	 */
	private List<JgMessageDto> dtos;
	private NurseWorkerInfoDto info;
	private ItemAdapter adapter;
	private Loader<JgMessageDto> msgLoader;
	private Loader<JgShiftDutyInfoDto> shiftDutyLoader;
	private SwipeRefreshLayout swipeRefreshLayout;
	@Override
	public int getViewLayoutId()
	{
		return R.layout.frg_shift_duty_hint;
	}

	@Override
	public void initView(View view)
	{
		this.listView = (ListView)view.findViewById(R.id.list_view);
		this.swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefresh);
		swipeRefreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void fillData()
	{
		LoginDto dto = NurseApplication.getLoginDto();
		if (dto != null)
		{
			// Without login data, info stays null and loadMsg sends no request.
			info = dto.getNurseWorkerInfo();
		}
		dtos = new ArrayList<JgMessageDto>();
		adapter = new ItemAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JgMessageDto dto = dtos.get(position);
				// Only unhandled (status 0) messages react to taps, and the message title is
				// passed on as the duty record id.
				if(dto != null && dto.getStatus() == 0){
					loadDutyData(dto.getTitle());
				}
			}
		});
	}

	/**
	 * 当获得焦点之后刷新数据
	 */
	@Override
	public void onResume() {
		super.onResume();
		String share = NurseApplication.getRefresh("hint_shift_duty");
		// On the first resume the key is unset, so the list loads. After a successful load the key
		// reads "success" and later resumes skip the request.
		if(share == null || !"success".equals(share)){
			loadMsg();
		}
	}

	/**
	 * A null id is ignored, so no request is sent and no loading indicator appears.
	 */
	private void loadDutyData(String recordId){
		if(recordId != null){
			if(shiftDutyLoader == null){
				// Built once on the first tap and reused for later taps.
				shiftDutyLoader = new Loader<JgShiftDutyInfoDto>(getBaseActivity()) {

					@Override
					public void onSuccess(JgShiftDutyInfoDto bean) {
						super.onSuccess(bean);
						dismissLoading();
						// getStatus is a boxed value, so the null check avoids unboxing null. A
						// status other than 0 or 1 opens nothing.
						if(bean.getStatus() != null && bean.getStatus() == 1){
							Intent intent = new Intent(getActivity(), ShowShiftDutyRecordActivity.class);
							intent.putExtra("recordId", bean.getId());
							startActivity(intent);
						}else if(bean.getStatus() != null && bean.getStatus() == 0){
							Intent intent = new Intent(getActivity(), ConfirmShiftDutyRecordActivity.class);
							intent.putExtra("recordId", bean.getId());
							startActivity(intent);
						}
					}

					@Override
					public void onError(String msg) {
						super.onError(msg);
						dismissLoading();
						showToast(msg);
					}
				};
			}
			String url = new StringBuilder(HttpOperation.BASE_URL).append("/oldie/app/nurse/shiftduty/record/detail?id=").append(recordId).toString();
			LoadConfig loadConfig = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
			// The indicator shown here is dismissed in both the success and the error callback.
			showLoading();
			shiftDutyLoader.loadAssessByAsync(url, getBaseActivity(), loadConfig);
		}
	}
	private void loadMsg(){
		if(info != null){
			if(msgLoader == null){
				msgLoader = new Loader<JgMessageDto>(getBaseActivity()) {

					@Override
					public void onSuccess(List<JgMessageDto> beans) {
						super.onSuccess(beans);
						dismissLoading();
						// Only a non-null result marks this screen as loaded, so after an error
						// the next resume tries again.
						if(beans != null){
							dtos.clear();
							dtos.addAll(beans);
							adapter.notifyDataSetChanged();
							NurseApplication.putRefresh("hint_shift_duty", "success");
						}
					}

					@Override
					public void onError(String msg) {
						super.onError(msg);
						dismissLoading();
						showToast(msg);
					}
				};
			}
			String url = new StringBuilder(HttpOperation.BASE_URL).append("/messagecenter/nurse/listmessagebytype").toString();
			// For a uid of 42 the query becomes ?toUID=42&status=0&type=2.
			String param = "?toUID=" + info.getUid() + "&status=0&type=2";
			LoadConfig loadConfig = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
			msgLoader.loadAssessByAsync(new StringBuilder(url).append(param).toString(), getBaseActivity(),loadConfig);
		}
	}

	@Override
	public void onRefresh() {
		// The spinner is stopped after one second, and the reload then runs whatever the stored
		// refresh key holds.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				swipeRefreshLayout.setRefreshing(false);
				loadMsg();
			}
		}, 1000);
	}

	private static class ViewHolder{
		private TextView contentText;
	}
	private class ItemAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return dtos.size();
		}

		@Override
		public Object getItem(int position) {
			return dtos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated only when no recycled view is offered, and later calls take the
			// ViewHolder back from the view's tag.
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hint_shift_duty_msg, parent,false);
				holder = new ViewHolder();
				holder.contentText = (TextView)convertView.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			JgMessageDto dto = dtos.get(position);
			holder.contentText.setText(dto.getContent());
			return convertView;
		}
	}
}
