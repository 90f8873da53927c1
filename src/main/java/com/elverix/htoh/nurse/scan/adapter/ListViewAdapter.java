/*
 * Shows a list of project types, each row holding the type's name and a nested grid of its
 * projects. Tapping a grid cell highlights it and restores the background of the cell tapped
 * before it. It then records the row and cell positions in static fields and passes the chosen
 * type and project to the activity. setChildList supplies the data; until it is called, getCount
 * reports 0 rows. The selection fields are static, so every instance of the adapter reads and
 * writes the same values.
 */
package com.elverix.htoh.nurse.scan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elverix.htoh.nurse.R;
import com.elverix.htoh.nurse.project.NurseProjectDto;
import com.elverix.htoh.nurse.project.NurseProjectTypeDto;
import com.elverix.htoh.nurse.scan.ScanChooseNurseActivity;

import java.util.List;

public class ListViewAdapter extends BaseAdapter {
    private List<NurseProjectTypeDto> list;
    private List<NurseProjectDto> gridList;
    /**
     * Last grid cell that was tapped, kept so its background can be set back to normal when a
     * different cell is tapped.
     */
    private View view;
    /**
     * Index of the selected cell inside its grid, or -1 when nothing has been tapped yet.
     */
    public static int children_item = -1;
    /**
     * Row index of the grid holding the selected cell, or -1 when nothing has been tapped yet.
     */
    public static int parent_item = -1;
    /**
     * Written by setSelectedPosition and read back through getmPosition; getView neither reads nor
     * writes it.
     */
    public static int mPosition = -1;

    ScanChooseNurseActivity scanActivity;

    public ListViewAdapter(ScanChooseNurseActivity scanActivity) {
        this.scanActivity = scanActivity;
    }

    public void setChildList(List<NurseProjectTypeDto> list) {
        this.list = list;
    }

    static class ViewHolder {
        TextView serverText;
        MyGridView childGridView;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(convertView==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(scanActivity).inflate(R.layout.item_scan_layout,null);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both views are looked up on every bind, including recycled rows, so the holder always
        // points into the current convertView.
        holder.serverText = (TextView) convertView.findViewById(R.id.scan_tv);
        holder.childGridView = (MyGridView) convertView.findViewById(R.id.scan_gridView);
        holder.serverText.setText(list.get(position).getName());
        if (holder.childGridView != null) {
            // Each bind builds a fresh GridViewAdapter from this row's project list, and its click
            // listener captures this row's position.
            gridList=list.get(position).getProjectList();
            GridViewAdapter adapter = new GridViewAdapter(scanActivity,gridList);
            holder.childGridView.setAdapter(adapter);
            holder.childGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position_child, long id) {
                    view.setBackgroundResource(R.drawable.bg_grid_item_clicked);
                    // The old cell is reset only when a selection exists and differs in row or
                    // cell. Example: the stored pair is row 0, cell 2 and row 1, cell 2 is tapped;
                    // the rows differ, so the old cell turns normal. Tapping the same cell again
                    // keeps it highlighted.
                    if (parent_item != -1 && children_item != -1) {
                        if (children_item != position_child || parent_item != position) {
                            if (ListViewAdapter.this.view != null) {
                                ListViewAdapter.this.view.setBackgroundResource(R.drawable.bg_grid_item_normal);
                            }
                        }
                    }
                    ListViewAdapter.this.view = view;
                    children_item = position_child;
                    parent_item = position;
                    //将 当前护理项目数据 和 护理工作 数据 通过 接口 回调到 主界面
                    scanActivity.setNurseProjectDto(list.get(position), list.get(position).getProjectList().get(position_child));
                }
            });
        }
        return convertView;
    }

    /**
     * 设置点击过的项目
     */
    public void setSelectedPosition(int position) {
        mPosition = position;

    }

    public static int getmPosition() {
        return mPosition;
    }

}
