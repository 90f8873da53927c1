/*
 * Turns a list of nurse worker records into rows that show name and phone number, reusing recycled
 * rows through a holder stored in the view tag. The adapter keeps the caller's list reference
 * rather than a copy, so the caller edits that list and then calls notifyDataSetChanged.
 */
package com.elverix.htoh.nurse.work.duty;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrefen.healson.util.StrUtils;
import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.login.NurseWorkerInfoDto;

import java.util.List;

public class NurseWorkerInfoAdapter extends BaseAdapter {
	
	private List<NurseWorkerInfoDto> dtos;
	
	public NurseWorkerInfoAdapter(List<NurseWorkerInfoDto> dtos){
		this.dtos = dtos;
	}

	@Override
	public int getCount() {
		return dtos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the record, so callers read records from their
		// own list, as ChooseNurseActivity does with dtos.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		RecordHolder holder;
		// A row is inflated only when no recycled view is offered. Otherwise the holder set
		// earlier supplies the text views without repeating findViewById.
		if (convertView == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nurse_worker_info_choose, parent, false);
			holder = new RecordHolder();
			holder.nurseNameText = (TextView)view.findViewById(R.id.tv_nurse_name);
			holder.phoneNumText = (TextView)view.findViewById(R.id.tv_phone_num);
			view.setTag(holder);
		}else{
			holder = (RecordHolder)view.getTag();
		}
		
		NurseWorkerInfoDto dto = dtos.get(position);
		// A null name or phone is shown as empty text, so a recycled row never keeps the previous
		// record's values.
		holder.nurseNameText.setText(StrUtils.defIfNull(dto.getRealName(),""));
		holder.phoneNumText.setText(StrUtils.defIfNull(dto.getPhoneNum(),""));
		
		return view;
	}
	
	private static class RecordHolder{
		private TextView nurseNameText;
		private TextView phoneNumText;
	}
}
