/*
 * Binds a list of shift-handover records to list rows, each showing the sender's name, the
 * receiver's name, a status label and the send time, with null fields shown as empty text. A row
 * view is inflated only when no recycled view is passed in; its TextViews are then kept in a
 * holder stored in the view's tag.
 */
package com.elverix.htoh.nurse.work.duty;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrefen.healson.util.StrUtils;
import com.elverix.htoh.nurse.R;

import java.util.List;

/**
 * 交接班记录列表适配器
 * 
 */
public class ShiftDutyRecordAdapter extends BaseAdapter {
	/**
	 * Held as given rather than copied, so the caller's list backs the rows; a null list makes
	 * getCount throw.
	 */
	private List<JgShiftDutyInfoDto> recordDtos;

	public ShiftDutyRecordAdapter(List<JgShiftDutyInfoDto> recordDtos) {
		this.recordDtos = recordDtos;
	}

	@Override
	public int getCount() {
		return recordDtos.size();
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
		View view = convertView;
		RecordHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_nurse_work_shift_duty, parent, false);
			holder = new RecordHolder();
			holder.sendNameText = (TextView) view
					.findViewById(R.id.tv_send_nurse_name);
			holder.receiveNameText = (TextView) view
					.findViewById(R.id.tv_receive_nurse_name);
			holder.statusText = (TextView) view.findViewById(R.id.tv_status);
			holder.timeText = (TextView) view.findViewById(R.id.tv_send_time);

			// The tag holds the holder, so a recycled view skips the findViewById lookups in the
			// else branch below.
			view.setTag(holder);
		} else {
			holder = (RecordHolder) view.getTag();
		}
		JgShiftDutyInfoDto dto = recordDtos.get(position);
		holder.sendNameText.setText(StrUtils.defIfNull(
				dto.getSendNurseName(), ""));
		holder.receiveNameText.setText(StrUtils.defIfNull(
				dto.getReceiveNurseName(), ""));
		holder.statusText.setText(createStatus(dto.getStatus()));
		holder.timeText.setText(StrUtils.defIfNull(dto.getSendTime(), ""));

		return view;
	}

	/**
	 * 创建状态描述
	 */
	private String createStatus(Integer status) {
		String ret = "";
		if (status != null) {
			if (status == 0) {
				ret = "待接班";
			} else if (status == 1) {
				ret = "已接班";
			}
		}
		return ret;
	}

	private static class RecordHolder {
		private TextView sendNameText;
		private TextView receiveNameText;
		private TextView statusText;
		private TextView timeText;
	}
}
