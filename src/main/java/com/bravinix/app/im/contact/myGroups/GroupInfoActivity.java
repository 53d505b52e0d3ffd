/*
 * Shows one chat group's details and lets the current user act on it according to their role in
 * the group. onCreate reads the group id from the intent. initView fills the screen from the
 * locally cached GroupInfoHelp data, and syncNet then asks the server for fresh data. The server
 * reply, handled by QueryListener, overwrites the views, stores the result and reruns
 * authorization. userList holds the members on screen; it is rebuilt from GroupInfoHelp after each
 * successful add or kick, and flushMemberAvatr and authorization both read it. Member picks come
 * back through onActivityResult under the request codes below, and each is sent via ImNet with an
 * inner listener that updates local state and clears the busy indicator.
 */
package com.bravinix.app.im.contact.myGroups;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.GetPhotoActivity;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.activity.other.ReturnMenuItem;
import com.bravinix.app.activity.setting.OtherMyQRCode;
import com.bravinix.app.backGroundService.androidpn.model.Friendship;
import com.bravinix.app.backGroundService.androidpn.model.GroupInfo;
import com.bravinix.app.backGroundService.androidpn.model.GroupMember;
import com.bravinix.app.backGroundService.androidpn.model.MsgSetting;
import com.bravinix.app.backGroundService.androidpn.utils.FriendsHelp;
import com.bravinix.app.backGroundService.androidpn.utils.GroupInfoHelp;
import com.bravinix.app.backGroundService.androidpn.utils.GroupsHelp;
import com.bravinix.app.backGroundService.androidpn.utils.MsgSettingHelp;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.data.Service;
import com.bravinix.app.im.common.ISelect;
import com.bravinix.app.im.common.ImNet;
import com.bravinix.app.im.common.SelectContactActivity;
import com.bravinix.app.im.common.SelectMembersActivity;
import com.bravinix.app.im.db.GroupInfoDB;
import com.bravinix.app.im.db.MessagesDB;
import com.bravinix.app.im.db.NewsDB;
import com.bravinix.app.net.ImuResponse;
import com.bravinix.app.parser.SuperParser;
import com.bravinix.app.types.Action;
import com.bravinix.app.utils.BitmapUtils;
import com.bravinix.app.utils.imuuploadimage.ImuUploadImage;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.utils.setting.CircleBitmap;
import com.bravinix.app.view.MyNetworkImageView;
import com.bravinix.app.view.SwitchView;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Besides showing the screen, the activity is the click listener for its own buttons and the focus
 * listener for the name and description fields.
 */
public class GroupInfoActivity extends ReturnActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Request codes for startActivityForResult. onActivityResult checks SELECT_AVATAR first
     * because that result carries a file uri rather than a member list.
     */
    private static final int SET_ADMIN = 0;
    private static final int KICK_OFF = 1;
    private static final int ADD_MEMBER = 2;
    private static final int SELECT_AVATAR = 3;


    LinearLayout seeAllMemberBtn;
    TextView memberCount;

    /**
     * Four header slots: up to three member avatars followed by the add-member button, filled by
     * flushMemberAvatr.
     */
    MyNetworkImageView[] memberAvatars = new MyNetworkImageView[4];
    MyNetworkImageView groupAvatar;
    LinearLayout changeAvatarBtn;
    ImageView avatarMore;
    TextView size;
    EditText name;
    TextView nickName;
    EditText desc;
    LinearLayout twoCodeBtn;
    /**
     * Checked means the group is muted, with voice, vibration and notification all off in the
     * local MsgSetting.
     */
    SwitchView keepSilentSwitch;
    LinearLayout keepSilentBg;
    /**
     * Raw group id from the intent; commitEdit sends this string, while the other requests use the
     * parsed id.
     */
    String strId;

    LinearLayout freeJoinBtn;
    SwitchView freeJoinSwitch;

    Button adminBtn;
    Button kickBtn;
    Button quitBtn;
    Button dismissBtn;
    Button join;

    /**
     * Server picture path for the group as last loaded; it goes through NetImg.addDomain before
     * display and is resent by commitEdit when no new picture was picked.
     */
    String netGroupPic = "";
    /**
     * Local file path of a newly picked avatar, set in onActivityResult; while it is non-empty,
     * commitEdit uploads it before committing.
     */
    String lacalGroupPic;

    /**
     * Group id parsed from strId, used for ImNet calls, GroupInfoHelp and the message setting
     * lookup.
     */
    long id;
    /**
     * Members currently shown; replaced wholesale after a load, add or kick, and read by
     * flushMemberAvatr, authorization and the member pickers.
     */
    List<GroupMember> userList;

    GroupInfoHelp groupInfoHelp;
    MsgSetting setting;
    /**
     * Open-join flag as sent to the server: 1 means on, 2 means off. It starts at 2 until group
     * data is loaded.
     */
    int freeJoin = 2;
    /**
     * Finishes at once when no id was passed, so no view is bound without a group. The id must be
     * a decimal long, or Long.parseLong throws. initView runs before syncNet so that cached data
     * shows first and the server reply then overwrites it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_group_info);
        strId = getIntent().getStringExtra("friendId");
        if(strId == null || strId.equals("")){
            finish();
            return;
        }
        id = Long.parseLong(strId);
        initView();
        syncNet();
    }

    /**
     * 初始化视图
     */
    private void initView(){
        // menuItem is created further down, before authorization is called, because authorization
        // hides or shows menuItem's view.
        seeAllMemberBtn = (LinearLayout) findViewById(R.id.im_groupInfo_members_ll);
        memberCount = (TextView) findViewById(R.id.im_groupInfo_memberCount);

        memberAvatars[0] = (MyNetworkImageView) findViewById(R.id.im_groupInfo_memberAvatar1);
        memberAvatars[1] = (MyNetworkImageView) findViewById(R.id.im_groupInfo_memberAvatar2);
        memberAvatars[2] = (MyNetworkImageView) findViewById(R.id.im_groupInfo_memberAvatar3);
        memberAvatars[3] = (MyNetworkImageView) findViewById(R.id.im_groupInfo_memberAvatar4);


        groupAvatar = (MyNetworkImageView) findViewById(R.id.im_groupInfo_avatar);
        changeAvatarBtn = (LinearLayout) findViewById(R.id.im_groupInfo_changeAvatar_ll);
        avatarMore = (ImageView) findViewById(R.id.im_groupInfo_more);
        size = (TextView) findViewById(R.id.im_groupinfo_size);
        name = (EditText) findViewById(R.id.im_groupinfo_name);
        nickName = (TextView) findViewById(R.id.im_groupinfo_nickName);
        desc = (EditText) findViewById(R.id.im_groupinfo_desc);
        twoCodeBtn = (LinearLayout) findViewById(R.id.im_groupinfo_2code);
        keepSilentSwitch = (SwitchView) findViewById(R.id.im_groupInfo_keepSilent);
        keepSilentBg = (LinearLayout) findViewById(R.id.im_groupInfo_keepSilentBg_Ll);

        freeJoinSwitch = (SwitchView) findViewById(R.id.im_groupinfo_freeJoin);
        freeJoinBtn = (LinearLayout) findViewById(R.id.im_groupinfo_freeJoin_ll);


        adminBtn = (Button) findViewById(R.id.im_groupinfo_setAdmin);
        kickBtn = (Button) findViewById(R.id.im_groupinfo_kick);
        quitBtn = (Button) findViewById(R.id.im_groupinfo_quit);
        dismissBtn = (Button) findViewById(R.id.im_groupinfo_dismiss);
        join = (Button) findViewById(R.id.im_groupinfo_join);

        // Name, description and avatar start read-only; the menu item below toggles edit mode.
        name.setEnabled(false);
        desc.setEnabled(false);
        changeAvatarBtn.setEnabled(false);
        avatarMore.setVisibility(View.GONE);
        // Leaving edit mode commits the current name, description, picture and open-join flag,
        // then locks the fields again. Entering it unlocks them and shows the avatar arrow.
        menuItem = new ReturnMenuItem(this).setTitle("修改").show(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editting){
                    commitEdit();
                    changeAvatarBtn.setEnabled(false);
                    name.setEnabled(false);
                    desc.setEnabled(false);
                    avatarMore.setVisibility(View.GONE);
                    editting = false;
                    menuItem.setTitle("修改");
                }else{
                    changeAvatarBtn.setEnabled(true);
                    name.setEnabled(true);
                    desc.setEnabled(true);
                    avatarMore.setVisibility(View.VISIBLE);
                    editting =true;
                    menuItem.setTitle("完成");
                }
            }
        });
        addMenuItem(menuItem);
        name.setOnFocusChangeListener(this);
        desc.setOnFocusChangeListener(this);
        userList = new ArrayList<GroupMember>();
        // Cached group and member data are shown first, so the screen is filled before the network
        // reply arrives.
        groupInfoHelp = GroupInfoHelp.getInstance(this, id);
        if (groupInfoHelp != null) {
            if (groupInfoHelp.getGroup() != null) {
                netGroupPic = groupInfoHelp.getGroup().getGroupPic();
                groupAvatar.setShape(2);
                groupAvatar.setDefaultImageResId(R.drawable.im_avatar_default);
                groupAvatar.setErrorImageResId(R.drawable.im_avatar_default);
                groupAvatar.setImageUrl(NetImg.addDomain(netGroupPic));
                setTitle(groupInfoHelp.getGroup().getGroupName());
                name.setText(groupInfoHelp.getGroup().getGroupName());
                size.setText("" + groupInfoHelp.getGroup().getGroupAmount());

                desc.setText(groupInfoHelp.getGroup().getGroupDesc());
                freeJoin = groupInfoHelp.getGroup().getFreeJoin();
                if(freeJoin==1){
                    freeJoinSwitch.setChecked(true);
                }else{
                    freeJoinSwitch.setChecked(false);
                }
                // isVoice 1 means sound is on, so the mute switch is unchecked; any other value
                // counts as muted.
                if (groupInfoHelp.getGroup().getIsVoice() == 1) {
                    keepSilentSwitch.setChecked(false);
                } else {
                    keepSilentSwitch.setChecked(true);
                }
            }
            // Role buttons and avatars are set up here only when the cache has a member list;
            // otherwise they wait for QueryListener.
            if(groupInfoHelp.getMemberList()!=null){
                userList.addAll(groupInfoHelp.getMemberList());
                authorization();
                flushMemberAvatr();
            }

        }
        changeAvatarBtn.setOnClickListener(this);
        // The local message setting for this group, type 7 (the same type used when deleting group
        // chat history), then overrides the mute switch. The switch stays unchecked if any of
        // voice, vibration or notification is on.
        setting = MsgSettingHelp.getInstance(this).getSetting(id, 7);
        if (setting.isVoice() || setting.isVibrate() || setting.isNotification()) {
            keepSilentSwitch.setChecked(false);
        } else {
            keepSilentSwitch.setChecked(true);
        }
        keepSilentSwitch.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Checking the switch mutes all three alert kinds locally and unchecking turns
                // them all back on. The server gets the inverse of isChecked, so checked sends
                // false.
                if (isChecked) {
                    setting.setVoice(false).setVibrate(false).setNotification(false);
                    MsgSettingHelp.getInstance(GroupInfoActivity.this).add(setting);
                } else {
                    setting.setVoice(true).setVibrate(true).setNotification(true);
                    MsgSettingHelp.getInstance(GroupInfoActivity.this).add(setting);
                }
                ImNet.getInstance(GroupInfoActivity.this).groupVoiceSetting(id,isChecked?false:true );
            }
        });

        freeJoinSwitch.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Each toggle commits the full group info at once, even outside edit mode, so any
                // unsaved text in the name and description fields is sent with it.
                if (isChecked) {
                    freeJoin = 1;
                } else {
                    freeJoin = 2;
                }
                commitEdit();
            }
        });
        adminBtn.setOnClickListener(this);
        kickBtn.setOnClickListener(this);
        quitBtn.setOnClickListener(this);
        dismissBtn.setOnClickListener(this);
        twoCodeBtn.setOnClickListener(this);
        seeAllMemberBtn.setOnClickListener(this);
        join.setOnClickListener(this);
    }

    void flushMemberAvatr(){
        // Every slot is hidden and disabled first, so stale avatars or an old add button from a
        // longer list do not remain after members leave.
        for(int i = 0; i<memberAvatars.length; ++i){
            memberAvatars[i].setVisibility(View.INVISIBLE);
            memberAvatars[i].setEnabled(false);
        }
        // Five members show avatars in slots 0 to 2 and the add button in slot 3. Two members fill
        // slots 0 and 1, put the add button in slot 2 and leave slot 3 hidden. An empty list puts
        // the add button in slot 0.
        if(userList.size()>=3){//显示群成员头像（前3个）及添加群成员按钮
            for(int i = 0; i<3;++i){
                memberAvatars[i].setVisibility(View.VISIBLE);
                memberAvatars[i].setShape(2);
                memberAvatars[i].setDefaultImageResId(R.drawable.im_avatar_default);
                memberAvatars[i].setErrorImageResId(R.drawable.im_avatar_default);
                memberAvatars[i].setImageUrl(NetImg.addDomain(userList.get(i).getAvatar()));
            }
            setAddMemberBtn(memberAvatars[3]);
        }else{//显示群成员头像及添加群成员按钮
            for(int i = 0; i<userList.size();++i){
                memberAvatars[i].setVisibility(View.VISIBLE);
                memberAvatars[i].setShape(2);
                memberAvatars[i].setDefaultImageResId(R.drawable.im_avatar_default);
                memberAvatars[i].setErrorImageResId(R.drawable.im_avatar_default);
                memberAvatars[i].setImageUrl(NetImg.addDomain(userList.get(i).getAvatar()));
            }
            setAddMemberBtn(memberAvatars[userList.size()]);
        }

        // The count is the full list size, not only the avatars drawn; five members give 5人.
        memberCount.setText(userList.size() + "人");
    }

    /**
     * 添加群成员按钮
     * @param myNetworkImageView
     */
    void setAddMemberBtn(MyNetworkImageView myNetworkImageView){
        // The slot is reused as a button, so it is enabled and its image replaced by the
        // add-member drawable, overriding any network image.
        myNetworkImageView.setEnabled(true);
        myNetworkImageView.setVisibility(View.VISIBLE);
        myNetworkImageView.setImageBitmap(BitmapUtils.drawable2Bitmap(getResources().getDrawable(R.drawable.im_group_add_member)));
        myNetworkImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding is allowed when open join is on, or when the user is a member whose role
                // is not 3. A user not found among the cached members is refused unless open join
                // is on.
                GroupMember myself = groupInfoHelp.getMemberById(Service.getInstance().getImId());
                if(freeJoin==1||((myself!=null)&&(myself.getGroupRole()!=3))){
                    Intent intent = new Intent(GroupInfoActivity.this, SelectContactActivity.class);
                    // Selection flags on the friend list are reset, then friends who are already
                    // members are marked before the list is passed on. onActivityResult still
                    // removes any returned id that is already a member.
                    FriendsHelp.getInstance(GroupInfoActivity.this).initSelected();
                    List<Friendship> friendshipList = FriendsHelp.getInstance(GroupInfoActivity.this).getConfirmedFriends();
                    for(Friendship friendship:friendshipList){
                        for (GroupMember groupMember :userList){
                            if(friendship.getFriendId()==groupMember.getUserId()){
                                friendship.setSelected(true);
                            }
                        }
                    }
                    intent.putExtra("title", "联系人列表");
                    // The list is cast to ArrayList so it can go into the intent as a Serializable
                    // extra; the picks come back under ADD_MEMBER.
                    intent.putExtra("dataSource", (ArrayList) friendshipList);
                    intent.putExtra("selectedEnabled", false);
                    startActivityForResult(intent, ADD_MEMBER);
                }else{
                    Toast.makeText(GroupInfoActivity.this, "权限不足", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 按权限显示按钮
     */
    void authorization() {
        // The loop keeps the last entry whose user id equals the current IM id, and that entry's
        // role decides which controls appear.
        GroupMember me= null;
        for(GroupMember groupMember:userList){
            if (groupMember.getUserId() == Service.getInstance().getImId()) {
                me = groupMember;
            }
        }
        // All role-dependent controls, the edit menu included, are hidden first, so a role change
        // seen on a later call takes effect in both directions.
        keepSilentBg.setBackgroundResource(R.drawable.white_btn_background_last);
        freeJoinBtn.setVisibility(View.GONE);
        quitBtn.setVisibility(View.GONE);
        kickBtn.setVisibility(View.GONE);
        adminBtn.setVisibility(View.GONE);
        dismissBtn.setVisibility(View.GONE);
        join.setVisibility(View.GONE);
        menuItem.getView().setVisibility(View.GONE);
        // Role 1 gets edit, open join, set admin, kick and dismiss, and alone swaps the mute row
        // background. Role 2 gets kick and quit, and role 3 only quit. A user absent from the list
        // sees only join, and any other role value leaves everything hidden.
        if(me!=null){
            switch (me.getGroupRole()) {
                case 1: {
                    menuItem.getView().setVisibility(View.VISIBLE);
                    keepSilentBg.setBackgroundResource(R.drawable.white_btn_background);
                    freeJoinBtn.setVisibility(View.VISIBLE);
                    adminBtn.setVisibility(View.VISIBLE);
                    kickBtn.setVisibility(View.VISIBLE);
                    dismissBtn.setVisibility(View.VISIBLE);
                }
                break;
                case 2: {
                    kickBtn.setVisibility(View.VISIBLE);
                    quitBtn.setVisibility(View.VISIBLE);
                }
                break;
                case 3: {
                    quitBtn.setVisibility(View.VISIBLE);
                }
                break;
            }
        }else{
            join.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 同步网络资源
     */
    void syncNet() {
        // The id is sent as a string. Success is handled by QueryListener, and a failure only
        // clears the busy state, leaving the cached data on screen.
        ImNet.queryGroupInfo("" + id, new QueryListener(this), new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                outBusy();

            }
        });
    }

    /**
     * Edit/done toggle in the title bar; created in initView and made visible only for role 1 by
     * authorization.
     */
    private ReturnMenuItem menuItem;

    /**
     * 上传资源
     */
    private boolean editting = false;
    /**
     * Called when leaving edit mode and on every open-join toggle. No response listener is passed
     * from here, so this activity handles no result for the commit.
     */
    void commitEdit() {
        // When a local avatar has been picked, it is uploaded off the main thread and the commit
        // uses the returned URL. If the upload throws, or without a local pick, the last known
        // server picture path is sent again.
        if(lacalGroupPic != null&&!lacalGroupPic.equals("")){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String netUrl = "";
                    try {
                        // Runs on a worker thread because the upload is a blocking network call,
                        // and the commit is issued from that same thread once the upload returns.
                        netUrl = ImuUploadImage.uploadFile(lacalGroupPic, "/webapp/images/apn/", "imuimage");
                    } catch (IOException e) {
                        e.printStackTrace();
                        netUrl = netGroupPic;
                    }
                    ImNet.getInstance(GroupInfoActivity.this).commitGroupInfo(strId, name.getText().toString(), desc.getText().toString(), netUrl, size.getText().toString(), freeJoin);
                }
            }).start();
         }else{
            // Without a new picture the current server path is reused. The group size is sent as
            // the text shown in the size view.
            ImNet.getInstance(this).commitGroupInfo(strId, name.getText().toString(), desc.getText().toString(), netGroupPic, size.getText().toString(),freeJoin);
        }


    }

    /**
     * 清除选中状态
     */
    void initSelected() {
        // Clears the selection flags on the member objects themselves, so picks left over from an
        // earlier picker do not carry into the next one.
        for (ISelect select : userList) {
            select.setSelected(false);
        }
    }

    /**
     * 标记管理员为选中，并从列表中移除自己
     *
     * @param userList
     */
    void filter(List<GroupMember> userList) {
        // Marks admins (role 2) as selected and removes the current user from the given list in
        // place. Removal goes through the iterator so the loop does not hit a
        // ConcurrentModificationException. The lock only excludes other code that synchronizes on
        // the same list object.
        Iterator<GroupMember> iterator = userList.iterator();
        synchronized (userList) {
            while (iterator.hasNext()) {
                GroupMember groupMember = iterator.next();
                if (groupMember.getGroupRole() == 2) {
                    groupMember.setSelected(true);
                }
                if (groupMember.getUserId() == Service.getInstance().getImId()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * dialog
     */

    void showDialog(String title, final String content, final View.OnClickListener onOkClickListener) {
        // Shows a modal confirm box with the given content. Back and outside taps do not close it;
        // OK closes it and then runs onOkClickListener, while cancel only closes it.
        new Dialog(this, R.style.MyDialog) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setCancelable(false);
                Window window = getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.dimAmount = 0.3f;

                setContentView(R.layout.activity_groups_info_dialog);
                TextView contextTV = (TextView) findViewById(R.id.tv1);
                Button cancelBtn = (Button) findViewById(R.id.btn1);
                Button okBtn = (Button) findViewById(R.id.btn2);
                // 显示内容
                contextTV.setText(content);

                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        onOkClickListener.onClick(v);
                    }
                });
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }.show();
    }

    @Override
    public void onClick(View view) {
        // Routes clicks for every view registered in initView by view id.
        switch (view.getId()) {
            case R.id.im_groupInfo_members_ll:{
                Intent intent = new Intent(this,GroupMembersActivity.class);
                intent.putExtra("groupId", id);
                startActivity(intent);
                break;
            }
            case R.id.im_groupInfo_changeAvatar_ll: {
                // The button is disabled for 2000 ms, so a quick double tap does not open the
                // photo picker twice.
                changeAvatarBtn.setEnabled(false);
                changeAvatarBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeAvatarBtn.setEnabled(true);
                    }
                }, 2000);

                Intent intent = new Intent(this, GetPhotoActivity.class);
                // Cropping is requested; the result comes back in onActivityResult under
                // SELECT_AVATAR as a uri extra.
                intent.putExtra("cropFlag", true);
                startActivityForResult(intent, SELECT_AVATAR);
                break;
            }
            case R.id.im_groupinfo_2code:
                // Works only once group data is loaded; until then the tap does nothing.
                if(groupInfoHelp.getGroup()!=null){
                    Intent othermyqrcode = new Intent(GroupInfoActivity.this, OtherMyQRCode.class);
                    othermyqrcode.putExtra("headurl", NetImg.addDomain(groupInfoHelp.getGroup().getGroupPic()));
                    othermyqrcode.putExtra("name", groupInfoHelp.getGroup().getGroupName());

                    othermyqrcode.putExtra("line1String", "群号: " + groupInfoHelp.getGroup().getId());

                    othermyqrcode.putExtra("line2String", "群聊详细: " + groupInfoHelp.getGroup().getGroupDesc());
                    // The QR code encodes this Action's fullString, a groupchat join action whose
                    // friendId parameter is the group id.
                    Action action = new Action(1002, 2004, "groupchat", "join", "action");
                    action.addParam("friendId",groupInfoHelp.getGroup().getId() + "");
                    othermyqrcode.putExtra("generateQRCodeUrl", action.fullString);

                    othermyqrcode.putExtra("tips", "扫一扫上面的二维码，加入该群！");
                    othermyqrcode.putExtra("headCommand", "circle");
                   startActivity(othermyqrcode);
                }
                break;
            case R.id.im_groupinfo_join:
                // Busy is set before the request and cleared either by the error listener or by
                // JoinGroupListener.onResponseFinally.
                inBusy();
                ImNet.joinGroup(id, new JoinGroupListener(this, name.getText().toString()), new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        outBusy();
                        Toast.makeText(getApplicationContext(), "服务器无响应", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.im_groupinfo_setAdmin: {
                //设置管理
                initSelected();
                // Admin picker: all members except the current user, with current admins (role 2)
                // pre-selected. The returned list is therefore the complete admin set that
                // SetAdminListener compares against.
                List<GroupMember> groupMembers = new ArrayList<>();
                for(GroupMember member:userList){
                    if(member.getUserId()!=Service.getInstance().getImId()){
                        if(member.getGroupRole()==2){
                            member.setSelected(true);
                        }
                        groupMembers.add(member);
                    }
                }
                Intent intent = new Intent(this, SelectMembersActivity.class);
                intent.putExtra("title", getResources().getString(R.string.groupchat_setting_manager));
                intent.putExtra("dataSource", (ArrayList) groupMembers);
                intent.putExtra("autoSort", false);
                intent.putExtra("selectedEnabled", true);
                startActivityForResult(intent, SET_ADMIN);
                break;
            }
            case R.id.im_groupinfo_kick: {
                //踢人
                initSelected();
                // Kick picker: all members except the current user, none pre-selected, since
                // initSelected has just cleared them.
                List<GroupMember> groupMembers = new ArrayList<>();
                for(GroupMember member:userList){
                    if(member.getUserId()!=Service.getInstance().getImId()){
                        groupMembers.add(member);
                    }
                }
                Intent intent = new Intent(this, SelectMembersActivity.class);
                intent.putExtra("title", getResources().getString(R.string.groupchat_kick_off));
                intent.putExtra("dataSource", (ArrayList) groupMembers);
                intent.putExtra("autoSort", false);
                intent.putExtra("selectedEnabled", true);
                startActivityForResult(intent, KICK_OFF);
                break;
            }
            case R.id.im_groupinfo_quit: {
                //退出群
                showDialog("", "确定退出'" + name.getText() + "'？", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Runs only after the user confirms; the name used in the success toast is
                        // read from the name field at this moment.
                        inBusy();
                        ImNet.quitGroup(id, new QuitListener(GroupInfoActivity.this, id, name.getText().toString()), new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                outBusy();
                            }
                        });
                    }
                });
                break;
            }
            case R.id.im_groupinfo_dismiss: {
                showDialog("", "确定解散“" + name.getText() + "”？", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same confirm-then-request flow as quit, with DismissListener doing the
                        // local cleanup on success.
                        inBusy();
                        ImNet.dismissGroup(id, new DismissListener(GroupInfoActivity.this, id, name.getText().toString()), new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                outBusy();
                            }
                        });
                    }
                });
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled picker leaves all state untouched.
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK: {
                if(requestCode == SELECT_AVATAR){
                    // The avatar case breaks out before the member-list code, since its result
                    // carries a file uri, not a selectedList.
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        String fileName = bundle.getString("uri");
                        // URI.create needs a well-formed absolute URI, and new File needs a file:
                        // URI with an absolute path; otherwise an IllegalArgumentException is
                        // thrown.
                        File temp = new File(URI.create(fileName));
                        if(temp != null){
                            // The picked picture is only previewed here; commitEdit uploads it
                            // when edit mode is left.
                            lacalGroupPic = temp.getPath();
                            groupAvatar.setImageBitmap(CircleBitmap.getcircleBitmap(BitmapUtils.getLoacalBitmap(lacalGroupPic)));
                        }
                    }
                    break;
                }
                // Member pickers return their choice under selectedList. When that extra is
                // missing, no busy state is set and nothing is sent.
                List<ISelect> selects = (List<ISelect>) data.getSerializableExtra("selectedList");
                if (selects != null) {
                    inBusy();
                    switch (requestCode) {
                        case SET_ADMIN: {
                            //设置管理
                            ImNet.setAdminForGroup(id, selects, new SetAdminListener(this, (List) selects), new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    outBusy();
                                    Toast.makeText(getApplicationContext(), "服务器无响应", Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                        }
                        case KICK_OFF: {
                            //踢人
                            if (selects.size() != 0) {
                                String name = "";
                                for (ISelect select : selects) {
                                    name += select.getName();
                                    name += " ";
                                }
                                ImNet.kickOffGroupMember(id, selects, new KickOffListener(this, (List) selects), new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        outBusy();
                                        Toast.makeText(getApplicationContext(), "服务器无响应", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            if (selects.size() == 0) {
                                outBusy();
                            }
                            break;
                        }
                        case ADD_MEMBER: {
                            //添加新成员
                            if (selects.size() != 0) {
                                // Drops picks that are already members. After a removal, i steps
                                // back so the element shifted into slot i is checked. With picks
                                // [A, B] and A a member, A is removed, i goes to -1 and then 0,
                                // and B is tested.
                                synchronized (userList){
                                    for(int i = 0;i<selects.size();++i){
                                        Iterator<GroupMember> iterator = userList.iterator();
                                        while (iterator.hasNext()){
                                            GroupMember groupMember = iterator.next();
                                            if(selects.get(i).getSelectId()==groupMember.getUserId()){
                                                selects.remove(i);
                                                --i;
                                                break;
                                            }
                                        }
                                    }
                                    // Only new people are sent. If every pick was already a
                                    // member, the list is now empty and the check below clears
                                    // busy instead.
                                    if(selects.size()>0){
                                        ImNet.addGroupMember(id, selects, new AddMemberListener(this, id, (List) selects), new Response.ErrorListener() {


                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                outBusy();
                                                Toast.makeText(getApplicationContext(), "服务器无响应", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }
                            if (selects.size() == 0) {
                                outBusy();
                            }

                            break;
                        }
                    }
                }
            }
            break;
            case RESULT_CANCELED:
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // On focus, the cursor moves to the end of the field's text.
        switch (view.getId()){
            case R.id.im_groupinfo_name:{
                if(hasFocus)
                name.setSelection(name.getText().length());
                break;
            }
            case R.id.im_groupinfo_desc:{
                if(hasFocus)
                desc.setSelection(desc.getText().length());
                break;
            }
        }
    }
    /**
     * 点击空白处收回软键盘
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN the keyboard is hidden if the touch lands outside both text fields,
        // and the event is then dispatched normally, so the tapped view still receives it. Other
        // actions go to the window first and fall back to onTouchEvent when nothing there consumes
        // them.
        boolean ret = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            ret = super.dispatchTouchEvent(ev);
        } else {
            ret = getWindow().superDispatchTouchEvent(ev)?true:onTouchEvent(ev);
        }
        return ret;
    }

    /**
     * Returns false when the point lies strictly inside the window bounds of name or desc, true
     * otherwise. If name sits at window x 40 with width 200, only x strictly between 40 and 240
     * counts as inside; a touch exactly at 40 or 240 counts as outside.
     */
    public boolean isShouldHideInput(MotionEvent event) {
        View[] views = new View[]{name,desc};
        for(int i=0;i<views.length;++i){
            if(views[i]!=null){
                int[] leftTop = { 0, 0 };
                views[i].getLocationInWindow(leftTop);
                int left = leftTop[0];
                int top = leftTop[1];
                int bottom = top + views[i].getHeight();
                int right = left + views[i].getWidth();
                if (event.getX() > left && event.getX() < right
                        && event.getY() > top && event.getY() < bottom) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 监听器
     */
    class JoinGroupListener extends ImuResponse<SuperParser> {
        /**
         * Reply handler for joinGroup: on success it toasts the group name and closes the screen.
         * A failure reply changes nothing, and busy is cleared in onResponseFinally.
         */
        String name = "";
        Context mContext;

        JoinGroupListener(Context context, String name) {
            super(context);
            mContext = context;
            this.name = name;
        }

        @Override
        public void onImuResponseSuccess(SuperParser superParser) {
            Toast.makeText(mContext.getApplicationContext(), "已加入'" + name + "'群", Toast.LENGTH_SHORT).show();
            GroupInfoActivity.this.finish();
        }

        @Override
        public void onImuResponseFail(SuperParser superParser) {

        }


        @Override
        public void onResponseFinally() {
            outBusy();
        }
    }

    /**
     * 监听器 --解散群
     */
    class DismissListener extends ImuResponse<SuperParser> {
        /**
         * On success it removes the group from the GroupInfoHelp cache and from GroupsHelp,
         * deletes its stored chat history of type 7, and closes the screen. GroupsHelp is given
         * the outer id and the history deletion is given groupId; both hold the same value, passed
         * in from onClick.
         */
        long groupId;
        String name = "";
        Context mContext;

        DismissListener(Context context, long groupId, String name) {
            super(context);
            mContext = context;
            this.groupId = groupId;
            this.name = name;
        }

        @Override
        public void onImuResponseSuccess(SuperParser superParser) {
            groupInfoHelp.delThiz();
            GroupsHelp.getInstance(mContext).del(id);
            MessagesDB.getInstanceGroupChat(mContext, Service.getInstance().getImId()).deleMsgHistory(7,groupId);//删除群聊记录
            Toast.makeText(mContext, "已解散'" + name + "'群", Toast.LENGTH_SHORT).show();
            GroupInfoActivity.this.finish();
        }

        @Override
        public void onImuResponseFail(SuperParser superParser) {
            Toast.makeText(mContext, "操作失败,请重试", Toast.LENGTH_SHORT).show();
        }


        @Override
        public void onResponseFinally() {
            outBusy();
        }
    }

    /**
     * 监听器 --退出群
     */
    class QuitListener extends ImuResponse<SuperParser> {
        /**
         * Does the same local cleanup as DismissListener and also deletes the group's entries in
         * NewsDB, then closes the screen.
         */
        long groupId;
        String name = "";
        Context mContext;

        QuitListener(Context context, long groupId, String name) {
            super(context);
            mContext = context;
            this.groupId = groupId;
            this.name = name;
        }

        @Override
        public void onImuResponseSuccess(SuperParser superParser) {
            groupInfoHelp.delThiz();
            GroupsHelp.getInstance(mContext).del(id);
            MessagesDB.getInstanceGroupChat(mContext, Service.getInstance().getImId()).deleMsgHistory(7,groupId);//删除群聊记录
         NewsDB.getInstance(mContext).deleteTargetMsg(7,groupId);
            Toast.makeText(mContext, "已退'" + name + "'群", Toast.LENGTH_SHORT).show();
            GroupInfoActivity.this.finish();
        }

        @Override
        public void onImuResponseFail(SuperParser superParser) {
            Toast.makeText(mContext, "操作失败,请重试", Toast.LENGTH_SHORT).show();
        }


        @Override
        public void onResponseFinally() {
            outBusy();
        }
    }

    /**
     * 监听器 --添加新成员
     */
    class AddMemberListener extends ImuResponse<SuperParser> {

        /**
         * The picks arrive as ISelect but are read as Friendship, matching the friend list given
         * to the contact picker in setAddMemberBtn. On success each becomes a local member with
         * role 3, then userList is reloaded from GroupInfoHelp and the avatars redrawn. The id
         * field shadows the outer id and holds the same value.
         */
        List<Friendship> friendshipList;
        long id;
        Context mContext;

        AddMemberListener(Context context, long id, List<Friendship> friendshipList) {
            super(context);
            mContext = context;
            this.id = id;
            this.friendshipList = friendshipList;
        }

        @Override
        public void onImuResponseSuccess(SuperParser superParser) {
            for (Friendship friendship : friendshipList) {
                groupInfoHelp.addMember(new GroupMember(friendship, id, 3));
            }
            userList.clear();
            userList.addAll(groupInfoHelp.getMemberList());
            flushMemberAvatr();
            Toast.makeText(mContext, "添加成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onImuResponseFail(SuperParser superParser) {
            Toast.makeText(mContext, "添加失败,请重试", Toast.LENGTH_SHORT).show();
        }


        @Override
        public void onResponseFinally() {
            outBusy();
        }
    }

    /**
     * 监听器 --踢人
     */
    class KickOffListener extends ImuResponse<SuperParser> {
        /**
         * On success each kicked member is deleted from GroupInfoHelp and userList, and its name
         * is appended for the toast; members A and B give 你踢了:A B . userList is then reloaded from
         * GroupInfoHelp and the avatars redrawn.
         */
        String name = "";
        Context mContext;
        List<GroupMember> memberList;

        KickOffListener(Context context, List<GroupMember> memberList) {
            super(context);
            mContext = context;
            this.memberList = memberList;
        }

        @Override
        public void onImuResponseSuccess(SuperParser superParser) {
            for (GroupMember member : memberList) {
                groupInfoHelp.delMember(member);
                userList.remove(member);
                name += member.getName();//用户昵称
                name += " ";
            }
            userList.clear();
            userList.addAll(groupInfoHelp.getMemberList());
            flushMemberAvatr();
            Toast.makeText(mContext, "你踢了:" + name, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onImuResponseFail(SuperParser superParser) {
            Toast.makeText(mContext, "操作失败,请重试", Toast.LENGTH_SHORT).show();
        }


        @Override
        public void onResponseFinally() {
            outBusy();
        }
    }

    /**
     * 监听器 --设置管理
     */
    class SetAdminListener extends ImuResponse<SuperParser> {

        /**
         * memberList is the full admin set from the picker. On success, each cached admin (role 2)
         * not in it is set to 3, and each ordinary member (role 3) in it is set to 2; role 1 and
         * other roles are left alone. The check uses List.contains, so it depends on
         * GroupMember.equals, and userList is reloaded afterwards.
         */
        List<GroupMember> memberList;
        Context mContext;

        SetAdminListener(Context context, List<GroupMember> memberList) {
            super(context);
            mContext = context;
            this.memberList = memberList;
        }

        @Override
        public void onImuResponseSuccess(SuperParser superParser) {
            if (groupInfoHelp != null) {
                List<GroupMember> list = groupInfoHelp.getMemberList();
                for (GroupMember member : list) {
                    switch (member.getGroupRole()) {
                        case 2: {//管理员
                            if (!memberList.contains(member)) {//降为普通成员
                                groupInfoHelp.setGroupRole(member, 3);
                            }
                        }
                        break;
                        case 3: {//普通成员
                            if (memberList.contains(member)) {
                                groupInfoHelp.setGroupRole(member, 2);
                            }
                        }
                        break;
                        default:
                            break;
                    }

                }
                userList.clear();
                userList.addAll(groupInfoHelp.getMemberList());
            }
            Toast.makeText(mContext, "设置成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onImuResponseFail(SuperParser superParser) {
            Toast.makeText(mContext, "操作失败,请重试", Toast.LENGTH_SHORT).show();
        }


        @Override
        public void onResponseFinally() {
            outBusy();
        }
    }

    /**
     * 监听器 QueryListener
     */
    class QueryListener extends ImuResponse<GroupInfo> {
        /**
         * Handles the syncNet reply. It stores the GroupInfo in GroupInfoHelp, replaces userList
         * and the avatars when relations are present, refreshes the header fields and switches,
         * saves the result to GroupInfoDB and reruns authorization. A null reply or a failure
         * leaves the cached display as it is.
         */
        Context mContext;

        QueryListener(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public void onImuResponseSuccess(GroupInfo groupInfo) {
            if (groupInfo != null) {

                groupInfoHelp.setGroupInfo(groupInfo);

                if (groupInfo.getRelations() != null) {
                    userList.clear();
                    userList.addAll(groupInfo.getRelations());
                    flushMemberAvatr();
                }
                if (groupInfo.getGroup() != null) {
                    netGroupPic = groupInfo.getGroup().getGroupPic();
                    groupAvatar.setShape(2);
                    groupAvatar.setDefaultImageResId(R.drawable.im_avatar_default);
                    groupAvatar.setErrorImageResId(R.drawable.im_avatar_default);
                    groupAvatar.setImageUrl(NetImg.addDomain(netGroupPic));
                    setTitle(groupInfo.getGroup().getGroupName());
                    name.setText(groupInfo.getGroup().getGroupName());
                    size.setText("" + groupInfo.getGroup().getGroupAmount());
                    desc.setText(groupInfo.getGroup().getGroupDesc());
                    freeJoin = groupInfo.getGroup().getFreeJoin();
                    if(freeJoin==1){
                        freeJoinSwitch.setChecked(true);
                    }else{
                        freeJoinSwitch.setChecked(false);
                    }
                    // The server's isVoice here overrides the mute switch state that initView took
                    // from the local MsgSetting.
                    if (groupInfo.getGroup().getIsVoice() == 1) {
                        keepSilentSwitch.setChecked(false);
                    } else {
                        keepSilentSwitch.setChecked(true);
                    }
                }
                GroupInfoDB.getInstance(mContext).updateOrInsert(groupInfo);
                // Runs after any member refresh so the buttons match the newest list. When the
                // reply had no relations, the earlier userList is used.
                authorization();
            }

        }

        @Override
        public void onImuResponseFail(GroupInfo groupInfo) {

        }

        @Override
        public void onResponseFinally() {
        }
    }

}
