package com.bravinix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravinix.app.activity.R;

import java.util.List;
import java.util.Map;

/**
 * “关于本应用”列表的adapter，每行显示数据中"title"和"content"两个键的内容
 */
public class AboutAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> data;

	public AboutAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.other_about_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.other_about_item_title);
			holder.content = (TextView) convertView.findViewById(R.id.other_about_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> item = data.get(position);
		holder.title.setText(item.get("title") == null ? "" : item.get("title").toString());
		holder.content.setText(item.get("content") == null ? "" : item.get("content").toString());
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView content;
	}
}
