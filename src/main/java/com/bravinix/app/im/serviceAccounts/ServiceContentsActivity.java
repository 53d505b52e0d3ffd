/*
 * Shows the messages received from one service account and keeps them in step with the local
 * message store. onCreate reads the account id, type and name from the launching intent and binds
 * an adapter to the shared msgList. Each onResume marks the account's messages read, reloads the
 * list from the database and registers a broadcast receiver that appends or reloads messages while
 * the screen is visible. onPause unregisters that receiver and marks everything read again.
 * Voice-button callbacks go through a Handler that swaps the level image, and taps inside the
 * container hide the keyboard and emoji panel.
 */
package com.bravinix.app.im.serviceAccounts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.bravinix.app.activity.LoginActivity;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnFragmentActivity;
import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;
import com.bravinix.app.backGroundService.androidpn.model.Friendship;
import com.bravinix.app.backGroundService.androidpn.model.Msg;
import com.bravinix.app.backGroundService.androidpn.utils.FriendsHelp;
import com.bravinix.app.data.Service;
import com.bravinix.app.im.common.ChatControlerCallBack;
import com.bravinix.app.im.db.MessagesDB;
import com.bravinix.app.im.db.MsgMarkDB;
import com.bravinix.app.im.db.NewsDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServiceContentsActivity extends ReturnFragmentActivity implements
        ChatControlerCallBack,
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    /**
     * Emoji panel fragment looked up in initViews; its view is hidden together with the soft
     * keyboard when a tap lands inside the container.
     */
    private Fragment emojicons;
    /**
     * 好友ID
     */
    private long serviceID;
    /**
     * 好友类型
     */
    private int serviceType;
    /**
     * 好友名称
     */
    private String serviceName;
    /**
     * 数据接口
     */
    private MessagesDB messagesDB;


    /**
     * 数据获取页码
     */
    private int requestPage = 0;

    /**
     * 用户ID
     */
    private long myID;
    /**
     * 消息ListView视图
     */
    private ListView serviceContents;
    /**
     * 消息输入框
     */
    private EditText inputMessage;
    /**
     * 语音录制显示栏
     */
    private ImageView voiceDialog;
    /**
     * 容器
     */
    private FrameLayout serviceView;
    /**
     * 消息广播接收器
     */
    private BroadcastReceiver msgUpdateReceiver = null;
    /**
     * 消息广播过滤器
     */
    private IntentFilter msgUpdateIntentFilter = null;
    /**
     * 消息数据源
     */
    List<Msg> msgList = new ArrayList<Msg>();
    /**
     * 消息适配器
     */
    ServiceContentsAdapter contentsAdapter;

    /**
     * initViews must run before the adapter is attached, because serviceContents is assigned
     * there. Any missing extra defaults to -1, or to null for the name.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_service_contents);
        initViews();
        if (getIntent() != null) {
            serviceID = getIntent().getLongExtra("friendId", -1);
            serviceType = getIntent().getIntExtra("chatType", -1);
            serviceName = getIntent().getStringExtra("friendName");
            myID = getIntent().getLongExtra("myId", -1);
        }
        // finish() does not return, so the remaining setup still runs for an id of -1.
        if (serviceID == -1) finish();
        // A null, empty or literal "null" name (any case) falls back to the name FriendsHelp
        // stores for this id.
        if (serviceName == null || serviceName.equals("") || serviceName.equalsIgnoreCase("null")) {
            serviceName = FriendsHelp.getInstance(this).getNameById(serviceID);
        }
        setTitle(serviceName);
        // The adapter is given this same list instance, so later in-place edits to msgList appear
        // after notifyDataSetChanged without rebinding.
        contentsAdapter = new ServiceContentsAdapter(this, msgList);
        serviceContents.setAdapter(contentsAdapter);
    }

    /**
     * Sends the user to login when not logged in or when a passed myId differs from the current IM
     * id, and opens the profile screen for a non-friend. The title then falls back from nickname
     * to friend name to the numeric id. Here only the exact lowercase "null" is treated as
     * missing.
     */
    private void check() {
        if (!Service.getInstance().isLanding()) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        if (myID != -1) {
            if (myID != Service.getInstance().getImId()) {
                startActivity(new Intent(this, LoginActivity.class));
            }
        }
        if (!FriendsHelp.getInstance(this).isFriend(serviceID)) {
            Intent intent = new Intent(this, OtherPersonalData_OthersShow.class);
            intent.putExtra("userId", "" + serviceID);
            startActivity(intent);
        }
        if (serviceName != null && !serviceName.equals("") && !serviceName.equals("null")) {
            setTitle(serviceName);
        } else {
            Friendship fs = FriendsHelp.getInstance(this).getFriendship(serviceID);
            if (fs != null) {
                if (fs.getNickName() != null && !fs.getNickName().equals("")) {
                    setTitle(fs.getNickName());
                } else if (fs.getFriendName() != null && !fs.getFriendName().equals("")) {
                    setTitle(fs.getFriendName());
                } else {
                    setTitle("" + fs.getFriendId());
                }
            }
        }
    }

    private void initViews() {
        serviceView = (FrameLayout) findViewById(R.id.im_service_fl);
        serviceContents = (ListView) findViewById(R.id.im_service_contents_lv);
        voiceDialog = (ImageView) findViewById(R.id.im_service_voice_dialog_iv);
        inputMessage = (EditText) findViewById(R.id.im_chat_input_et);
        emojicons = getSupportFragmentManager().findFragmentById(R.id.im_chat_emojicons);
        // A null divider removes the separator lines between message rows.
        serviceContents.setDivider(null);
    }

    /**
     * 从数据库获取数据
     *
     * @param to 服务号ID
     * @return 消息数据源
     */
    private List<Msg> initDataFromDB(long to) {
        // The store is opened per logged-in IM id, so messages are read from the current user's
        // data.
        messagesDB = MessagesDB.getInstanceChat(this, Service.getInstance().getImId() + "");
        // The list is cleared and refilled rather than replaced, which keeps the adapter bound to
        // the same object.
        msgList.clear();
        requestPage = 0;
        msgList.addAll(messagesDB.getServiceContentByID(to, requestPage));
        // 倒序
        Collections.reverse(msgList);
        requestPage = 1;
        return msgList;
    }

    /**
     * 标志消息为已读
     */
    void mark() {
        // Unread ids are collected before setAllReaded runs, because after that call the query
        // would find none. They are stored in MsgMarkDB under flag 3, and then the news entry for
        // this type and id is flagged read.
        List<String> ids=MessagesDB.getInstanceChat(this, Service.getInstance().getImId() + "").getAllNoReadIds(serviceID);
        MsgMarkDB.getInstance(this).insertOrUpdate(ids, 3);
        MessagesDB.getInstanceChat(this, Service.getInstance().getImId() + "").setAllReaded(serviceID);
        NewsDB.getInstance(this).setReadedFlag(serviceType,serviceID);
    }

    // 更新消息UI
    class MsgUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null message, or one already in the list, changes nothing, but the adapter is
            // still notified. Duplicates are detected with List.contains, which relies on Msg
            // equality.
            Msg msg = (Msg) intent.getSerializableExtra("MSG");
            int count = intent.getIntExtra("count", -1);
            if (msg != null && !msgList.contains(msg)) {
                // A count of 1 appends the single message, but only if it came from this service.
                // Any other count, including a missing one (-1), reloads page 0 from the database.
                if (count == 1) {
                    if (msg.getFromId() == serviceID) {
                        msgList.add(msg);
                    }
                } else {
                    initDataFromDB(serviceID);
                }
            }
            if (contentsAdapter != null) {
                contentsAdapter.notifyDataSetChanged();
            }

        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is unregistered first so no broadcast updates the list while the read flags
        // are being written. Marking is skipped for an invalid id.
        unregisterReceiver(msgUpdateReceiver);
        if (serviceID != -1) {
            mark();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!FriendsHelp.getInstance(this).isFriend(serviceID)) {

        }
        // Marking read comes before the reload, so rows loaded here already carry the read state.
        mark();
        initDataFromDB(serviceID);
        // One receiver instance is created lazily and reused across resume cycles. The filter from
        // getMsgUpdateIntentFilter is cached the same way.
        if (msgUpdateReceiver == null) {
            msgUpdateReceiver = new MsgUpdateReceiver();
        }

        registerReceiver(msgUpdateReceiver, getMsgUpdateIntentFilter());
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only ACTION_DOWN is checked, and only while some view has focus. A tap inside
        // serviceView hides the keyboard and emoji panel before normal dispatch continues.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if (v != null && isShouldHideInput(ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                if (emojicons != null) {
                    (emojicons.getView()).setVisibility(View.GONE);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Bounds are strict on all four sides. For example, a container at window position (0,100)
     * sized 720x1000 matches x in (0,720) and y in (100,1100), so touches on the exact edges do
     * not count.
     */
    public boolean isShouldHideInput(MotionEvent event) {
        View[] Views = {serviceView};
        for (int i = 0; i < Views.length; i++) {
            if (Views[i] != null) {
                int[] leftTop = {0, 0};
                //获取容器当前在窗口中的位置
                Views[i].getLocationInWindow(leftTop);
                int left = leftTop[0];
                int top = leftTop[1];
                int bottom = top + Views[i].getHeight();
                int right = left + Views[i].getWidth();
                if (event.getX() > left && event.getX() < right
                        && event.getY() > top && event.getY() < bottom) {
                    // 点击位于容器区域内，需要隐藏输入法
                    return true;
                }
            }
        }
        return false;
    }

    private IntentFilter getMsgUpdateIntentFilter() {
        if (msgUpdateIntentFilter == null) {
            msgUpdateIntentFilter = new IntentFilter();
            msgUpdateIntentFilter.addAction("com.bravinix.imu.im.chat.msg.action");
        }
        return msgUpdateIntentFilter;
    }

    @Override
    public void onDataChange(Msg msg) {

    }

    /**
     * The amplitude is reduced by integer division and then converted to decibels. For example,
     * 6000 gives ratio 10 and db 20, and 1199 gives ratio 1, which leaves db at 0.
     */
    @Override
    public void onPressedVoiceButton(int amplitude) {
        int db = 0;// 分贝
        int ratio = amplitude / 600;
        if (ratio > 1)
            db = (int) (20 * Math.log10(ratio));

        // The level is posted to the handler instead of touching views directly, so the image
        // update runs on the handler's thread whatever thread calls this callback.
        Message message = handler.obtainMessage();
        message.what = 1;
        message.arg1 = db;
        message.sendToTarget();
    }

    @Override
    public void onReleasedVoiceButton() {
        Message message = handler.obtainMessage();
        message.what = 2;
        message.sendToTarget();
    }


    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity. Message 1
     * shows the dialog and picks an image by db, so 20 falls in the over-10 band. Message 2 hides
     * it with INVISIBLE, which keeps its layout space.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    int db = msg.arg1;
                    voiceDialog.setVisibility(View.VISIBLE);
                    if (db > 60)
                        voiceDialog.setImageResource(R.drawable.im_chat_voice_dialog_5);
                    else if (db > 40)
                        voiceDialog.setImageResource(R.drawable.im_chat_voice_dialog_4);
                    else if (db > 20)
                        voiceDialog.setImageResource(R.drawable.im_chat_voice_dialog_3);
                    else if (db > 10)
                        voiceDialog.setImageResource(R.drawable.im_chat_voice_dialog_2);
                    else
                        voiceDialog.setImageResource(R.drawable.im_chat_voice_dialog_1);
                    break;
                case 2:
                    voiceDialog.setVisibility(View.INVISIBLE);
                default:
                    break;
            }
        }

    };

    @Override

    public void onEmojiconBackspaceClicked(View v) {
        // Emoji panel edits are applied to the message input field.
        EmojiconsFragment.backspace(inputMessage);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(inputMessage, emojicon);
    }

}
