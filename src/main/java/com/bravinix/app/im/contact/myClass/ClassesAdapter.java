/*
 * Adapts a list of classes to rows of the common item layout, showing each class's unit name as
 * the title beside the default avatar. Rows are recycled through a ViewHolder held in the view's
 * tag, so findViewById runs only when a row is first inflated. MyClassActivity uses this adapter
 * when there is more than one class. Tapping a row there opens that class's member list by
 * position, which matches because getItemId and getItem follow the same list order.
 */
package com.bravinix.app.im.contact.myClass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravinix.app.activity.R;
import com.bravinix.app.backGroundService.androidpn.model.ClassmateList;
import com.bravinix.app.view.MyNetworkImageView;

import java.util.List;

public class ClassesAdapter extends BaseAdapter {
	List<ClassmateList.Classmate> classmateList;
	Context mContext;

	public ClassesAdapter(Context context, List<ClassmateList.Classmate> classmateList) {
		mContext = context;
		this.classmateList = classmateList;
	}

	@Override
	public int getCount() {
		return classmateList.size();
	}

	@Override
	public Object getItem(int position) {
		return classmateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		ClassmateList.Classmate classmate = classmateList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.im_common_item, null);
			holder.head = (MyNetworkImageView) convertView.findViewById(R.id.im_common_head);
			holder.title = (TextView) convertView.findViewById(R.id.im_common_title);
			holder.content = (TextView) convertView.findViewById(R.id.im_common_content);
			holder.time = (TextView) convertView.findViewById(R.id.im_common_time);
			holder.dot = (FrameLayout) convertView.findViewById(R.id.im_common_dot);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.head.setDefaultImageResId(R.drawable.im_avatar_default);
		holder.head.setErrorImageResId(R.drawable.im_avatar_default);
		holder.title.setText(classmate.getUnitName());

		// The layout's content, time and dot views are hidden on every bind, leaving only the
		// avatar and title. Doing this each time also covers recycled rows.
		holder.content.setVisibility(View.GONE);
		holder.time.setVisibility(View.GONE);
		holder.dot.setVisibility(View.GONE);

		return convertView;
	}

	static final class ViewHolder {
		MyNetworkImageView head;
		TextView title;
		TextView content;
		TextView time;
		FrameLayout dot;
	}
}
