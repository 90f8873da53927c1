/*
 * Backs a single-choice list dialog in which each row shows getName of its item beside a radio
 * button. The checked row first comes from a name passed in, and after the first tap from a
 * per-position flag array; getChecked reports only tapped rows.
 */
package com.elverix.htoh.nurse.work;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elverix.htoh.nurse.R;

import java.util.List;

public abstract class ListDialogAdapter<T> extends BaseAdapter {
	private List<T> dtos;
	/**
	 * Per-position flags, 1 for the tapped row; sized once from the list at construction.
	 */
	private int[] checkArray;
	/**
	 * Name of the preselected item; the first tap clears it, after which only checkArray decides.
	 */
	private String checked;

	public ListDialogAdapter(List<T> dtos, String checked) {
		this.dtos = dtos;
		checkArray = new int[dtos.size()];
		this.checked = checked;
	}

	@Override
	public int getCount() {

		return dtos.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position, not the item.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// Inflated rows keep their views in a ViewHolder tag, so recycled rows skip the
		// findViewById lookups.
		if (convertView == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_dialog_checked, parent, false);
			holder = new ViewHolder();
			holder.titleText = (TextView) view.findViewById(R.id.tv_title);
			holder.checkRadio = (RadioButton) view.findViewById(R.id.rb_check);
			holder.contentLayout = (LinearLayout) view
					.findViewById(R.id.ll_content);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		T t = dtos.get(position);
		holder.titleText.setText(getName(t));
		// While a preset name remains, every row whose name equals it shows checked, e.g. two
		// items both named A both appear selected.
		if (checked != null) {
			holder.checkRadio.setChecked(checked.equals(getName(t)));
		} else {
			holder.checkRadio.setChecked(checkArray[position] == 1);
		}

		holder.contentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap clears all flags and the preset name, flags this row and redraws, so
				// exactly one row shows checked.
				for (int i = 0; i < checkArray.length; i++) {
					checkArray[i] = 0;
				}
				checked = null;
				checkArray[position] = 1;
				notifyDataSetChanged();
			}
		});
		return view;
	}

	/**
	 * Returns the first flagged item, or null if no row was tapped, even when a preset name shows
	 * a row checked; the activity's confirm handlers read null as keeping the current choice.
	 */
	public T getChecked() {
		T t = null;
		for (int i = 0; i < checkArray.length; i++) {
			if (checkArray[i] == 1) {
				t = dtos.get(i);
				break;
			}
		}
		return t;
	}

	protected abstract String getName(T t);

	private static class ViewHolder {
		private TextView titleText;

		private RadioButton checkRadio;

		private LinearLayout contentLayout;
	}

}
