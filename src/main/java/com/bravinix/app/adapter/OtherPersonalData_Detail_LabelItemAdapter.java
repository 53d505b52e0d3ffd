/*
 * Lists labels with a check box on each row, showing element 1 of each String array as the name.
 * Selection is kept in a static SparseBooleanArray keyed by position. Each new adapter replaces
 * that array, so getIsSelected() reaches only the latest adapter's state. getView only reads it,
 * so a change made through getIsSelected() shows only once the rows are redrawn.
 */
package com.bravinix.app.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravinix.app.activity.R;

import java.util.ArrayList;

/**
 * 兴趣标签多选列表的adapter。数据每项为{标签id, 标签名}；各行的选中状态保存在静态的getIsSelected()中，
 * 以行号为键，未记录的行为未选中。
 */
public class OtherPersonalData_Detail_LabelItemAdapter extends BaseAdapter {
	private static SparseBooleanArray isSelected;
	private ArrayList<String[]> list;
	private Context context;

	public OtherPersonalData_Detail_LabelItemAdapter(ArrayList<String[]> list, Context context) {
		this.list = list;
		this.context = context;
		// 每个新列表从全部未选中开始
		isSelected = new SparseBooleanArray();
	}

	public static SparseBooleanArray getIsSelected() {
		return isSelected;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.other_personal_data_details_label_item, parent, false);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.other_personal_data_details_label_item_name);
			holder.cb = (CheckBox) convertView.findViewById(R.id.other_personal_data_details_label_item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(list.get(position)[1]);
		// SparseBooleanArray.get returns false for a position never stored, so unrecorded rows
		// show unchecked, and recycled rows are reset here either way.
		holder.cb.setChecked(isSelected.get(position));
		return convertView;
	}

	public static class ViewHolder {
		public TextView tv;
		public CheckBox cb;
	}
}
