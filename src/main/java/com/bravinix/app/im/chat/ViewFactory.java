/*
 * Builds or recycles the view for one chat message. It chooses a holder subclass by content type,
 * then fills side, avatar, time, name, resend button and content in that order. setSideVisible
 * runs first because every later step picks the left or right widget from the side it sets. A
 * single shared instance holds the latest context weakly. The time string and the picture address
 * list are one-shot settings, passed through chained setters before create is called.
 */
package com.bravinix.app.im.chat;

import android.content.Context;
import android.view.View;

import com.bravinix.app.backGroundService.androidpn.model.Msg;
import com.bravinix.app.im.common.MsgManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class ViewFactory {
    /**
     * 消息时间显示的值
     */
    String timeString;
    /**
     * 单例
     */
    private static ViewFactory factory;
    /**
     * 上下文
     */
    private static Context mContext;
    /**
     * Static, so one weak reference serves the singleton; each getInstance call and each
     * construction replaces it.
     */
    private static WeakReference<Context> mContextRef;
    /**
     * ViewHolderBase
     */
    ViewHolderBase holderBase;

    /**
     * 图片路径集合
     */
    private List<String> pictureAdresses;

    public ViewFactory(Context context) {
        mContextRef = new WeakReference<>(context);
    }

    /**
     * Lazily creates the one instance, then always swaps in the caller's context so later create
     * calls inflate with it.
     */
    public static ViewFactory getInstance(Context context) {
        if (factory == null) {
            factory = new ViewFactory(context);
        }
        mContextRef = new WeakReference<>(context);
        return factory;
    }

    /**
     * 生成视图布局,并设置各种值
     * <p/>
     * 主要是用来显示聊天消息的 ,所以包含了时间,消息内容,头像...
     *
     * @param convertView 旧的视图
     * @param msg         消息对象
     * @param isLoad      为false时图片消息不设置内容
     * @return 消息视图
     */
    public View create(View convertView, Msg msg, boolean isLoad) {
        // If the context has been collected, mContext is null here and the holders below receive
        // null.
        Context mContext = mContextRef != null ? mContextRef.get() : null;

        //convertView == null 就创建新的holderBase -> new TextViewHolder(mContext)...
        if (convertView == null) {
            // Content type 1 is text, 2 is picture and 5 is voice; any other value falls back to a
            // text row.
            switch (msg.getContentType()) {
                case 1: // 文本
                    holderBase = new TextViewHolder(mContext);
                    break;
                case 2: // 图片
                    holderBase = new PictureViewHolder(mContext);
                    ((PictureViewHolder) holderBase)
                            .setPictureAdresses(pictureAdresses);
                    break;
                case 5: // 语音
                    holderBase = new VoiceViewHolder(mContext);
                    break;
                default:
                    holderBase = new TextViewHolder(mContext);
                    break;
            }
            holderBase.view.setTag(holderBase);
        } else {
            // Reuse depends on the tag set above, so convertView must have come from this method.
            holderBase = (ViewHolderBase) convertView.getTag();
        }
        // 设置左右视图
        holderBase.setSideVisible(msg);
        // 设置头像
        holderBase.setHead(mContext, msg);
        // 设置时间
        holderBase.setTime(timeString);
        // 设置名字
        holderBase.setName(MsgManager.getInstance().getName(mContext, msg));
        // 设置重发按钮
        holderBase.setResendBtn(msg);
        // 设置内容
        if (!isLoad && msg.getContentType() == 2) {
            // When isLoad is false, picture rows get null content, which hides their image instead
            // of loading it.
            holderBase.setContent(null);
        } else {
            holderBase.setContent(msg);
        }
        // The time shows on one row only; the next create shows none unless setTime is called
        // again.
        timeString = "";
        View view = holderBase.view;
        holderBase = null;
        return view;
    }

    /**
     * 时间显示 , msg 消息发送的时间
     *
     * @param timeString
     * @return 当前工厂
     */
    public ViewFactory setTime(String timeString) {
        this.timeString = timeString;
        return this;
    }

    /**
     * Only newly created picture holders receive this list; recycled holders keep the list they
     * were given when built.
     */
    public ViewFactory setPictureAdresses(List<String> pictureAdresses) {
        this.pictureAdresses = pictureAdresses;
        return this;
    }
}
