/*
 * Grid adapter over an array of page keys. Each cell looks up its DetectionIndexItem through
 * DetectionIndexItemFactory and shows that item's icon and title. The array is held by reference,
 * and getItem returns the raw key.
 */
package com.elverix.htoh.nurse.work;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elverix.htoh.nurse.R;

/**
 * Grid cells with the icon and title of each page.
 */
public class DetectionItemAdapter extends BaseAdapter {

	private String[] pages;

	public DetectionItemAdapter(String[] pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public Object getItem(int position) {
		return pages[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_detection_index, parent, false);
		}
		// The item is looked up on every bind instead of being cached. Recycled views are
		// refilled, so no cell keeps an earlier page's icon or title.
		DetectionIndexItem item = DetectionIndexItemFactory.getIndexItem(pages[position]);
		((ImageView) view.findViewById(R.id.iv_detection_icon)).setImageResource(item.getIconRes());
		((TextView) view.findViewById(R.id.tv_detection_title)).setText(item.getTitle());
		return view;
	}
}
