/*
 * Grid adapter of life record type names that highlights at most one selected cell. The caller
 * sets both the list and the selection. Neither setter calls notifyDataSetChanged, so the caller
 * must call it for the grid to redraw.
 */
package com.elverix.htoh.nurse.scan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.work.life.JgLifeRecordTypeDto;

import java.util.List;

/**
 * Grid cells with the life record type names; the selected cell is highlighted.
 */
public class LifeGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<JgLifeRecordTypeDto> list;
    /**
     * The value -1 means no cell is selected, since no position equals it.
     */
    private int selection = -1;

    public LifeGridViewAdapter(Context context, List<JgLifeRecordTypeDto> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Any int is accepted. A position outside the list highlights nothing.
     */
    public void setSelection(int position) {
        selection = position;
    }

    /**
     * Only the reference is replaced. getCount and getView read the new list from the next layout
     * pass on.
     */
    public void setGridViewData(List<JgLifeRecordTypeDto> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_text, parent, false);
        }
        TextView nameText = (TextView) convertView;
        nameText.setText(list.get(position).getName());
        // Both branches set a background, so a recycled cell never keeps the highlight of the
        // position it showed before. For example, with selection 2, only the cell at position 2
        // gets bg_grid_item_clicked.
        nameText.setBackgroundResource(position == selection ? R.drawable.bg_grid_item_clicked
                : R.drawable.bg_grid_item_normal);
        return convertView;
    }
}
