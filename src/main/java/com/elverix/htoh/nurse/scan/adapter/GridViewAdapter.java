/*
 * Grid adapter that shows one text cell per NurseProjectDto from the caller's list, held by
 * reference. Cells are recycled: item_grid_text is inflated only when no view is offered. Its root
 * is cast straight to TextView, so that layout's root must be a TextView.
 */
package com.elverix.htoh.nurse.scan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.project.NurseProjectDto;

import java.util.List;

/**
 * Grid cells with the names of one type's nurse projects.
 */
public class GridViewAdapter extends BaseAdapter {
    private Context context;
    private List<NurseProjectDto> list;

    public GridViewAdapter(Context context, List<NurseProjectDto> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list throws here, while an empty list gives an empty grid.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The layout is inflated with the stored context, and attachToRoot is false so the
            // grid adds the cell itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_text, parent, false);
        }
        ((TextView) convertView).setText(list.get(position).getName());
        return convertView;
    }
}
