/*
 * Adapts a list of service accounts to grid cells, each showing a logo loaded from the network and
 * a shortened name. Cells are recycled through a ViewHolder kept in the view's tag. Every bind
 * resets the image settings and the text, so a reused cell never keeps the previous service's
 * content.
 */
package com.bravinix.app.im.contact.addServiceAccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravinix.app.activity.R;
import com.bravinix.app.backGroundService.androidpn.model.ServiceList;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;

import java.util.List;

public class AddServiceAccountAdapter extends BaseAdapter {
	List<ServiceList.Sp> sps;
	Context mContext;

	public AddServiceAccountAdapter(Context context, List<ServiceList.Sp> sps) {
		mContext = context;
		this.sps = sps;
	}

	@Override
	public int getCount() {
		return sps.size();
	}

	@Override
	public Object getItem(int position) {
		return sps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, since the data supplies no stable id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		ServiceList.Sp service = sps.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.im_common_grid_item, null);
			holder.head = (MyNetworkImageView) convertView.findViewById(R.id.im_commonItem_image);
			holder.name = (TextView) convertView.findViewById(R.id.im_commonItem_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.head.setShape(2);
		holder.head.setDefaultImageResId(R.drawable.im_avatar_default);
		holder.head.setErrorImageResId(R.drawable.im_avatar_default);
		holder.head.setImageUrl(NetImg.addDomain(service.getSpLogo()));
		holder.head.setQuality(Integer.MAX_VALUE);

		// Spaces are removed, then names longer than three characters are cut to three plus an
		// ellipsis: "Campus News" becomes "CampusNews", then "Cam...".
		String name = service.getSpName().replace(" ", "");
		if (name.length() > 3) {
			name = name.substring(0, 3) + "...";
		}
		holder.name.setText(name);

		return convertView;
	}

	static final class ViewHolder {
		MyNetworkImageView head;
		TextView name;
	}
}
