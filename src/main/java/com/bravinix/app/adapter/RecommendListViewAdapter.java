/*
 * Binds the quans list of a RecommendedGroupsParser to rows showing group avatar, name, latest
 * message text, formatted message time and a VIP marker. The type passed at construction picks
 * between two row layouts. Both layouts must provide the same child ids, because one Holder reads
 * all five views and getView uses each of them. Avatar loading follows isLoadImages, with an empty
 * URL set when it returns false.
 */
package com.bravinix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.bravinix.app.activity.R;
import com.bravinix.app.parser.RecommendedGroupsParser;
import com.bravinix.app.utils.DateFormatUtils;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;

public class RecommendListViewAdapter extends ImageLoaderAdapter {
    private RecommendedGroupsParser groupsParser;
    private Context context;
    /**
     * Fixed for the adapter's life, so every recycled view already has the layout this value
     * selects. A value of 1 picks activity_recommendgroups_item, and any other value picks
     * activity_recommendgroups_msg_item.
     */
    private int type;

    public RecommendListViewAdapter(Context context,
                                    RecommendedGroupsParser groupsParser, int type) {
        this.groupsParser = groupsParser;
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        return groupsParser.quans.size();
    }

    @Override
    public Object getItem(int position) {
        return groupsParser.quans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder h;

        if (convertView == null) {
            if (type == 1) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.activity_recommendgroups_item, null);
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.activity_recommendgroups_msg_item, null);
            }
            h = new Holder();

            h.groupImg = (MyNetworkImageView) convertView
                    .findViewById(R.id.group_img);
            h.groupName = (TextView) convertView.findViewById(R.id.group_name);
            h.groupMsg = (EmojiconTextView) convertView.findViewById(R.id.group_msg);
            h.msgReportTime = (TextView) convertView
                    .findViewById(R.id.msg_report_time);
            h.vipIv = (ImageView) convertView.findViewById(R.id.vip_group);
            convertView.setTag(h);
        } else {
            h = (Holder) convertView.getTag();
        }

        RecommendedGroupsParser.Info info = groupsParser.quans.get(position);
        // Visibility is set in both branches, so a recycled row does not keep another group's VIP
        // marker.
        if (info.isVip()) {
            h.vipIv.setVisibility(View.VISIBLE);
        } else {
            h.vipIv.setVisibility(View.GONE);
        }
        h.groupImg.setIsAvatar(true);
        h.groupImg.setShape(2);
        h.groupImg.setDefaultImageResId((R.drawable.group_avatar_default));
        h.groupImg.setErrorImageResId(R.drawable.group_avatar_default);
        h.groupImg.setIsAvatar(true);
        h.groupImg.setQuality(58);
        if (isLoadImages()) {
            // The image path is passed through NetImg.addDomain before it is handed to the image
            // view.
            h.groupImg.setImageUrl(NetImg.addDomain(info.quanImg));
        } else {
            h.groupImg.setImageUrl("");
        }

        // Name and message text are overwritten on every bind, so recycled rows never show stale
        // text.
        h.groupName.setText(info.quanName);

        h.groupMsg.setText(info.msgContent);
        // When msgTime is null the time text is cleared, so a recycled row does not keep its earlier text.
        if (info.msgTime != null) {
            h.msgReportTime.setText(DateFormatUtils
                    .getFormattedDate(info.msgTime));
        } else {
            h.msgReportTime.setText("");
        }

        return convertView;
    }

    static class Holder {
        public MyNetworkImageView groupImg;
        public TextView groupName;
        public EmojiconTextView groupMsg;
        public TextView msgReportTime;
        public ImageView vipIv;
    }
}
