/*
 * Shows one resident's screen. It reads the record from local OldieServer storage using the
 * "obiId" extra and shows it in an OldieInfoHolder header above a list of nursing project
 * configurations. When the record exists, onCreate starts two asynchronous loads. The config load
 * appends to dtos and refreshes ItemAdapter. The relation load fills the header with the first
 * relation returned, from cache or network. Tapping the header opens the detail screen. Tapping a
 * config row opens AddConfigNurseRecordActivity, with that config's fields passed as extras. dtos
 * is shared by the load callback, the adapter and the click handler.
 */
package com.elverix.htoh.nurse.oldie;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.data.CacheTime;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.oldie.db.OldieServer;
import com.elverix.htoh.nurse.project.NurseProjectConfigDto;
import com.elverix.htoh.nurse.work.AddConfigNurseRecordActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击护理人员列表中的人名后进入此界面
 * 
 */
public class NurseOldieInfoActivity extends BaseActivity {
	private OldieInfoHolder infoHolder;
	private ListView listView;
	/**
	 * Null when no local record matches the id. In that case onCreate stops before the click
	 * listener and both loads are set up.
	 */
	private OldieBaseInfoDto infoDto;
	private ItemAdapter itemAdapter;
	/**
	 * Rows of the config list, read by index in ItemAdapter and in the click handler. It grows
	 * only through addAll in the config load's success callback.
	 */
	private List<NurseProjectConfigDto> dtos;
	/**
	 * Created on the first loadConfig call and reused on later calls; relationLoader follows the
	 * same pattern.
	 */
	private Loader<NurseProjectConfigDto> configLoader;
	
	private OldieServer oldieServer;
	private Loader<OldieRelationDto> relationLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nurse_oldie_info);
		setActivityTitle("护理人员");
		registerBackBtn();
		dtos = new ArrayList<NurseProjectConfigDto>();
		
		// Gives -1 when the extra is absent; that value is passed to oldieServer.get unchanged.
		int obiId = getIntent().getIntExtra("obiId", -1);
		
		listView = (ListView) findViewById(R.id.list_view);
		infoHolder = new OldieInfoHolder(this);
		// 本地加载
		oldieServer = OldieServer.getInstance(getApplicationContext());
		infoDto = oldieServer.get(obiId);
		if (infoDto != null) {
			// The header is filled only when a local record exists. enterDetail,
			// addConfigNurseRecord, loadConfig and loadRelation all read infoDto, so without one
			// the screen below stays empty and takes no taps.
			infoHolder.fillData(infoDto);
		}
		
		itemAdapter = new ItemAdapter();

		// Adding the header before setAdapter makes it position 0 and shifts every config row down
		// by one. Older Android releases also require this order.
		listView.addHeaderView(infoHolder.getView());
		listView.setAdapter(itemAdapter);
		if (infoDto == null) {
			return;
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position ==0){
					// 跳转到老人详情
					enterDetail();
				}else{
					// Subtracts one for the header. For example, tapping the first config row
					// gives position 1, which reads dtos[0].
					NurseProjectConfigDto configDto = dtos.get(position-1);
					if(configDto != null){
						addConfigNurseRecord(configDto);
					}
				}
			}
		});
		loadConfig();
		loadRelation();
	}
	private void enterDetail() {
		Intent intent = new Intent(this,OldieInfoDetailActivity.class);
		intent.putExtra("obiId", infoDto.getId());
		startActivity(intent);
	}
	private void addConfigNurseRecord(NurseProjectConfigDto configDto) {
		Intent intent = new Intent(this, AddConfigNurseRecordActivity.class);
		intent.putExtra("obiId", infoDto.getId());
		intent.putExtra("npjId", configDto.getNpjId());
		intent.putExtra("npjconId", configDto.getId()); // 护理配置主键
		intent.putExtra("projectName", configDto.getProjectDto().getName());
		// Any exception while reading the project type's name, such as a missing type, is printed,
		// and the "projectTypeName" extra is simply left out.
		try{
			intent.putExtra("projectTypeName", configDto.getProjectDto().getTypeDto().getName());				
		}catch(Exception e){
			e.printStackTrace();
		}
		intent.putExtra("period", configDto.getPeroidTypeName());
		// Quantity is sent as a string, empty when null. Price is sent as a double, 0.0 when null.
		intent.putExtra("quantity", configDto.getQuantity()==null?"":""+configDto.getQuantity());
		intent.putExtra("price", configDto.getPrice()==null?0.0:configDto.getPrice().doubleValue());
		intent.putExtra("unitType", configDto.getUnitTypeName());
		startActivity(intent);
	}
	private void loadConfig(){
		if(configLoader ==null){
			configLoader = new Loader<NurseProjectConfigDto>(this) {
				@Override
				public void onSuccess(List<NurseProjectConfigDto> beans) {
					super.onSuccess(beans);
					dismissLoading();
					// Appends rather than replaces, then notifies the adapter so the list redraws
					// with the new rows.
					dtos.addAll(beans);
					itemAdapter.notifyDataSetChanged();
				}
				@Override
				public void onError(String error) {
					super.onError(error);
					dismissLoading();
					showToast(error);
				}
			};
		}
		// The configs are requested by the resident's nlvId with caching off, so every load goes
		// to the network.
		String url =  HttpOperation.BASE_URL+ "/oldie/app/nurse/project/level/config/list?nlvId="+infoDto.getNlvId();
		LoadConfig config = LoadConfig.getInstance().setCache(false).setCheckLogin(true);
		configLoader.loadAssessByAsync(url,this,config);
	}
	
	private void loadRelation() {
		if (relationLoader == null) {
			// 初始化
			relationLoader = new Loader<OldieRelationDto>(this) {
				@Override
				public void onSuccess(List<OldieRelationDto> beans) {
					super.onSuccess(beans);
					// 成功
					success(beans);
				}
				@Override
				public void onCacheSuccess(List<OldieRelationDto> beans) {
					super.onCacheSuccess(beans);
					success(beans);
				}
			
				private void success(List<OldieRelationDto> beans) {
					dismissLoading();
					// Only the first relation is shown, and an empty result leaves the header as
					// it is.
					if(!beans.isEmpty()){
						infoHolder.fillRelation(beans.get(0));
					}
				}			
				@Override
				public void onError(String error) {
					super.onError(error);
					// 失败
					dismissLoading();
					showToast(error);
				}
			};
		}
		String url = HttpOperation.BASE_URL + "/oldie/app/nurse/myoldie/relations?obiId="+infoDto.getId();
		// Unlike the config list, relations may be served from cache for the time set by
		// CACHE_OLDIE_RELATIONS.
		LoadConfig config = LoadConfig.getInstance().setCache(true)
				.setCheckLogin(true).setCacheTime(CacheTime.CACHE_OLDIE_RELATIONS);
		relationLoader.loadAssessByAsync(url, this, config);
	}
	
	/**
	 * Reads the outer dtos directly, so its count follows that list's current size.
	 */
	private class ItemAdapter extends BaseAdapter {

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
			View view = null;
			ViewHolder viewHolder = null;
			if (convertView == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_nurse_oldie_info_config, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.titleText = (TextView) view
						.findViewById(R.id.tv_title);
				viewHolder.timesText = (TextView) view
						.findViewById(R.id.tv_times);
				view.setTag(viewHolder);
			} else {
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}

			NurseProjectConfigDto dto = dtos.get(position);
			viewHolder.titleText.setText(dto.getProjectDto().getName());
			// Joins the period name, the quantity and the unit with no separators. For example, a
			// period name P and a quantity of 2 give "P2次".
			viewHolder.timesText.setText(dto.getPeroidTypeName()+dto.getQuantity()+"次");

			return view;
		}

	}

	/**
	 * Caches the title and times views of a config row in the row's tag.
	 */
	private static class ViewHolder {
		private TextView titleText;
		private TextView timesText;
	}
}
