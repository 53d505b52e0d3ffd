package com.bravinix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravinix.app.activity.R;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;

import java.util.List;
import java.util.Map;

/**
 * “致谢”列表的adapter，每行显示数据中"title"、"content"和图片地址"pic"的内容；没有图片时不显示图片
 */
public class ThankAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, Object>> data;

	public ThankAdapter(Context context, List<Map<String, Object>> data) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.other_thank_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.other_thank_item_title);
			holder.content = (TextView) convertView.findViewById(R.id.other_thank_item_content);
			holder.pic = (MyNetworkImageView) convertView.findViewById(R.id.other_thank_item_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> item = data.get(position);
		holder.title.setText(item.get("title") == null ? "" : item.get("title").toString());
		holder.content.setText(item.get("content") == null ? "" : item.get("content").toString());
		Object pic = item.get("pic");
		if (pic == null || pic.toString().length() == 0) {
			holder.pic.setVisibility(View.GONE);
		} else {
			holder.pic.setVisibility(View.VISIBLE);
			holder.pic.setDefaultImageResId(R.drawable.photo_loading_bg);
			holder.pic.setImageUrl(NetImg.addDomain(pic.toString()));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView content;
		MyNetworkImageView pic;
	}
}
