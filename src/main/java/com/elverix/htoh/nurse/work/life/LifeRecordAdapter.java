/*
 * Binds each life record to a row showing the oldie's name, the record type name, the worker name,
 * the content and the time. The oldie is held apart from the records, and every row shows the same
 * name built from it. The owning screen replaces the oldie through setOldieDto and shares the
 * record list, so notifyDataSetChanged is enough after a refill.
 */
package com.elverix.htoh.nurse.work.life;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrefen.healson.util.StrUtils;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.oldie.OldieBaseInfoDto;

import java.util.List;

public class LifeRecordAdapter extends BaseAdapter {
	/**
	 * Not copied: the caller's list is read directly on each count and bind.
	 */
	private List<JgLifeRecordDto> lifeRecordDtos;
	public LifeRecordAdapter(OldieBaseInfoDto dto, List<JgLifeRecordDto> lifeRecordDtos) {
		this.dto = dto;
		this.lifeRecordDtos = lifeRecordDtos;
	}
	/**
	 * May be null, in which case every row shows an empty name.
	 */
	private OldieBaseInfoDto dto;
	public void setOldieDto(OldieBaseInfoDto dto) {
		this.dto = dto;
	}
	@Override
	public int getCount() {
		return lifeRecordDtos.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates the row and caches its text views only for new rows; recycled rows reuse the
		// holder stored in the view tag.
		RecordHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_nurse_work_record_life, parent, false);
			holder = new RecordHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.typeNameText = (TextView) convertView.findViewById(R.id.tv_type_name);
			holder.workerNameText = (TextView) convertView.findViewById(R.id.tv_worker_name);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (RecordHolder) convertView.getTag();
		}
		JgLifeRecordDto dto = lifeRecordDtos.get(position);
		holder.nameText.setText(showName());
		// Null fields become empty strings, so a recycled row never keeps text from its previous
		// record.
		holder.typeNameText.setText(StrUtils.defIfNull(dto.getLftname(), ""));
		holder.workerNameText.setText(StrUtils.defIfNull(dto.getNurseWorkerName(), ""));
		holder.contentText.setText(StrUtils.defIfNull(dto.getContent(), ""));
		holder.timeText.setText(StrUtils.defIfNull(dto.getRecordTime(), ""));
		return convertView;
	}
	
	/**
	 * Name A with seqNO 7 gives A(7); with no name it gives (7); with no oldie it gives an empty
	 * string.
	 */
	private String showName() {
		String name = "";
		if (dto != null && dto.getName() != null) {
			name += dto.getName();
		}
		if (dto != null && dto.getSeqNO() != null) {
			name += "(" + dto.getSeqNO() + ")";
		}
		return name;
	}

	private static class RecordHolder {
		private TextView nameText;
		private TextView typeNameText,workerNameText;
		private TextView contentText;
		private TextView timeText;
	}
}
