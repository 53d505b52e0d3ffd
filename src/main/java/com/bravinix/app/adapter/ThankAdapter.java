/*
 * Reuses AboutAdapter's title and content binding with its own layout, then sets each row's
 * picture from the "pic" key.
 */
package com.bravinix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bravinix.app.activity.R;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;

import java.util.List;
import java.util.Map;

/**
 * “致谢”列表的adapter，每行显示数据中"title"、"content"和图片地址"pic"的内容；没有图片时不显示图片
 */
public class ThankAdapter extends AboutAdapter {

	public ThankAdapter(Context context, List<Map<String, Object>> data) {
		super(context, data, R.layout.other_thank_item, R.id.other_thank_item_title, R.id.other_thank_item_content);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		MyNetworkImageView pic = (MyNetworkImageView) convertView.findViewById(R.id.other_thank_item_pic);
		Object url = data.get(position).get("pic");
		// Both null and an empty value hide the image. Visibility is set in both branches because
		// rows are recycled, and a picture hidden for an earlier row would otherwise stay hidden.
		if (url == null || url.toString().length() == 0) {
			pic.setVisibility(View.GONE);
		} else {
			pic.setVisibility(View.VISIBLE);
			pic.setDefaultImageResId(R.drawable.photo_loading_bg);
			pic.setImageUrl(NetImg.addDomain(url.toString()));
		}
		return convertView;
	}
}
