/*
 * Shows patrol records from a list owned by the caller, one row per XGBean, with its oldie name,
 * nurse name, content and operate date. Rows are recycled: getView inflates a row and tags it with
 * a Holder only when no view is offered for reuse. Otherwise it takes the Holder back from the
 * tag, then fills the four text views from the bean at that position.
 */
package com.elverix.htoh.nurse.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrefen.healson.util.StrUtils;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.main.bean.XGBean;

import java.util.List;

/**
 * Rows of patrol records. Rows are inflated with the parent's context.
 */
public class XGListAdapter extends BaseAdapter {

	/**
	 * The list is kept by reference, so changes to the caller's list show after
	 * notifyDataSetChanged. A null list makes getCount throw.
	 */
	private List<XGBean> beans;

	public XGListAdapter(Context context, List<XGBean> beans) {
		this.beans = beans;
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return beans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay fixed when items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Holder holder;
		if (convertView == null) {
			// attachToRoot is false so the parent's layout params apply while the list itself adds
			// the row.
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xg_list, parent, false);
			holder = new Holder();
			holder.oldieNameText = (TextView) view.findViewById(R.id.tv_xg_oldie_name);
			holder.nurseNameText = (TextView) view.findViewById(R.id.tv_xg_nurse_name);
			holder.contentText = (TextView) view.findViewById(R.id.tv_xg_content);
			holder.timeText = (TextView) view.findViewById(R.id.tv_xg_time);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		XGBean bean = beans.get(position);
		// Null fields become empty strings, so a recycled row never keeps text from the bean it
		// showed before.
		holder.oldieNameText.setText(StrUtils.defIfNull(bean.getOldieName(), ""));
		holder.nurseNameText.setText(StrUtils.defIfNull(bean.getNurseName(), ""));
		holder.contentText.setText(StrUtils.defIfNull(bean.getContent(), ""));
		holder.timeText.setText(StrUtils.defIfNull(bean.getOperateDate(), ""));
		return view;
	}

	private static class Holder {
		private TextView oldieNameText;
		private TextView nurseNameText;
		private TextView contentText;
		private TextView timeText;
	}
}
