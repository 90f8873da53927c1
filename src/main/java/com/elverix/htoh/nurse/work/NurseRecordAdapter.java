/*
 * Presents the activity's two lists as one ListView with two row kinds: configuration rows first,
 * each with a submit button, then record rows showing worker and time. Every position is mapped by
 * comparing it with configDtos.size(), so the lists may change only when followed by
 * notifyDataSetChanged. Both row kinds start with the elder's name and seq number from dto, which
 * the activity updates through setOldieDto. A configuration row's button calls
 * NurseRecordActivity.simpleSubmit with that row's configuration.
 */
package com.elverix.htoh.nurse.work;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.lanrefen.healson.util.StrUtils;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.oldie.OldieBaseInfoDto;
import com.elverix.htoh.nurse.project.NurseProjectConfigDto;
import com.elverix.htoh.nurse.work.nurse.NurseWorkRecordDto;

import java.util.List;

public class NurseRecordAdapter extends BaseAdapter {

	private static final int TYPE_CONFIG = 0;
	private static final int TYPE_RECORD = 1;
	/**
	 * The same list objects the activity holds; the adapter only reads them.
	 */
	private List<NurseProjectConfigDto> configDtos;
	private List<NurseWorkRecordDto> recordDtos;
	private OldieBaseInfoDto dto;
	private NurseRecordActivity activity;

	public NurseRecordAdapter(
			NurseRecordActivity activity,
			OldieBaseInfoDto dto,
			List<NurseProjectConfigDto> configDtos,
			List<NurseWorkRecordDto> recordDtos) {
		super();
		this.dto = dto;
		this.configDtos = configDtos;
		this.recordDtos = recordDtos;
		this.activity = activity;
	}

	public void setOldieDto(OldieBaseInfoDto dto) {
		this.dto = dto;
	}

	@Override
	public int getItemViewType(int position) {
		// For example, with 2 configurations, positions 0 and 1 are TYPE_CONFIG and positions from
		// 2 onward are TYPE_RECORD.
		return position < configDtos.size() ? TYPE_CONFIG : TYPE_RECORD;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types make ListView recycle each layout only into rows of the same kind, so the
		// holder casts in getView match.
		return 2;
	}

	@Override
	public int getCount() {
		return configDtos.size() + recordDtos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than a DTO, since callers read the lists directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (type == TYPE_CONFIG) {
			ConfigHolder holder;
			// A new view is inflated and its child views cached in a holder tag, while a recycled
			// view reuses its holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nurse_work_record_config, parent, false);
				holder = new ConfigHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.projectNameText = (TextView) convertView.findViewById(R.id.tv_project_name);
				holder.workerNameText = (TextView) convertView.findViewById(R.id.tv_worker_name);
				holder.submitBtn = (Button) convertView.findViewById(R.id.btn_submit);
				convertView.setTag(holder);
			} else {
				holder = (ConfigHolder) convertView.getTag();
			}
			NurseProjectConfigDto dto = configDtos.get(position);
			holder.nameText.setText(this.showName());
			if (dto != null && dto.getProjectDto() != null && dto.getProjectDto().getName() != null) {
				holder.projectNameText.setText(dto.getProjectDto().getName());
			} else {
				holder.projectNameText.setText("");
			}
			// Configuration rows show no worker, so the field is cleared on every bind.
			holder.workerNameText.setText("");
			// A fresh listener is set on every bind, so a recycled button submits the
			// configuration at its current position.
			holder.submitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.simpleSubmit(configDtos.get(position));
				}
			});
		} else {
			RecordHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nurse_work_record, parent, false);
				holder = new RecordHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.projectNameText = (TextView) convertView.findViewById(R.id.tv_project_name);
				holder.workerNameText = (TextView) convertView.findViewById(R.id.tv_worker_name);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (RecordHolder) convertView.getTag();
			}
			NurseWorkRecordDto dto = recordDtos.get(position - configDtos.size());
			holder.nameText.setText(this.showName());
			// If the project name is missing, the text is cleared so a recycled row shows no stale
			// value.
			if (dto != null && dto.getProjectDto() != null && dto.getProjectDto().getName() != null) {
				holder.projectNameText.setText(dto.getProjectDto().getName());
			} else {
				holder.projectNameText.setText("");
			}
			holder.workerNameText.setText(StrUtils.defIfNull(dto.getNurseWorkerName(), ""));
			holder.timeText.setText(StrUtils.defIfNull(dto.getOperateDate(), ""));
		}

		return convertView;
	}

	/**
	 * Joins the name with the seq number in parentheses; for example, name "A" and seq 7 give
	 * "A(7)". Either part is left out when null, and with no elder the result is an empty string.
	 */
	private String showName() {
		String str = "";
		if (dto != null && dto.getName() != null) {
			str += dto.getName();
		}
		if (dto != null && dto.getSeqNO() != null) {
			str += "(" + dto.getSeqNO() + ")";
		}
		return str;
	}

	/**
	 * The holders keep a row's child views so that findViewById runs only when a view is first
	 * inflated.
	 */
	private static class ConfigHolder {
		private TextView nameText;
		private TextView projectNameText;
		private TextView workerNameText;
		private Button submitBtn;
	}

	private static class RecordHolder {
		private TextView nameText;
		private TextView projectNameText;
		private TextView workerNameText;
		private TextView timeText;
	}

}
