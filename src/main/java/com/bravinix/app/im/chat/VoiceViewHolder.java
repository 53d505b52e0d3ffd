/*
 * Fills a voice message row: a play button whose width grows with the clip's length, a duration
 * label, a playing or idle icon, and an unread dot. setContent finds the duration by preparing a
 * throwaway MediaPlayer on the local file. Only the row whose file matches VoiceChatUtil's current
 * source shows the playing icon. Each bind creates a listener that asks VoiceChatUtil for the
 * file, toggles playback on tap and switches the icon from the playback callbacks.
 */
package com.bravinix.app.im.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravinix.app.activity.R;
import com.bravinix.app.backGroundService.androidpn.model.Msg;
import com.bravinix.app.backGroundService.androidpn.utils.VoiceChatUtil;

import java.io.File;
import java.io.IOException;

public class VoiceViewHolder extends ViewHolderBase {

    /**
     * Fallback widths, used when the view's own minimum and maximum widths are not read;
     * BASE_WIDTH is also the no-file width on older API levels.
     */
    private final int BASE_WIDTH = 120;
    private final int MAX_WIDTH = 480;

    public ImageView startVoiceLeftBtn;
    public ImageView startVoiceRightBtn;
    public ImageView voiceViewLeft;
    public ImageView voiceViewRight;
    public ImageView dotLeft;
    public TextView voiceTimeLeft;
    public TextView voiceTimeRight;
    private MediaPlayer mPlayer = null;

    VoiceViewHolder(Context mContext) {
        super(mContext, R.layout.im_chat_voice_item);

        this.startVoiceLeftBtn = (ImageView) view.findViewById(R.id.im_chat_startVoice_left);
        this.startVoiceRightBtn = (ImageView) view.findViewById(R.id.im_chat_startVoice_right);
        this.voiceViewLeft = (ImageView) view.findViewById(R.id.im_chat_voiceView_left);
        this.voiceViewRight = (ImageView) view.findViewById(R.id.im_chat_voiceView_right);
        this.dotLeft = (ImageView) view.findViewById(R.id.im_chat_dot_left);
        this.voiceTimeLeft = (TextView) view.findViewById(R.id.im_chat_sec_left);
        this.voiceTimeRight = (TextView) view.findViewById(R.id.im_chat_sec_right);
        this.startVoiceLeftBtn.setAdjustViewBounds(true);
        this.startVoiceRightBtn.setAdjustViewBounds(true);

    }

    /**
     * The version checks below guard the view's width getters, which is why the NewApi lint
     * warning is suppressed here.
     */
    @SuppressLint("NewApi")
    @Override
    void setContent(Msg msg) {

        switchView(startVoiceLeftBtn, startVoiceRightBtn).setOnClickListener(new VoiceButtonListener(this, msg));

        // Only the left side has an unread dot, and it stays visible until the message is marked
        // as listened.
        if (msg.isListened()) {
            dotLeft.setVisibility(View.GONE);
        } else {
            dotLeft.setVisibility(View.VISIBLE);
        }

        File voiceFile = VoiceChatUtil.getInstance(mContext).getVoiceFileLocal(msg);
        if (voiceFile.exists()) {
            // The player is prepared only to read the duration; it never plays and is released in
            // finally.
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setDataSource(voiceFile.getPath());
                mPlayer.prepare();
                int sec = mPlayer.getDuration() / 1000;
                // The label shows whole seconds, rounded down, with a floor of one: 450 ms shows 1
                // and 2999 ms shows 2.
                if (sec <= 0) sec = 1;
                ((TextView) switchView(voiceTimeLeft, voiceTimeRight)).setText(sec + " \"");
                ImageView layout;
                layout = ((ImageView) switchView(startVoiceLeftBtn, startVoiceRightBtn));
                int baseLength = BASE_WIDTH;
                int maxLength = MAX_WIDTH;
                // Width is base + duration_ms * (max - base) / 18000, computed in integer math.
                // Example: 9000 ms with 120 and 480 gives 120 + 180 = 300. Clips over 18 s are held
                // at the maximum width.
                if (Build.VERSION.SDK_INT > 16) {
                    // Above API level 16, the button's own minimum and maximum widths replace the
                    // constants.
                    baseLength = layout.getMinimumWidth();
                    maxLength = layout.getMaxWidth();
                }
                // 按时长增加按钮宽度
                float needPlusWidth = mPlayer.getDuration() * (maxLength - baseLength) / 18000;
                ViewGroup.LayoutParams params = layout.getLayoutParams();
                params.width = (int) Math.min(baseLength + needPlusWidth, maxLength);
                layout.setLayoutParams(params);
            } catch (IOException e) {
                e.printStackTrace();
                // Released and nulled here so the finally block does not release it a second time.
                mPlayer.release();
                mPlayer = null;
            } finally {
                if (mPlayer != null) mPlayer.release();
            }
            // Compared with the file now playing, so a recycled row shows the playing icon only
            // for the active clip.
            if (voiceFile.getPath().equals(VoiceChatUtil.getInstance(mContext).getCurrentPlayingSource())) {
                ((ImageView) switchView(voiceViewLeft, voiceViewRight))
                        .setImageResource((Integer) switchView(R.drawable.im_chat_voice_playing_from, R.drawable.im_chat_voice_playing_to));
            } else {
                ((ImageView) switchView(voiceViewLeft, voiceViewRight))
                        .setImageResource((Integer) switchView(R.drawable.im_chat_voice_play_from, R.drawable.im_chat_voice_play_to));
            }
        } else { // 音频文件不存在
            // Without a local file, the width returns to the minimum; the duration text and icon
            // are reset.
            mPlayer = null;
            ((TextView) switchView(voiceTimeLeft, voiceTimeRight)).setText("");
            ((ImageView) switchView(voiceViewLeft, voiceViewRight))
                    .setImageResource((Integer) switchView(R.drawable.im_chat_voice_play_from, R.drawable.im_chat_voice_play_to));

            ImageView layout;
            layout = ((ImageView) switchView(startVoiceLeftBtn, startVoiceRightBtn));
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            // Above API level 17 the view's minimum width is read; otherwise BASE_WIDTH is used.
            if (Build.VERSION.SDK_INT > 17) {
                params.width = layout.getMinimumWidth();
            } else {
                params.width = BASE_WIDTH;
            }
            layout.setLayoutParams(params);
        }

    }

    /**
     * One listener is built per bind, holding the message and the file found when it is built.
     */
    private class VoiceButtonListener implements View.OnClickListener, VoiceChatUtil.IStatusChangedCallback {

        VoiceViewHolder viewHolder;
        Msg msg;
        File voiceFile;

        private VoiceButtonListener(VoiceViewHolder viewHolder, Msg msg) {
            this.viewHolder = viewHolder;
            this.msg = msg;
            // A null file hides the play icon. Because voiceFile is fixed here, taps stay ignored
            // until a later setContent builds a new listener.
            this.voiceFile = VoiceChatUtil.getInstance(mContext).downloadVoiceMaybe(msg);
            if (voiceFile == null) {
                ((ImageView) switchView(viewHolder.voiceViewLeft, viewHolder.voiceViewRight)).setVisibility(View.GONE);
            } else {
                ((ImageView) switchView(viewHolder.voiceViewLeft, viewHolder.voiceViewRight)).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            if (voiceFile == null) {
                return;
            }
            String playing = VoiceChatUtil.getInstance(mContext).getCurrentPlayingSource();
            // Tapping the clip that is playing stops it. Any other tap starts this file, with this
            // listener passed as the status callback.
            if (playing != null && playing.equals(voiceFile.getPath())) {
                VoiceChatUtil.getInstance(mContext, this).stopPlaying();

            } else {
                VoiceChatUtil.getInstance(mContext, this).startPlaying(voiceFile.getPath());
            }
        }


        /**
         * Left empty: this listener reacts only to playback events.
         */
        @Override
        public void onRecordStart() {

        }

        @Override
        public void onRecordStop() {

        }

        @Override
        public void onPlayStart() {
            // When playback starts, the unread dot is hidden and the playing icon is shown on the
            // current side.
            dotLeft.setVisibility(View.GONE);
            ((ImageView) switchView(viewHolder.voiceViewLeft, viewHolder.voiceViewRight))
                    .setImageResource((Integer) switchView(R.drawable.im_chat_voice_playing_from, R.drawable.im_chat_voice_playing_to));
        }

        @Override
        public void onPlayStop() {
            ((ImageView) switchView(viewHolder.voiceViewLeft, viewHolder.voiceViewRight))
                    .setImageResource((Integer) switchView(R.drawable.im_chat_voice_play_from, R.drawable.im_chat_voice_play_to));
        }

        @Override
        public void onPlayPause() {

        }

    }


}
