/*
 * Backs an ExpandableListView of residents grouped by an integer key. Each group is one key of the
 * TreeMap, in that map's key order, and is titled with the text nlvMap holds for the same key. Its
 * children are that key's OldieBaseInfoDto list. The constructor copies the keys into an array
 * once, so every group position is an index into that array. Tapping a child opens
 * NurseOldieInfoActivity with the resident's id as the "obiId" extra. A child row shows the name
 * and either a photo loaded through the shared ImageLoader or a default icon chosen by sex.
 */
package com.elverix.htoh.nurse.oldie;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.util.StrUtils;
import com.elverix.htoh.nurse.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NurseOldieAdater extends BaseExpandableListAdapter {
	/**
	 * Group key to residents. A key may map to null: getChildrenCount and getChild treat that
	 * group as empty.
	 */
	private TreeMap<Integer, List<OldieBaseInfoDto>> map;
	/**
	 * Snapshot of the map's keys taken in the constructor, where group position n means keys[n].
	 * Keys added to or removed from the map later are not reflected in counts or lookups.
	 */
	private Integer[] keys;
	/**
	 * Group titles, keyed like map. getGroupView joins the looked-up value with an empty string,
	 * so a key with no entry is shown as the text null.
	 */
	private Map<Integer,String> nlvMap;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public NurseOldieAdater(ExpandableListView listView,
			TreeMap<Integer, List<OldieBaseInfoDto>> map,Map<Integer,String> nlvMap) {
		this.map = map;
		this.nlvMap = nlvMap;
		keys = map.keySet().toArray(new Integer[0]);
		imageLoader = ImageLoader.getInstance();
		// The launcher icon is shown while loading, for an empty URI and on failure. Images are
		// cached in memory and on disk and stretched to the ImageView's size.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		// The adapter registers its own child-click handler, which resolves the tapped resident
		// through the same keys-then-list path that getChild uses.
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				List<OldieBaseInfoDto> list = NurseOldieAdater.this.map
						.get(keys[groupPosition]);
				OldieBaseInfoDto dto = list.get(childPosition);
				Context context = parent.getContext();
				Intent intent = new Intent(context, NurseOldieInfoActivity.class);
				intent.putExtra("obiId", dto.getId());
				context.startActivity(intent);
				// Returning false reports the click as not consumed, so the list's default
				// child-click handling still runs after the activity is started.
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
		List<OldieBaseInfoDto> list = map.get(keys[groupPosition]);
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return map.get(keys[groupPosition]);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<OldieBaseInfoDto> list = map.get(keys[groupPosition]);
		return list != null ? list.get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Derived from the positions. For example, group 0 with child 2 gives (1)(3) = 3, and
		// group 2 with child 0 also gives 3. hasStableIds returns false alongside this.
		return (groupPosition + 1) * (childPosition + 1);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		View view = null;
		// Inflates and caches the title view only for a new row. A recycled convertView must come
		// from this method, so that its tag is a GroupHolder.
		if (convertView == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_nurse_oldie_group, parent, false);
			holder = new GroupHolder();
			holder.groupTitleText = (TextView) view
					.findViewById(R.id.tv_group_tile);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (GroupHolder) view.getTag();
		}
		holder.groupTitleText.setText(nlvMap.get(keys[groupPosition])+"");
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder = null;
		View view = null;
		// Same recycling pattern as getGroupView; a reused row's tag must be a ChildHolder.
		if (convertView == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_nurse_oldie_item, parent, false);
			holder = new ChildHolder();
			holder.headImage = (ImageView) view.findViewById(R.id.iv_head);
			holder.nameText = (TextView) view.findViewById(R.id.tv_real_name);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ChildHolder) view.getTag();
		}

		List<OldieBaseInfoDto> list = map.get(keys[groupPosition]);
		if (list != null) {
			OldieBaseInfoDto dto = list.get(childPosition);
			holder.nameText.setText(StrUtils.defIfNull(dto.getName(), ""));
			// A non-null photo path is appended to BASE_URL_RES and loaded asynchronously with the
			// shared options.
			if(dto.getHeadPhotoURL() != null){
				imageLoader.displayImage(HttpOperation.BASE_URL_RES + dto.getHeadPhotoURL(), holder.headImage, options);
			}else{
				// A recycled row may still be loading the previous resident's photo.
				imageLoader.cancelDisplayTask(holder.headImage);
				// A sex value of 1 selects the female icon. Every other value, including the int
				// default 0, selects the male icon.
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
		return true;
	}

	/**
	 * Caches the group row's title view in the row's tag, so findViewById runs once per inflated
	 * row.
	 */
	private static class GroupHolder {
		private TextView groupTitleText;
	}

	/**
	 * Caches the child row's photo and name views for reuse across recycled rows.
	 */
	private static class ChildHolder {
		private ImageView headImage;
		private TextView nameText;
	}
}
