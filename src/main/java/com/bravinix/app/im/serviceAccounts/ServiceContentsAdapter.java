/*
 * Renders each service-account message as a list row from the list the activity owns, reusing row
 * views through a tag-stored holder. Every bind parses the message's JSON content and uses its
 * content type to choose which of the text, picture and "more" views are shown. A tap on "more"
 * starts an Action built from the message's url through ActionManager, using the adapter's context
 * as the Activity.
 */
package com.bravinix.app.im.serviceAccounts;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.bravinix.app.activity.R;
import com.bravinix.app.backGroundService.androidpn.model.Msg;
import com.bravinix.app.backGroundService.androidpn.model.MsgJson;
import com.bravinix.app.backGroundService.androidpn.utils.TimeUtil;
import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;
import com.bravinix.app.types.Action;
import com.bravinix.app.types.ActionManager;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;

import java.util.List;

public class ServiceContentsAdapter extends BaseAdapter {

    private Context mContext;
    private List<Msg> msgList;
    private BitmapUtils bitmapUtils;

    public ServiceContentsAdapter(Context mContext, List<Msg> msgList) {
        this.mContext = mContext;
        this.msgList = msgList;
    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public Object getItem(int i) {
        return msgList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id, so ids are not stable across list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Msg msg = msgList.get(i);
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            // New rows are inflated without a parent, and the holder saved in the tag spares
            // findViewById calls when a row is recycled.
            view = LayoutInflater.from(mContext).inflate(R.layout.im_service_contents_item, null);
            viewHolder.title = (TextView) view.findViewById(R.id.im_service_contents_title);
            viewHolder.content = (TextView) view.findViewById(R.id.im_service_contents_content);
            viewHolder.time = (TextView) view.findViewById(R.id.im_service_contents_time);
            viewHolder.picture = (MyNetworkImageView) view.findViewById(R.id.im_service_contents_picture);
            viewHolder.toMore = (LinearLayout) view.findViewById(R.id.im_service_contents_more_ll);
            view.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) view.getTag();

        viewHolder.title.setText(msg.getTitle());
        viewHolder.time.setText(TimeUtil.getStringFromTime(msg.getGmtCreated(), "yyyy年MM月dd日 HH:mm"));
        // The JSON is parsed again on every bind, including recycled rows.
        MsgJson msgJson = XmppTool.getGson().fromJson(msg.getContent(), MsgJson.class);
        // 按内容类型显示：1 文字，2 图片，3 图文，5 不显示
        viewHolder.toMore.setVisibility(View.GONE);
        // Type 1 hides the text view when the text is empty. Type 2 shows only the picture, built
        // by prefixing the media url with a fixed host. Type 3 shows both, with the host added by
        // NetImg.addDomain. Type 5 hides both. Any other type is shown like text, without the
        // empty-text check.
        switch (msg.getContentType()) {
            case 1:
                viewHolder.content.setVisibility(View.VISIBLE);
                viewHolder.picture.setVisibility(View.GONE);
                if (msgJson.getText() != null && !msgJson.getText().equals(""))
                    viewHolder.content.setText(msgJson.getText());
                else
                    viewHolder.content.setVisibility(View.GONE);
                if (msgJson.getUrl() != null && !msgJson.getUrl().equals("")) {
                    viewHolder.toMore.setVisibility(View.VISIBLE);
                    viewHolder.toMore.setOnClickListener(new ToMoreListener(msgJson.getUrl()));
                }
                break;
            case 2:
                viewHolder.content.setVisibility(View.GONE);
                viewHolder.picture.setVisibility(View.VISIBLE);
                viewHolder.picture.setDefaultImageResId(R.drawable.im_chat_image_loading);
                viewHolder.picture.setErrorImageResId(R.drawable.im_chat_image_error);
                // The maximum value is passed as the quality setting.
                viewHolder.picture.setQuality(Integer.MAX_VALUE);//设置清晰度
                viewHolder.picture.setImageUrl("http://f.campus-media.example" + msgJson.getMediaUrl());
                if (msgJson.getUrl() != null && !msgJson.getUrl().equals("")) {
                    viewHolder.toMore.setVisibility(View.VISIBLE);
                    viewHolder.toMore.setOnClickListener(new ToMoreListener(msgJson.getUrl()));
                }
                break;
            case 3:
                viewHolder.content.setVisibility(View.VISIBLE);
                viewHolder.picture.setVisibility(View.VISIBLE);
                viewHolder.content.setText(msgJson.getText());
                viewHolder.picture.setDefaultImageResId(R.drawable.im_chat_image_loading);
                viewHolder.picture.setErrorImageResId(R.drawable.im_chat_image_error);
                viewHolder.picture.setQuality(Integer.MAX_VALUE);//设置清晰度
                viewHolder.picture.setImageUrl(NetImg.addDomain(msgJson.getMediaUrl()));
                if (msgJson.getUrl() != null && !msgJson.getUrl().equals("")) {
                    viewHolder.toMore.setVisibility(View.VISIBLE);
                    viewHolder.toMore.setOnClickListener(new ToMoreListener(msgJson.getUrl()));
                }
                break;
            case 5:
                viewHolder.content.setVisibility(View.GONE);
                viewHolder.picture.setVisibility(View.GONE);
                break;
            default:
                viewHolder.content.setVisibility(View.VISIBLE);
                viewHolder.picture.setVisibility(View.GONE);
                viewHolder.content.setText(msgJson.getText());
                if (msgJson.getUrl() != null && !msgJson.getUrl().equals("")) {
                    viewHolder.toMore.setVisibility(View.VISIBLE);
                    viewHolder.toMore.setOnClickListener(new ToMoreListener(msgJson.getUrl()));
                }
        }
        return view;
    }

    /**
     * The cast to Activity means the adapter must be built with an Activity context, or a tap will
     * throw ClassCastException.
     */
    private class ToMoreListener implements View.OnClickListener {
        String url;

        private ToMoreListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            new ActionManager((Activity) mContext).start(new Action(url));
        }
    }

    final static class ViewHolder {
        TextView content;
        TextView title;
        TextView time;
        MyNetworkImageView picture;
        LinearLayout toMore;
    }
}
