/*
 * List adapter over the group list held in a MateGroupParser, showing each group's image and name.
 * getView reuses recycled rows through a Holder stored in the view tag. It then rebinds every
 * image setting and the text for the requested position, so a recycled row never keeps the
 * previous group's content.
 */
package com.bravinix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravinix.app.activity.R;
import com.bravinix.app.parser.MateGroupParser;
import com.bravinix.app.view.MyNetworkImageView;

public class SpinnerGroupListAdapter extends BaseAdapter
{
	private MateGroupParser data;
	private Context context;

	public SpinnerGroupListAdapter(Context context, MateGroupParser data)
	{
		super();
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		// Count and items read data.quans live, so the parser must already be populated before the
		// list asks, and the adapter refreshed after it changes.
		return data.quans.size();
	}

	@Override
	public Object getItem(int position)
	{
		return data.quans.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is just the position, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.share_to_group, null);
			holder = new Holder();
			holder.niv = (MyNetworkImageView) convertView
					.findViewById(R.id.iv1);
			holder.tv = (TextView) convertView.findViewById(R.id.tv1);
			convertView.setTag(holder);

		}
		else
		{
			// A recycled row carries the Holder that was set when it was first inflated.
			holder = (Holder) convertView.getTag();
		}
		//对图片进行处理
		holder.niv.setShape(2);
		holder.niv.setDefaultImageResId(R.drawable.group_avatar_default);
		holder.niv.setErrorImageResId(R.drawable.group_avatar_default);
		holder.niv.setIsAvatar(true);
		holder.niv.setImageUrl(data.quans.get(position).quanImg);
		holder.tv.setText(data.quans.get(position).quanName);
		return convertView;
	}

	public static class Holder
	{
		private MyNetworkImageView niv;

		private TextView tv;
	}
}
