/*
 * Lets the nurse pick a resident for either the nurse record or the life record, as chosen by the
 * "showFlag" intent extra. On creation it lists residents from the local OldieServer store grouped
 * by getNlvId, and the refresh button reloads from the server, replaces the store and rebuilds the
 * list. Tapping a child stores that resident's id under the key matching the flag, returns
 * RESULT_OK and closes. ChooseAdater reads the activity's listView and showFlag and installs the
 * child-click listener itself, so every rebuilt adapter registers a fresh listener.
 */
package com.elverix.htoh.nurse.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.load.LoadConfig;
import com.lanrefen.healson.load.Loader;
import com.lanrefen.healson.util.StrUtils;
import com.elverix.htoh.nurse.NurseApplication;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.oldie.OldieBaseInfoDto;
import com.elverix.htoh.nurse.oldie.db.OldieServer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 
 * 选择老人信息
 *
 */
public class OldieChooseActivity extends BaseActivity{
	
	/**
	 * Accepted values of the "showFlag" extra; the first selects the "nurse_record" key and the
	 * second the "life_record" key in NurseApplication.putOldie.
	 */
	public static final int FLAG_NURSE_RECORD=1;
	public static final int FLAG_LIFE_RECORD=2;
	/**
	 * Holds -1 when the extra is missing, in which case a child tap neither stores a choice nor
	 * closes the screen.
	 */
	private int showFlag;
	
	private ExpandableListView listView;
	private Loader<OldieBaseInfoDto> loader;
	private OldieServer oldieServer;
	/**
	 * Reassigned on every createData call, and each new adapter keeps its own reference to the map
	 * it was built with.
	 */
	private TreeMap<Integer, List<OldieBaseInfoDto>> map;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the fragment's layout, so the list is found under the same list_view id.
		setContentView(R.layout.frg_nurse);
		
		setActivityTitle("护理人员");
		registerBackBtn();
		
		listView=(ExpandableListView) findViewById(R.id.list_view);
		setActivityRightImgRefresh(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadOldie();
			}
		});
		
		showFlag=getIntent().getIntExtra("showFlag", -1);
		
		// Must follow the findViewById above, because createData sets the adapter on listView.
		fillData();
	}
	
	public void fillData() {
		oldieServer=OldieServer.getInstance(getApplicationContext());
		List<OldieBaseInfoDto>oldies=oldieServer.getAll();
		createData(oldies);
	}
	
	private void loadOldie(){
		if(loader==null){
			loader=new Loader<OldieBaseInfoDto>(this){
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
		// Same endpoint and config as the fragment's refresh; the nurse id comes from the
		// logged-in user, so getLoginDto must not be null here.
		String url=HttpOperation.BASE_URL+"/oldie/app/nurse/myoldie/list?nurseUid="+NurseApplication.getLoginDto().getUser().getId();
		LoadConfig config=LoadConfig.getInstance().setCache(false).setCheckLogin(true);
		showLoading();
		loader.loadAssessByAsync(url, this, config);
	}
	
	private void processData(List<OldieBaseInfoDto> beans){
		oldieServer.clear();
		oldieServer.insertList(beans);
		if(beans.size()>0){//默认选择第一个
			NurseApplication.putOldie("nurse_record", beans.get(0).getId());
			NurseApplication.putOldie("life_record", beans.get(0).getId());
			// Reports RESULT_OK after a non-empty refresh because both record keys now point at
			// the first resident, even if the user backs out without picking. An empty result
			// leaves the result unset.
			setResult(Activity.RESULT_OK);
		}
		createData(beans);
	}
	
	private void createData(List<OldieBaseInfoDto> beans){
		map=new TreeMap<>();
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
		
		ChooseAdater adapter=new ChooseAdater(map, nlvMap);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Groups are the TreeMap keys in ascending order, children are the residents stored under each
	 * key, and each group header shows the care level recorded for that key.
	 */
	private class ChooseAdater extends BaseExpandableListAdapter{
		private TreeMap<Integer, List<OldieBaseInfoDto>> map;
		private Map<Integer, String> nlvMap;
		private Integer[] keys;
		private ImageLoader imageLoader;
		private DisplayImageOptions options;
		
		public ChooseAdater(TreeMap<Integer, List<OldieBaseInfoDto>> map,Map<Integer, String> nlvMap) {
			this.map=map;
			this.nlvMap=nlvMap;
			// Snapshot of the keys in ascending order, used to turn a group position into a map
			// key. For example, keys {1,3} map group position 1 to key 3.
			keys=map.keySet().toArray(new Integer[0]);
			imageLoader = ImageLoader.getInstance();
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
					.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
					.build();
			
			listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
					// Uses the same keys snapshot as the views, so the tapped position resolves to
					// the resident shown in that row.
					List<OldieBaseInfoDto> list=ChooseAdater.this.map.get(keys[groupPosition]);
					OldieBaseInfoDto dto=list.get(childPosition);
					if(showFlag==FLAG_NURSE_RECORD){
						NurseApplication.putOldie("nurse_record", dto.getId());
						setResult(Activity.RESULT_OK);
						finish();
					}else if(showFlag==FLAG_LIFE_RECORD){
						NurseApplication.putOldie("life_record", dto.getId());
						setResult(Activity.RESULT_OK);
						finish();
					}
					// Returning false leaves the event to the list's default handling; for both
					// known flags the activity is already finishing.
					return false;
				}
			});
		}
		
		@Override
		public int getGroupCount() {
			return keys.length;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The null check yields an empty group for a key with no list instead of throwing.
			List<OldieBaseInfoDto> list=map.get(keys[groupPosition]);
			return list==null?0:list.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return map.get(keys[groupPosition]);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			List<OldieBaseInfoDto> list=map.get(keys[groupPosition]);
			return list!=null?list.get(childPosition):null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Product of the one-based positions, for example group 2 and child 3 give 3*4=12;
			// hasStableIds returns false.
			return (groupPosition+1)*(childPosition+1);
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			View view;
			GroupHolder holder;
			// Inflates a row only when none is recycled and caches its views in a tag holder, so
			// recycled rows skip findViewById.
			if(convertView==null){
				view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nurse_oldie_group, parent,false);
				holder=new GroupHolder();
				holder.groupTitleText=(TextView) view.findViewById(R.id.tv_group_tile);
				view.setTag(holder);
			}else{
				view=convertView;
				holder=(GroupHolder)view.getTag();
			}
			
			// The title is the care level of the first resident grouped under this key;
			// concatenation turns it into text for setText.
			holder.groupTitleText.setText(""+nlvMap.get(keys[groupPosition]));
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			View view;
			ChildHolder holder;
			if(convertView==null){
				view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nurse_oldie_item, parent,false);
				holder=new ChildHolder();
				holder.headImage=(ImageView) view.findViewById(R.id.iv_head);
				holder.nameText=(TextView) view.findViewById(R.id.tv_real_name);
				view.setTag(holder);
			}else{
				view=convertView;
				holder=(ChildHolder)view.getTag();
			}
			
			List<OldieBaseInfoDto> list=map.get(keys[groupPosition]);
			if(list!=null){
				OldieBaseInfoDto dto=list.get(childPosition);
				holder.nameText.setText(StrUtils.defIfNull(dto.getName(), ""));
				// A resident with a photo path loads it from BASE_URL_RES plus that path.
				// Otherwise a placeholder is chosen by sex, with 1 giving the female icon and any
				// other value the male icon.
				if(dto.getHeadPhotoURL()!=null){
					imageLoader.displayImage(HttpOperation.BASE_URL_RES+dto.getHeadPhotoURL(), holder.headImage,options);
				}else{
					// A recycled row may still be loading the previous resident's photo.
					imageLoader.cancelDisplayTask(holder.headImage);
					if(dto.getSex()==1){
						holder.headImage.setImageResource(R.drawable.icon_head_oldie_female);
					}else{
						holder.headImage.setImageResource(R.drawable.icon_head_oldie_male);
					}
				}
			}
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Must return true, or child rows cannot be selected and onChildClick never runs.
			return true;
		}

	}
	
	private static class GroupHolder{
		private TextView groupTitleText;
	}
	
	private static class ChildHolder{
		private ImageView headImage;
		private TextView nameText;
	}
}
