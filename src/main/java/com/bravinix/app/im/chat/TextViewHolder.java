/*
 * Shows a text message in the left or right bubble and aligns it by length. It also stores the
 * text of a long-pressed row in a static field and registers the row for the host activity's
 * context menu.
 */
package com.bravinix.app.im.chat;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.bravinix.app.activity.R;
import com.bravinix.app.backGroundService.androidpn.model.Msg;
import com.bravinix.app.backGroundService.androidpn.model.MsgJson;
import com.bravinix.app.utils.ImuJson;

class TextViewHolder extends ViewHolderBase {

    /**
     * Static and shared by every row: it holds the text of the last long-pressed message and is
     * overwritten on each long press.
     */
    public static String copyText;

    /**
     * 左侧显示的内容
     */
    public EmojiconTextView leftContent;
    /**
     * 右侧显示的内容
     */
    public EmojiconTextView rightContent;

    /**
     * The context must be an Activity, since the constructor casts it in order to register the row
     * for a context menu.
     */
    TextViewHolder(Context mContext) {
        super(mContext, R.layout.im_chat_text_item);

        leftContent = (EmojiconTextView) view.findViewById(R.id.im_chat_content_left);
        rightContent = (EmojiconTextView) view.findViewById(R.id.im_chat_content_right);
        // 注册
        ((Activity) mContext).registerForContextMenu(view);
    }

    @Override
    void setContent(Msg msg) {
        MsgJson msgJson = ImuJson.fromJson(msg.getContent(), MsgJson.class);
        if (msgJson.getText() != null) {// 非空
            switchView(leftContent, rightContent).setText(msgJson.getText());
            // Text longer than five characters is start-aligned and shorter text is centered:
            // "hello" (5) is centered and "hello!" (6) starts at the left.
            if (msgJson.getText().length() > 5) {
                switchView(leftContent, rightContent).setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            } else {
                switchView(leftContent, rightContent).setGravity(Gravity.CENTER);
            }
            view.setOnLongClickListener(new CopyListener(msgJson.getText()));
        }
    }

    private class CopyListener implements View.OnLongClickListener {
        String text;

        private CopyListener(String text) {
            this.text = text;
        }

        @Override
        public boolean onLongClick(View view) {
            TextViewHolder.copyText = this.text;
            // Returning false leaves the long press unconsumed, so the context menu still opens
            // after copyText is set.
            return false;
        }
    }

}
