/*
 * Binds the quanMsgs entries of a MyMsgsParser to rows showing publish time, emoji-capable text
 * and at most one picture. The parser is held by reference, so getCount and getView read its
 * current list on every call.
 */
package com.bravinix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.bravinix.app.activity.R;
import com.bravinix.app.parser.MyMsgsParser;
import com.bravinix.app.view.MyNetworkImageView;

public class MyMsgsAdapter extends ImageLoaderAdapter {
	private MyMsgsParser data;
	private Context context;
	public MyMsgsAdapter(MyMsgsParser data, Context context) {
		this.context=context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.quanMsgs.size();
	}

	@Override
	public Object getItem(int position) {
		return data.quanMsgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder h;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_msg_item, null);

			h = new Holder();
			h.content = (EmojiconTextView) convertView.findViewById(R.id.content);
			h.time = (EmojiconTextView) convertView.findViewById(R.id.time);
			h.img = (MyNetworkImageView) convertView.findViewById(R.id.img);
			
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}


		MyMsgsParser.Info info = data.quanMsgs.get(position);
		// The row's context is passed in because getPublishTime needs it to build the time text.
		h.time.setText(info.getPublishTime(context));
		h.content.setText(info.msgContent);

		// msgImgList holds semicolon-separated URLs, and only the first is shown: "a.jpg;b.jpg"
		// shows "a.jpg". A null or empty value hides the image view, so a recycled row's earlier
		// picture is not seen.
		if(info.msgImgList != null && !info.msgImgList.equals("")) {
			h.img.setVisibility(View.VISIBLE);
			h.img.setDefaultImageResId(R.drawable.im_chat_image_loading);
			h.img.setErrorImageResId(R.drawable.im_chat_image_error);
			h.img.setImageUrl(info.msgImgList.split(";")[0]);
		}
		else {
			h.img.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	static class Holder {
		public EmojiconTextView content;
		public EmojiconTextView time;
		public MyNetworkImageView img;
	}
}
