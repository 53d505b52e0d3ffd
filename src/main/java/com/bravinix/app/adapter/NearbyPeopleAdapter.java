/*
 * Binds a NearbyPeopleParser's users list to rows with a round avatar, nickname, self-description,
 * distance and gender icon. Avatar loading follows isLoadImages from ImageLoaderAdapter, and an
 * empty URL is set when that returns false. The parser is read by reference, so each bind uses its
 * current list.
 */
package com.bravinix.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravinix.app.activity.R;
import com.bravinix.app.parser.NearbyPeopleParser;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;

public class NearbyPeopleAdapter extends ImageLoaderAdapter {
    private NearbyPeopleParser data;
    private Context context;
    /**
     * Gender codes compared against userSex: 1 selects the male icon and 2 the female icon.
     */
    public static final int MALE = 1;
    public static final int FEMALE = 2;

    public NearbyPeopleAdapter(Context context, NearbyPeopleParser data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.users.size();
    }

    @Override
    public Object getItem(int position) {
        return data.users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder h;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_nearby_townman, null);

            h = new Holder();
            h.imageView = (MyNetworkImageView) convertView.findViewById(R.id.usr_img);
            h.tv1 = (TextView) convertView.findViewById(R.id.usr_name);
            h.tv2 = (TextView) convertView.findViewById(R.id.usr_des);
            h.tv3 = (TextView) convertView.findViewById(R.id.distance);
            h.sex = (ImageView) convertView.findViewById(R.id.sex);

            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }

        NearbyPeopleParser.Info info = data.users.get(position);
        h.imageView.setIsAvatar(true);
        h.imageView.setShape(2);
        h.imageView.setDefaultImageResId((R.drawable.im_avatar_default));
        h.imageView.setErrorImageResId(R.drawable.im_avatar_default);
        h.imageView.setIsAvatar(true);
        h.imageView.setQuality(58);
        if (isLoadImages()) {
            // A null avatar stays null rather than going through NetImg.addDomain.
            h.imageView.setImageUrl(info.userAvatar == null ? null : NetImg.addDomain(info.userAvatar));
        } else {
            h.imageView.setImageUrl("");
        }
        h.tv1.setText(info.userNickname);
        h.tv2.setText(info.userSelfhood);
        h.tv3.setText(info.getDistance());
        // Null must be tested first, because the comparisons below unbox userSex and would throw
        // NullPointerException on null.
        if (info.userSex == null) {
            h.sex.setVisibility(View.GONE);

            Log.v("TAG", "Unknown gender");
        } else if (info.userSex == FEMALE) {
            h.sex.setVisibility(View.VISIBLE);
            h.sex.setImageResource(R.drawable.gender_female);
        } else if (info.userSex == MALE) {
            h.sex.setVisibility(View.VISIBLE);
            h.sex.setImageResource(R.drawable.gender_male);
        } else {
            h.sex.setVisibility(View.GONE);
            Log.v("TAG", "Unknown gender");
        }
        return convertView;
    }

    static class Holder {
        public MyNetworkImageView imageView;
        public TextView tv1;
        public TextView tv2;
        public TextView tv3;
        public ImageView sex;
    }
}
