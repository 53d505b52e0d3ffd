/*
 * Queues incoming Msg objects and handles them one at a time on a single background thread. Chat
 * messages are saved, friendship, group and membership changes are applied, and a remote logout is
 * acted on. doDispatch hands each message to the inner queue runner, whose worker drains the list
 * and calls realDoDispatch for each entry. Chat-type messages pass a duplicate check, are saved to
 * NewsDB and MessagesDB, and the newest one per conversation key is held in delayedNotifyMap. When
 * the queue is found empty after a message, one data-change broadcast goes out with the batch
 * count, each held message is passed to settingOperation for a notification or sound and
 * vibration, and the batch state is reset.
 */
package com.bravinix.app.im.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.bravinix.app.activity.setting.ProfileFragment;
import com.bravinix.app.backGroundService.androidpn.model.Friendship;
import com.bravinix.app.backGroundService.androidpn.model.Group;
import com.bravinix.app.backGroundService.androidpn.model.GroupInfo;
import com.bravinix.app.backGroundService.androidpn.model.GroupMember;
import com.bravinix.app.backGroundService.androidpn.model.GroupRelationList;
import com.bravinix.app.backGroundService.androidpn.model.LogoutMsg;
import com.bravinix.app.backGroundService.androidpn.model.Msg;
import com.bravinix.app.backGroundService.androidpn.model.MsgJson;
import com.bravinix.app.backGroundService.androidpn.model.MsgSetting;
import com.bravinix.app.backGroundService.androidpn.utils.FriendsHelp;
import com.bravinix.app.backGroundService.androidpn.utils.GroupInfoHelp;
import com.bravinix.app.backGroundService.androidpn.utils.GroupsHelp;
import com.bravinix.app.backGroundService.androidpn.utils.MsgSettingHelp;
import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;
import com.bravinix.app.data.Constants;
import com.bravinix.app.data.Service;
import com.bravinix.app.im.db.GroupInfoDB;
import com.bravinix.app.im.db.GroupMembersDB;
import com.bravinix.app.im.db.MessagesDB;
import com.bravinix.app.im.db.MsgMarkDB;
import com.bravinix.app.im.db.NewsDB;
import com.bravinix.app.net.ImuResponse;
import com.bravinix.app.utils.ImuJson;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 消息处理分发器
 */
public class MsgManager {
    /**
     * 返回消息
     */
    public static final String MSG = "MSG";
    /**
     * Extra key under which the data-change broadcast carries how many messages the current batch
     * held.
     */
    public static final String COUNT = "count";
    /**
     * Counts messages dispatched since the queue was last found empty. It is sent with the
     * broadcast and then reset to zero.
     */
    private int delayedMsgCount = 0;
    /**
     * Keyed by conversation ("chat" or "SP" plus sender id, "groupchat" plus group id), so a burst
     * from one source yields one notification with only the latest message. For example, three
     * messages from sender 42 leave just the third under "chat42".
     */
    private Map<String, Msg> delayedNotifyMap = new HashMap<String, Msg>();
    /**
     * Created lazily by getInstance.
     */
    private static MsgManager msgManager;
    private Vibrator mVibrator;
    /**
     * Kept so the previous player can be released before a new ring tone is started.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Static but assigned in the private constructor, so it exists only once getInstance has run.
     */
    private static MsgManagerInner managerInner;

    private MsgManager() {
        managerInner = new MsgManagerInner();
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized MsgManager getInstance() {
        if (msgManager == null) {
            msgManager = new MsgManager();
        }
        return msgManager;
    }

    /**
     * Only enqueues the message. Storage and notification happen later on the inner executor
     * thread, so the caller returns before the message is saved.
     */
    public synchronized void doDispatch(Context mContext, Msg msg) {
        managerInner.submitMsg(mContext, msg);
    }

    /**
     * Runs on the dispatch thread for each dequeued message. It handles the message by type and
     * then checks whether the queue has drained, which ends a batch.
     */
    private void realDoDispatch(Context mContext, Msg msg) {
        if (msg != null) {
            msg.setStatus(true);
            // Marks the id in MsgMarkDB with state 2 before any type handling, so duplicates and
            // unknown types are marked too.
            recordRecieved(mContext, msg);
            switch (msg.getMessageType()) {
                case 1:
                    // isContainMsg returns false for resent messages, so a resend is always saved
                    // even if its id is already stored.
                    if (!isContainMsg(mContext, msg)) {
                        saveToDB(mContext, msg);
                        delayedNotifyMap.put("chat" + msg.getFromId(), msg);
                    }
                    break;
                case 2:
                    if (!isContainMsg(mContext, msg)) {
                        saveToDB(mContext, msg);
                        // Types 2, 3 and 4 share the "SP" prefix, so a later message of any of
                        // these types from the same sender replaces an earlier pending one.
                        delayedNotifyMap.put("SP" + msg.getFromId(), msg);
                    }
                    break;
                case 3:
                    if (!isContainMsg(mContext, msg)) {
                        saveToDB(mContext, msg);
                        delayedNotifyMap.put("SP" + msg.getFromId(), msg);
                    }
                    break;
                case 4:
                    if (!isContainMsg(mContext, msg)) {
                        saveToDB(mContext, msg);
                        delayedNotifyMap.put("SP" + msg.getFromId(), msg);
                    }
                    break;
                case 5:
                    // Type 5 content is JSON whose text field is itself JSON for a Friendship, so
                    // it is parsed twice.
                    MsgJson json = XmppTool.getGson().fromJson(msg.getContent(), MsgJson.class);
                    Friendship shHapJson = XmppTool.getGson().fromJson(json.getText(), Friendship.class);
                    // Statuses 1 and 2 store the relation, 3 stores it and records a news entry, 4
                    // removes it. Other values change nothing but still reach commitMark.
                    switch (shHapJson.getFriendStatus()) {
                        case 1: {
                            FriendsHelp.getInstance(mContext).add(shHapJson);
                            break;
                        }
                        case 2: {
                            FriendsHelp.getInstance(mContext).add(shHapJson);
                            break;
                        }
                        case 3: {
                            int itemStatus = FriendsHelp.getInstance(mContext).getFriendStatus(shHapJson.getFriendId());
                            // The condition holds whenever the stored status is not 3, including
                            // -1. The relation is then stored, and its news entry is inserted and
                            // flagged as read for type 5 and this sender.
                            if (itemStatus != 3 || itemStatus == -1) {
                                FriendsHelp.getInstance(mContext).add(shHapJson);
                                NewsDB.getInstance(mContext).insertOrReplace(msg);
                                NewsDB.getInstance(mContext).setReadedFlag(5, msg.getFromId());
                            }
                            break;
                        }
                        case 4: {
                            // Removal only happens for a friendship id already known locally. It
                            // deletes the news entry, the friend and the type 1 chat history with
                            // that friend.
                            if (FriendsHelp.getInstance(mContext).containFriendshipId(shHapJson.getId())) {
                                NewsDB.getInstance(mContext).deleteTargetMsg(msg);
                                FriendsHelp.getInstance(mContext).del(shHapJson.getFriendId());
                                MessagesDB.getInstance(mContext, msg).deleMsgHistory(1, shHapJson.getFriendId());
                            }
                            break;
                        }
                    }

                    // commitMark is called after each control type (5, 6, 8, 9) but not after the
                    // chat types.
                    ImNet.getInstance(mContext).commitMark();
                    break;
                case 6:
                    // The first apostrophe becomes a colon and the next one is dropped. For
                    // example, "x'y'z" becomes "x:y'z" and then "x:yz".
                    msg.setTitle(msg.getTitle().replaceFirst("'", ":"));
                    msg.setTitle(msg.getTitle().replaceFirst("'", ""));

                    // Type 6 goes only to NewsDB, with no duplicate check and no pending
                    // notification.
                    NewsDB.getInstance(mContext).insertOrReplace(msg);

                    ImNet.getInstance(mContext).commitMark();
                    break;
                case 7:
                    if (!isContainMsg(mContext, msg)) {
                        saveToDB(mContext, msg);
                        // Keyed by group id, so messages from every member of one group collapse
                        // into one notification.
                        delayedNotifyMap.put("groupchat" + msg.getGroupId(), msg);
                    }
                    break;
                case 8:
                    // Content type 7 carries a single Group and content type 8 a list of members.
                    // Other content types only reach commitMark.
                    switch (msg.getContentType()) {
                        case 7:
                            Group group = (Group) ImuJson.fromJson(msg.getContent(), Group.class);
                            if (group != null) {
                                // A group whose deletion flag differs from NOT_DELETE is removed
                                // locally instead of stored.
                                if (group.getIsDeleted() == Constants.NOT_DELETE.shortValue()) {
                                    GroupsHelp.getInstance(mContext).addGroup(group);
                                } else {
                                    GroupsHelp.getInstance(mContext).del(group.getId());
                                }
                            }
                            break;
                        case 8:
                            GroupRelationList groupRelation = (GroupRelationList) ImuJson.fromJson(msg.getContent(), GroupRelationList.class);
                            // A failed parse or a missing member list is skipped.
                            if (groupRelation != null && groupRelation.get() != null) {
                                for (GroupMember member : groupRelation.get()) {
                                    if (member.getIsDeleted() == Constants.NOT_DELETE.shortValue()) {
                                        // Each member is routed to the helper for its own group
                                        // id, so one list can update several groups.
                                        GroupInfoHelp.getInstance(mContext, member.getGroupId()).addMember(member);
                                    } else {
                                        GroupInfoHelp.getInstance(mContext, member.getGroupId()).delMember(member);
                                    }
                                }
                            }
                            break;
                    }
                    ImNet.getInstance(mContext).commitMark();
                    break;
                case 9:
                    LogoutMsg logoutMsg = (LogoutMsg) ImuJson.fromJson(msg.getContent(), LogoutMsg.class);
                    String devicename = "";
                    // SystemProperties is a hidden Android class, so its get method is reached by
                    // reflection to read "ro.serialno", with "unknown" as the default. Any failure
                    // leaves devicename at its initial value and is ignored.
                    try {
                        @SuppressWarnings("rawtypes")
                        Class c = Class.forName("android.os.SystemProperties");
                        Method get = c.getMethod("get", String.class, String.class);
                        devicename = (String) (get.invoke(c, "ro.serialno", "unknown"));
                    } catch (Exception e) {

                    }
                    //判断是否为本机操作，如果是本机操作则提交mark并清除当前用户的数据
                    if ((logoutMsg.getDevice()).equals(devicename)) {
                        // Logs out only when the device named in the message matches this device's
                        // serial.
                        ProfileFragment.Logout(mContext);
                    }

                    ImNet.getInstance(mContext).commitMark();
                    break;
                default:
                    break;
            }
        }
        if (msg.getContentType() == 5) {
        }
        // Counts every message handled in the current batch.
        delayedMsgCount++;
        // Messages submitted while this one was processed join the same list, so a burst is
        // handled as one batch. For example, five messages queued back to back give a single
        // broadcast with count 5 after the fifth.
        if (managerInner.getMsgListSize() <= 0) {
            // 循环结束
            sendDateChangeBroadcast(mContext, msg, delayedMsgCount);
            // Notifications are issued after the broadcast, and the map is cleared so the next
            // batch starts empty.
            if (!delayedNotifyMap.isEmpty()) {
                for (Msg notiMsg : delayedNotifyMap.values()) {
                    settingOperation(mContext, notiMsg);
                }
                delayedNotifyMap.clear();
            }
            delayedMsgCount = 0;
        }
    }

    /**
     * Looks up the per-message setting. A notification is sent only when that setting, the global
     * switch and the app being in the background all allow it. Otherwise, sound and vibration play
     * only in the foreground and only when both the setting and the matching global switch are on.
     */
    public void settingOperation(Context mContext, Msg msg) {
        MsgSetting msgSetting = MsgSettingHelp.getInstance(mContext).getSetting(msg);

        boolean isTop = isTopActivity(mContext);
        if (msgSetting.isNotification() && !isTop && MsgSettingHelp.getInstance(mContext).isGlobalNotification()) {
            // 后台消息传递通知
            msg.setNotifier(msg.new Notifier(msgSetting.isVoice(), msgSetting.isVibrate()));
            sendNotification(mContext, msg);
        } else {
            // 使用声音和震动的是否是全局消息设置。子消息设置需要通过父消息设置
            if (msgSetting.isVoice() && isTop && MsgSettingHelp.getInstance(mContext).isGlobalVoice()) {
                playRingTone(mContext);
            }
            if (msgSetting.isVibrate() && isTop && MsgSettingHelp.getInstance(mContext).isGlobalVibrate()) {
                vibrate(mContext);
            }
        }
    }

    /**
     * 发送数据接收更新消息
     */
    public void sendDateChangeBroadcast(Context mContext, Msg msg, int delayedMsgCount) {
        Intent chatChangedIntent = new Intent();
        chatChangedIntent.setAction("com.bravinix.imu.im.chat.msg.action");
        // Limits delivery to receivers in this app's package.
        chatChangedIntent.setPackage(mContext.getPackageName());
        chatChangedIntent.putExtra(MSG, msg);
        chatChangedIntent.putExtra(COUNT, delayedMsgCount);
        mContext.sendBroadcast(chatChangedIntent);
    }

    /**
     * Overloads default the count to 1, and the last one also sends a null message.
     */
    public void sendDateChangeBroadcast(Context mContext, Msg msg) {
        sendDateChangeBroadcast(mContext, msg, 1);
    }

    public void sendDateChangeBroadcast(Context mContext) {
        sendDateChangeBroadcast(mContext, null, 1);
    }

    /**
     * 发送不存在即变成发送失败的消息时使用
     */
    public void recordFailureMsgToDB(Context mContext, Msg msg) {
        // Stores the failure, marks the message unsent and tells listeners to refresh.
        MessagesDB.getInstance(mContext, msg).recordFailureMsg(msg);
        msg.setStatus(false);
        sendDateChangeBroadcast(mContext, msg);
    }

    /**
     * Returns true when the top activity of the first running task reported belongs to this app's
     * package. An empty task list gives false.
     */
    public boolean isTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (!runningTaskInfos.isEmpty()) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            if (topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public void recordRecieved(Context mContext, Msg msg) {
        // Messages with a null or empty id are not recorded.
        if (msg.getId() != null && !msg.getId().equals(""))
            MsgMarkDB.getInstance(mContext).insertOrUpdate(msg.getId(), 2);
    }

    public boolean isContainMsg(Context mContext, Msg msg) {
        if (msg.getReSend() == 1)
            return false;
        else
            return MessagesDB.getInstance(mContext, msg).containId(msg);
    }

    public void saveToDB(Context mContext, Msg msg) {
        NewsDB.getInstance(mContext).insertOrReplace(msg);
        // The returned row id is stored on the message so later code can refer to the saved row.
        msg.set_id(MessagesDB.getInstance(mContext, msg).saveMsg(msg));
    }

    /**
     * 发送通知
     */
    public void sendNotification(Context mContext, Msg msg) {
        Intent intent;
        String url = "";
        long imId;
        // Group messages are grouped by group id and everything else by sender id. The same id
        // keys the unread count and the notification.
        if (msg.getMessageType() == 7)
            imId = msg.getGroupId();
        else
            imId = msg.getFromId();
        String title = getTitle(mContext, msg);
        String content = getDisplayContent(mContext, msg);
        int noReadedCount = MessagesDB.getInstance(mContext, msg).getCountNoReadedByID(imId);
        // The unread count is prefixed only when more than one message is unread. For example, 3
        // unread with "hi" gives "[3条消息]hi".
        if (noReadedCount > 1) {
            content = "[" + noReadedCount + "条消息]" + content;
        }

        // The SHOW_NOTIFICATION action is the one ReceiverRegister registers NotificationReceiver
        // for.
        intent = new Intent("org.androidpn.client.SHOW_NOTIFICATION");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("NOTIFICATION_IMID", imId);
        intent.putExtra("NOTIFICATION_API_KEY", "");
        intent.putExtra("NOTIFICATION_TITLE", title);
        intent.putExtra("NOTIFICATION_MESSAGE", content);
        intent.putExtra("NOTIFICATION_URI", url);
        intent.putExtra("NOTIFICATION_CONTENT_TYPE", msg.getMessageType());
        // In the sound and vibrate extras, 0 means on and 1 means off. They are omitted when no
        // Notifier is set, and settingOperation always sets one before calling.
        if (msg.getNotifier() != null) {
            if (msg.getNotifier().isSound()) {
                intent.putExtra("NOTIFICATION_SOUND_TYPE", 0);
            } else {
                intent.putExtra("NOTIFICATION_SOUND_TYPE", 1);
            }
            if (msg.getNotifier().isVibrate()) {
                intent.putExtra("NOTIFICATION_VIBRATE_TYPE", 0);
            } else {
                intent.putExtra("NOTIFICATION_VIBRATE_TYPE", 1);
            }
        }

        mContext.sendBroadcast(intent);
    }

    /**
     * Releases any earlier player so only one is held. It plays the default notification sound
     * only when the notification stream volume is non-zero, and prints any exception instead of
     * throwing.
     */
    public void playRingTone(Context mContext) {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = new MediaPlayer();

            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            mMediaPlayer.setDataSource(mContext, notification);
            // 判断是否为静音模式
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                mMediaPlayer.setLooping(false);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Vibrator is fetched once and reused.
     */
    public void vibrate(Context mContext) {
        try {
            if (mVibrator == null) {
                mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            }
            // Durations are in milliseconds: wait 800, vibrate 220, wait 400, vibrate 200. A
            // repeat index of -1 plays the pattern once.
            long[] pattern = {800, 220, 400, 200};
            mVibrator.vibrate(pattern, -1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For group messages the target is the group. Otherwise it is the other party: the recipient
     * when the current user (Service.imId) sent it, else the sender.
     */
    public long getTargetId(Msg msg) {
        long targetId;
        if (msg.getMessageType() == 7) {
            targetId = msg.getGroupId();
        } else {
            if (msg.getFromId() == Service.imId) {
                targetId = msg.getToId();
            } else {
                targetId = msg.getFromId();
            }
        }
        return targetId;
    }

    /**
     * Keeps fromName when it is set. Otherwise, type 1 uses the friend's name and type 7 the group
     * member's name, or "" when the member is unknown. Other types return the empty or null name
     * unchanged.
     */
    public String getName(Context mContext, Msg msg) {
        String name = msg.getFromName();
        if (name == null || name.equals("")) {
            switch (msg.getMessageType()) {
                case 1:
                    name = FriendsHelp.getInstance(mContext).getNameById(msg.getFromId());
                    break;
                case 7:
                    GroupMember info = GroupMembersDB.getInstance(mContext).getMemberByID(msg.getFromId());
                    if (info != null) {
                        name = info.getName();
                    } else {
                        name = "";
                    }
                    break;
                default:
                    break;
            }
        }
        return name;
    }

    /**
     * Builds the notification title from the target id, with a bracketed prefix for service and
     * group types. Unlisted types give "".
     */
    public String getTitle(Context mContext, Msg msg) {
        String title = "";
        long targetId = getTargetId(msg);
        switch (msg.getMessageType()) {
            case 1:
                title = FriendsHelp.getInstance(mContext).getNameById(targetId);
                break;
            case 2:
                title = "[服务号]" + FriendsHelp.getInstance(mContext).getNameById(targetId);
                break;
            case 3:
                title = "[服务号]" + FriendsHelp.getInstance(mContext).getNameById(targetId);
                break;
            case 4:
                title = "[服务号]" + FriendsHelp.getInstance(mContext).getNameById(targetId);
                break;
            case 7:
                title = "[群]" + GroupsHelp.getInstance(mContext).getGroup(msg.getGroupId()).getName();
                break;
            case 5:
                title = FriendsHelp.getInstance(mContext).getNameById(targetId);
                break;
            case 6:
                title = "圈子消息";
                break;
            default:
                break;
        }
        return title;
    }

    /**
     * Service types (2 to 4) show the message title and type 6 shows the raw content. Group
     * messages prefix the member's name when found, and other types show mediaToText.
     */
    public String getDisplayContent(Context mContext, Msg msg) {
        String result = "";
        if (msg.getMessageType() == 2 || msg.getMessageType() == 3 || msg.getMessageType() == 4) {
            result = msg.getTitle();
        } else {
            if (msg.getMessageType() == 7) {
                GroupMember member;
                // When the current user sent a group message, the member is looked up by toId
                // instead of fromId.
                if (msg.getFromId() == Service.imId) {
                    member = GroupMembersDB.getInstance(mContext).getMemberByID(msg.getToId());
                } else {
                    member = GroupMembersDB.getInstance(mContext).getMemberByID(msg.getFromId());
                }
                if (member != null) {
                    result = member.getName() + ":" + mediaToText(msg);
                } else {
                    result = mediaToText(msg);
                }
            } else if (msg.getMessageType() == 6) {
                return msg.getContent();
            } else {
                result = mediaToText(msg);
            }
        }
        return result;
    }

    /**
     * Type 1 returns the text unchanged, types 2 to 5 return a bracketed placeholder, and any
     * other type returns "". For example, type 2 returns "[图片]" whatever the text.
     */
    public String mediaToText(int type, String content) {
        switch (type) {
            case 1:
                break;
            case 2:
                content = "[图片]";
                break;
            case 3:
                content = "[语音]";
                break;
            case 4:
                content = "[连接]";
                break;
            case 5:
                content = "[语音]";
                break;
            default:
                content = "";
                break;
        }
        return content;
    }

    /**
     * Parses the content as MsgJson and maps its text by content type. A failed parse yields "".
     */
    public String mediaToText(Msg msg) {
        MsgJson msgJson = (MsgJson) ImuJson.fromJson(msg.getContent(), MsgJson.class);
        if (msgJson != null) {
            return mediaToText(msg.getContentType(), msgJson.getText());
        }
        return "";
    }

    /**
     * Holds the pending messages and drains them on a single-thread executor. The list is guarded
     * by its own monitor.
     */
    class MsgManagerInner implements Runnable {
        private List<Msg> msgList = new ArrayList<>();
        ExecutorService executorDispatchService = Executors.newSingleThreadExecutor();
        private boolean runFlag = false;
        Context mContext;

        public MsgManagerInner() {
        }

        /**
         * Only the submit that finds the list empty starts a worker. Later submits just append,
         * because a worker is already running or queued and will reach them.
         */
        protected synchronized void submitMsg(Context mContext, Msg msg) {
            synchronized (msgList) {
                this.mContext = mContext;
                if (msgList.isEmpty()) {
                    msgList.add(msg);
                    runFlag = true;
                    getExecutorService().submit(this);
                } else {
                    msgList.add(msg);
                }
            }
        }

        @Override
        public void run() {
            // Drains the list until it is empty. If a message throws while runFlag is still set,
            // the runner resubmits itself. The failing message was already removed, so the
            // remaining ones continue.
            try {
                if (msgList.isEmpty()) {
                    runFlag = false;
                } else {
                    while (!msgList.isEmpty()) {
                        runMethod();
                    }
                    runFlag = false;
                }
            } catch (Exception e) {
                if (runFlag) {
                    getExecutorService().submit(this);
                }
            }
        }

        /**
         * Replaces the executor if it has been shut down, so submits never go to a dead executor.
         */
        ExecutorService getExecutorService() {
            if (executorDispatchService.isShutdown() || executorDispatchService.isTerminated()) {
                executorDispatchService = Executors.newSingleThreadExecutor();
            }
            return executorDispatchService;
        }

        /**
         * Removes the head under the list lock but dispatches outside it, so submitters are not
         * blocked during database work.
         */
        private void runMethod() throws Exception {
            Msg tempMsg;
            synchronized (msgList) {
                tempMsg = msgList.remove(0);
            }
            if (tempMsg != null) {
                realDoDispatch(mContext, tempMsg);
            }
        }

        /**
         * Read by realDoDispatch after each message to detect the end of a batch.
         */
        public synchronized int getMsgListSize() {
            return msgList.size();
        }
    }

    /**
     * Handles a group info response. A group flagged as deleted (value 1) loses its stored info,
     * news entry and group chat history, and a refresh is broadcast. Otherwise the info is
     * inserted or updated.
     */
    public class OperationListener extends ImuResponse<GroupInfo> {
        private Context mContext;
        private Msg msg;

        public OperationListener(Context context, Msg msg) {
            super(context);
            this.mContext = context;
            this.msg = msg;
        }

        @Override
        public void onResponseFinally() {
        }

        @Override
        public void onImuResponseFail(GroupInfo response) {
        }

        @Override
        public void onImuResponseSuccess(GroupInfo response) {
            if (response != null && response.getGroup() != null) {
                if (response.getGroup().getIsDeleted() == 1) {
                    GroupInfoDB.getInstance(mContext).delInfoByID(response.getGroup().getId());
                    NewsDB.getInstance(mContext).deleteTargetMsg(msg);
                    MessagesDB.getInstance(mContext, msg).deleMsgHistory(7, msg.getGroupId());
                    sendDateChangeBroadcast(mContext, msg);
                } else {
                    GroupInfoDB.getInstance(mContext).updateOrInsert(response);
                }
            }
        }
    }
}
