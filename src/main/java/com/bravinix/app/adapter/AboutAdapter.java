/*
 * Binds a list of maps to rows, each showing the map's "title" and "content" values in two
 * TextViews. The public constructor fixes the about layout and its view ids. The protected one
 * lets a subclass supply its own layout and ids while reusing the same binding and data list.
 */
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
	/**
	 * Protected so that subclasses can read further keys from the same row maps.
	 */
	protected List<Map<String, Object>> data;
	private int layout;
	private int titleId;
	private int contentId;

	public AboutAdapter(Context context, List<Map<String, Object>> data) {
		this(context, data, R.layout.other_about_item, R.id.other_about_item_title, R.id.other_about_item_content);
	}

	/**
	 * @param layout 每行的布局，其中 titleId 和 contentId 两个 TextView 显示"title"和"content"
	 */
	protected AboutAdapter(Context context, List<Map<String, Object>> data, int layout, int titleId, int contentId) {
		this.context = context;
		this.data = data;
		this.layout = layout;
		this.titleId = titleId;
		this.contentId = contentId;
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
		// A new row is inflated without being attached to the parent, and its two TextViews are
		// cached in the tag so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(titleId);
			holder.content = (TextView) convertView.findViewById(contentId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> item = data.get(position);
		// A missing key shows an empty string instead of the text "null", and any other value
		// shows its toString().
		holder.title.setText(item.get("title") == null ? "" : item.get("title").toString());
		holder.content.setText(item.get("content") == null ? "" : item.get("content").toString());
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView content;
	}
}
