/*
 * Shows the logged-in nurse's residents in an expandable list grouped by getNlvId. The list comes
 * first from the local OldieServer store and, when the title-bar refresh is tapped, from the
 * server. fillData reads the store and createData builds the grouped adapter. loadOldie fetches
 * asynchronously, and on success processData replaces the store, selects the first resident for
 * both record keys and rebuilds the list.
 */
package com.elverix.htoh.nurse.main;

import android.view.View;
import android.widget.ExpandableListView;

import com.lanrefen.healson.base.BaseFrg;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.elverix.htoh.nurse.NurseApplication;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.oldie.NurseOldieAdater;
import com.elverix.htoh.nurse.oldie.OldieBaseInfoDto;
import com.elverix.htoh.nurse.oldie.db.OldieServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NurseFrg extends BaseFrg{
	private ExpandableListView listView;
	private Loader<OldieBaseInfoDto> loader;
	private OldieServer oldieServer;
	
	@Override
	public int getViewLayoutId() {
		return R.layout.frg_nurse;
	}

	@Override
	public void initView(View view) {
		setFrgTitle("护理人员");
		listView=(ExpandableListView) view.findViewById(R.id.list_view);
		setFrgRightImgRefresh(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadOldie();
			}
		});
	}
	@Override
	public void fillData() {
		// Kept in a field because processData writes to it, so fillData must have run before a
		// refresh succeeds.
		oldieServer=OldieServer.getInstance(getActivity().getApplicationContext());
		List<OldieBaseInfoDto>oldies=oldieServer.getAll();
		createData(oldies);
	}
	
	private void loadOldie(){
		// The loader is built once and reused on every later refresh; both callbacks hide the
		// loading indicator that is shown just before the request.
		if(loader==null){
			loader=new Loader<OldieBaseInfoDto>(getBaseActivity()){
				@Override
				public void onSuccess(List<OldieBaseInfoDto> beans) {
					super.onSuccess(beans);
					dismissLoading();
					processData(beans);
				}
				@Override
				public void onError(String error) {
					super.onError(error);
					dismissLoading();
					showToast(error);
				}
			};
		}
		// The nurse id comes from the logged-in user, so getLoginDto must not be null when refresh
		// is tapped.
		String url=HttpOperation.BASE_URL+"/oldie/app/nurse/myoldie/list?nurseUid="+NurseApplication.getLoginDto().getUser().getId();
		LoadConfig config=LoadConfig.getInstance().setCache(false).setCheckLogin(true);
		showLoading();
		loader.loadAssessByAsync(url, getBaseActivity(), config);
	}
	
	private void processData(List<OldieBaseInfoDto> beans){
		// Clearing before inserting makes the store hold exactly the latest server list, so
		// residents dropped on the server also disappear locally.
		oldieServer.clear();
		oldieServer.insertList(beans);
		if(beans.size()>0){//默认选择第一个
			NurseApplication.putOldie("nurse_record", beans.get(0).getId());
			NurseApplication.putOldie("life_record", beans.get(0).getId());
		}
		createData(beans);
	}
	
	private void createData(List<OldieBaseInfoDto> beans){
		// The TreeMap orders groups by ascending getNlvId, and the first resident seen for an id
		// supplies that group's title. For example, ids 3,1,3 give groups 1 then 3, and group 3 is
		// titled from the first of its two residents.
		TreeMap<Integer, List<OldieBaseInfoDto>> map=new TreeMap<>();
		Map<Integer, String> nlvMap=new HashMap<>();
		for(OldieBaseInfoDto dto:beans){
			List<OldieBaseInfoDto> list=map.get(dto.getNlvId());
			if(list==null){
				list=new ArrayList<>();
				map.put(dto.getNlvId(), list);
				nlvMap.put(dto.getNlvId(), dto.getCareLevel());
			}
			list.add(dto);
		}
		
		NurseOldieAdater adapter=new NurseOldieAdater(listView,map, nlvMap);
		listView.setAdapter(adapter);
	}
}
