/*
 * Fills the image part of a chat row built by ViewHolderBase. For messages from others, the left
 * image loads the media URL with the domain added and shows loading and error placeholders. The
 * user's own messages show the raw media URL on the right through a bitmap loader. Tapping an
 * image opens a ViewPhotosDialog over the shared list of picture addresses, starting at the tapped
 * one. setContent reads the side chosen by setSideVisible, so that call must come first, as it
 * does in ViewFactory.create.
 */
package com.bravinix.app.im.chat;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.gallery.LocalRequest;
import com.bravinix.app.activity.other.ViewPhotosDialog;
import com.bravinix.app.backGroundService.androidpn.model.Msg;
import com.bravinix.app.backGroundService.androidpn.model.MsgJson;
import com.bravinix.app.cache.volley.mediacache.MediaCacheUtil;
import com.bravinix.app.utils.ImuJson;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.utils.xUtilsTool;
import com.bravinix.app.view.MyNetworkImageView;

import java.util.ArrayList;
import java.util.List;

class PictureViewHolder extends ViewHolderBase {

    public MyNetworkImageView imageViewLeft;

    public ImageView imageViewRight;

    public ProgressBar progressBarLeft;

    public ProgressBar progressBarRight;

    /**
     * Shared list of picture addresses, held by reference. It must be set before setContent,
     * because each click listener captures the list held at bind time.
     */
    private List<String> pictureAdresses;

    private LocalRequest localRequest;

    private MediaCacheUtil.Cache cache;

    PictureViewHolder(Context mContext) {
        super(mContext, R.layout.im_chat_picture_item);
        imageViewLeft = (MyNetworkImageView) view.findViewById(R.id.im_chat_image_left);
        imageViewRight = (ImageView) view.findViewById(R.id.im_chat_image_right);
        progressBarLeft = (ProgressBar) view.findViewById(R.id.im_chat_progressBar_left);
        progressBarRight = (ProgressBar) view.findViewById(R.id.im_chat_progressBar_right);
        imageViewLeft.setAdjustViewBounds(true);
        imageViewRight.setAdjustViewBounds(true);
        localRequest = LocalRequest.getInstance();
        cache = MediaCacheUtil.getInstance(mContext.getApplicationContext());
    }

    @Override
    void setContent(Msg msg) {
        if (msg != null) {// 非空
            MsgJson msgJson = ImuJson.fromJson(msg.getContent(), MsgJson.class);
            if (side == ViewHolderBase.LEFT) {
                imageViewLeft.setVisibility(View.VISIBLE);

                imageViewLeft.setQuality(Integer.MAX_VALUE);

                imageViewLeft.setDefaultImageResId(R.drawable.im_chat_image_loading);
                imageViewLeft.setErrorImageResId(R.drawable.im_chat_image_error);
                // 完整URL
                imageViewLeft.setImageUrl(NetImg.addDomain(msgJson.getMediaUrl()));

                // The left listener gets the domain-prefixed URL, so the dialog's start index is
                // found only when the list holds full URLs. The right side below passes the raw
                // URL instead.
                imageViewLeft.setOnClickListener(new PictureButtonListener(NetImg.addDomain(msgJson.getMediaUrl()), pictureAdresses));
            } else {
                imageViewRight.setVisibility(View.VISIBLE);
                // A null URL clears both the listener and the drawable, so a recycled row neither
                // shows nor opens the previous message's picture.
                if (msgJson.getMediaUrl() != null) {
                    imageViewRight.setOnClickListener(new PictureButtonListener(msgJson.getMediaUrl(), pictureAdresses));
                    xUtilsTool.getDefaultBitmapUtils(mContext).display(imageViewRight, msgJson.getMediaUrl());
                } else {
                    imageViewRight.setOnClickListener(null);
                    imageViewRight.setImageDrawable(null);
                }
            }
        } else {// 为空
            // ViewFactory passes a null message when loading is off. This hides only the image on
            // the side set by the earlier setSideVisible call.
            switchView(imageViewLeft, imageViewRight).setVisibility(View.GONE);
        }
    }

    public List<String> getPictureAdresses() {
        return pictureAdresses;
    }

    public void setPictureAdresses(List<String> pictureAdresses) {
        this.pictureAdresses = pictureAdresses;
    }

    private class PictureButtonListener implements View.OnClickListener {
        String picturePath;
        List<String> adresses;

        private PictureButtonListener(String voicePath, List<String> adresses) {
            this.picturePath = voicePath;
            this.adresses = adresses;
        }

        @Override
        public void onClick(View view) {
            // With no address list, the dialog gets a one-item list holding just this picture, so
            // its start index is 0. The field is reassigned here, so later taps reuse that list.
            if (adresses == null || adresses.size() == 0) {
                adresses = new ArrayList<>();
                adresses.add(picturePath);
            }
            new ViewPhotosDialog(mContext, adresses, adresses.indexOf(picturePath),
                    localRequest, cache, true).show();
        }
    }

}
