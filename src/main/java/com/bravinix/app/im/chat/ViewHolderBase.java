/*
 * Base for chat row holders. It inflates a row layout with a left column for others' messages and
 * a right column for the user's own, and fills the parts every message type shares. The side field
 * is set from the sender id in setSideVisible, and through switchView it decides which widget each
 * later setter touches. So setSideVisible must run before setName, setHead and setContent. Avatar
 * taps open that person's profile. An unsent message shows a resend button that sends the message
 * again by the route for its content type. Subclasses add their own widgets and implement
 * setContent.
 */
package com.bravinix.app.im.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;
import com.bravinix.app.backGroundService.androidpn.client.TaskManager;
import com.bravinix.app.backGroundService.androidpn.model.Msg;
import com.bravinix.app.backGroundService.androidpn.task.SendMsgTask;
import com.bravinix.app.backGroundService.androidpn.utils.FriendsHelp;
import com.bravinix.app.backGroundService.androidpn.utils.GroupInfoHelp;
import com.bravinix.app.data.Service;
import com.bravinix.app.im.common.ChatControler;
import com.bravinix.app.im.common.ISelect;
import com.bravinix.app.utils.BitmapUtils;
import com.bravinix.app.utils.imuuploadimage.MyHead;
import com.bravinix.app.utils.setting.CircleBitmap;
import com.bravinix.app.view.MyNetworkImageView;

abstract class ViewHolderBase {

    /**
     * 视图
     */
    public View view;
    /**
     * 视图位置
     */
    public int side;
    /**
     * 左
     */
    public static final int LEFT = 0;
    /**
     * 右
     */
    public static final int RIGHT = 1;
    /**
     * 左侧视图
     */
    public LinearLayout viewLeft;
    /**
     * 右侧视图
     */
    public LinearLayout viewRight;
    /**
     * 左侧头像
     */
    public MyNetworkImageView headLeft;
    /**
     * 右侧头像
     */
    public ImageView headRight;
    /**
     * 时间
     */
    public TextView time;
    /**
     * 左侧名字
     */
    public TextView nameLeft;
    /**
     * 右侧名字
     */
    public TextView nameRight;
    /**
     * 重发按钮
     */
    public Button resendBtn;
    /**
     * 上下文
     */
    public Context mContext;
    /**
     * 布局id
     */
    int layoutId;

    /**
     * 这里可以自己定义各种累的属性
     *
     * @param mContext 上下文
     * @param layoutId 布局id
     */
    ViewHolderBase(Context mContext, int layoutId) {
        this.mContext = mContext;
        this.layoutId = layoutId;
        this.view = LayoutInflater.from(mContext).inflate(layoutId, null);
        this.viewLeft = (LinearLayout) view.findViewById(R.id.im_chat_left_ll);
        this.viewRight = (LinearLayout) view.findViewById(R.id.im_chat_right_ll);
        this.headLeft = (MyNetworkImageView) view.findViewById(R.id.im_chat_head_left);
        this.headRight = (ImageView) view.findViewById(R.id.im_chat_head_right);
        this.time = (TextView) view.findViewById(R.id.im_chat_time);
        this.nameLeft = (TextView) view.findViewById(R.id.im_chat_name_left);
        this.nameRight = (TextView) view.findViewById(R.id.im_chat_name_Right);
        this.resendBtn = (Button) view.findViewById(R.id.im_chat_resend);
        headLeft.setShape(2);
        // The time starts hidden, and the resend button starts invisible but still takes space;
        // setTime and setResendBtn change both per message.
        time.setVisibility(View.GONE);
        resendBtn.setVisibility(View.INVISIBLE);
        // init runs from this constructor before any subclass constructor body, so an override
        // cannot yet see the subclass's own fields.
        init();
    }

    /**
     * 再次初始化
     */
    public void init() {
    }

    /**
     * 设置消息发送方
     */
    private void setSide(Msg msg) {
        // Messages whose sender id equals the logged-in Service.imId go on the right; all others
        // go on the left.
        if (msg.getFromId() == Service.imId) {
            side = ViewHolderBase.RIGHT;
        } else {
            side = ViewHolderBase.LEFT;
        }
    }

    /**
     * 根据消息发送方设置视图的可见性
     * <p/>
     * 消息发送方可能是左 LEFT 也可能是右 RIGHT
     */
    public ViewHolderBase setSideVisible(Msg msg) {
        setSide(msg);
        if (side == ViewHolderBase.LEFT) {
            viewLeft.setVisibility(View.VISIBLE);
            viewRight.setVisibility(View.GONE);
            // The right avatar is hidden on incoming rows, and setHead shows it again on the
            // user's own rows, because a recycled row may switch sides.
            headRight.setVisibility(View.GONE);
        } else {
            viewLeft.setVisibility(View.GONE);
            viewRight.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * 设置时间部件
     *
     * @param timeString 消息发送的时间
     * @return 当前视图持有者
     */
    public ViewHolderBase setTime(String timeString) {
        // Null and empty strings both hide the time row.
        if (timeString != null && !timeString.equals("")) {
            time.setVisibility(View.VISIBLE);
            time.setText(timeString);
        } else {
            time.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * 设置名字部件
     *
     * @param name 名字
     * @return 当前视图持有者
     */
    public ViewHolderBase setName(String name) {
        switchView(nameLeft, nameRight).setText(name);
        return this;
    }

    /**
     * Built once and kept for all rows. The first right-side setHead loads the stored avatar, or
     * the default image, and crops it to a circle; nothing here resets it.
     */
    private static Bitmap myHead;

    /**
     * 设置头像部件
     *
     * @param mContext 上下文
     * @param msg      消息
     * @return 当前视图持有者
     */
    ViewHolderBase setHead(final Context mContext, Msg msg) {
        if (side == ViewHolderBase.LEFT) {
            ISelect iSelect = null;
            // Message type 1 looks the sender up among friends and type 7 among members of the
            // message's group; other types leave iSelect null.
            switch (msg.getMessageType()) {
                case 1: // 单聊
                    iSelect = FriendsHelp.getInstance(mContext)
                            .getFriendship(msg.getFromId());
                    break;
                case 7: // 群聊
                    iSelect = GroupInfoHelp.getInstance(mContext, msg.getGroupId())
                            .getMemberById(msg.getFromId());
                    break;
            }
            // If the lookup returns null, the image is cleared, and the click listener is
            // still replaced.
            headLeft.setImageUrl(iSelect != null ? iSelect.getImage() : null);
            // The listener is replaced on every bind, so a recycled row opens the current sender's
            // profile.
            headLeft.setOnClickListener(new OtherPersonalDataListener(msg.getFromId() + ""));
        } else {//右侧自己的信息
            headRight.setVisibility(View.VISIBLE);
            if (myHead == null) {
                if(MyHead.getInstance(mContext.getApplicationContext()).hasHead()) {
                    myHead = MyHead.getInstance(mContext.getApplicationContext()).load();
                } else {
                    myHead = BitmapUtils.drawable2Bitmap(mContext.getResources().getDrawable(R.drawable.im_avatar_default));
                }
                myHead = CircleBitmap.getcircleBitmap(myHead);
            }
            headRight.setImageBitmap(myHead);
            headRight.setOnClickListener(new OtherPersonalDataListener(Service.imId + ""));
        }
        return this;
    }

    /**
     * 设置内容部件
     *
     * @param msg 消息
     */
    abstract void setContent(Msg msg);

    /**
     * 设置重发按钮部件,显示与消息的发送状态关联
     *
     * @param msg 消息
     * @return 当前视图持有者
     */
    public ViewHolderBase setResendBtn(Msg msg) {
        // A true status means the message was sent, so the button stays hidden. Otherwise the
        // button is shown with a listener bound to this exact message.
        if (msg.isStatus()) {
            resendBtn.setVisibility(View.INVISIBLE);
        } else {
            resendBtn.setVisibility(View.VISIBLE);
            resendBtn.setOnClickListener(new ResendListener(mContext, this, msg));
        }
        return this;
    }

    /**
     * 根据位置来选择 左 或者 右
     *
     * @return 返回左侧视图或者右侧视图
     */
    public <T> T switchView(T viewLeft, T viewRight) {
        // Generic, so it serves any pair of widgets or resource ids; the result is only meaningful
        // after setSideVisible has set side.
        return side == ViewHolderBase.LEFT ? viewLeft : viewRight;
    }

    /**
     * 点击其他人头像事件类
     */
    private class OtherPersonalDataListener implements View.OnClickListener {
        String imId;

        private OtherPersonalDataListener(String imId) {
            this.imId = imId;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext, OtherPersonalData_OthersShow.class);
            intent.putExtra("userId", imId);
            mContext.startActivity(intent);
        }
    }


    /**
     * 重新发送事件类
     */
    private class ResendListener implements View.OnClickListener {

        ViewHolderBase holderBase;
        Msg msg;
        Context mContext;

        private ResendListener(Context mContext, ViewHolderBase holderBase,
                               Msg msg) {
            this.mContext = mContext;
            this.holderBase = holderBase;
            this.msg = msg;
        }

        @Override
        public void onClick(View view) {
            // Status is set to true before dispatch, so a rebind during sending keeps the button
            // hidden. Text goes to the task manager, and pictures and voice go to their upload
            // tasks. Any other content type only has its button hidden again.
            msg.setStatus(true);
            switch (msg.getContentType()) {
                case 1: // 文本
                    TaskManager.getInstance(mContext).addChatTask(
                            new SendMsgTask(mContext, TaskManager.getInstance(mContext), msg));
                    break;
                case 2: // 图片
                    ChatControler.sendPicture(mContext, ChatControler
                            .getInstance().new UploadImageTask(mContext, msg));
                    break;
                case 5: // 语音
                    ChatControler.SendVoice(mContext, ChatControler.getInstance().new
                            UploadVoiceTask(mContext, msg));
                    break;
            }
            holderBase.resendBtn.setVisibility(View.INVISIBLE);
        }
    }

}
