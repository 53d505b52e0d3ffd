/*
 * Shows another user's profile and lets the viewer add them, message them or accept their friend
 * request. onCreate reads the userId extra and the friend status cached by FriendsHelp. initView
 * then fills the name, id and avatar from any cached Friendship and chooses which of four buttons
 * to show by status. getData fetches the full profile through ActivitySettingNetRequest into
 * otherInformationListener, which fills every text field and stores the parsed detail that add and
 * send later read. Button taps go to add, send or confirm, and inBusy and outBusy bracket the
 * network calls.
 */
package com.bravinix.app.activity.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.backGroundService.androidpn.model.Friendship;
import com.bravinix.app.backGroundService.androidpn.utils.FriendsHelp;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.data.Service;
import com.bravinix.app.im.chat.ChatActivity;
import com.bravinix.app.im.common.ImNet;
import com.bravinix.app.im.db.NewsDB;
import com.bravinix.app.net.ActivitySettingNetRequest;
import com.bravinix.app.net.ImuResponse;
import com.bravinix.app.parser.SuperParser;
import com.bravinix.app.parser.UserDetailParser;
import com.bravinix.app.utils.PreferencesHelper;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;

import java.util.Date;

public class OtherPersonalData_OthersShow extends ReturnActivity implements View.OnClickListener{
    private Button add,send,confirm,requested;
    private MyNetworkImageView headImg;
    private TextView signature,college,faculty,major,name,userid,phone,sex,tag;
    /**
     * Later steps parse this with Long.parseLong, so the activity expects the userId extra to hold
     * a decimal number.
     */
    private String id=null;
    private String headurl;
    private String stuId=null;
    /**
     * Stays -1, shown as "not a friend", when there is no extra and no cached Friendship.
     */
    private int friendStatus=-1;
    private UserDetailParser userDetail;
    Bitmap mBitmap;
    /**
     * Null when FriendsHelp has no cached record for this user; getData uses that to decide
     * whether to show the busy state.
     */
    Friendship friendship;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_personal_data_forothers);
        if(getIntent().getStringExtra("userId")!=null)
        {
            id=getIntent().getStringExtra("userId");
            // Initial status; initView replaces it with the cached Friendship's status when one
            // exists.
            friendStatus = FriendsHelp.getInstance(this).getFriendStatus(Long.parseLong(id));
        }
        initVar();
        initView();
        getData();
    }

    private void initVar() {
        userDetail = new UserDetailParser();
    }

    private void initView() {

        setTitle("个人信息");

        tag=(TextView)findViewById(R.id.other_personal_data_otherstag_content_text);
        name=(TextView)findViewById(R.id.other_personal_data_others_nickname_content_text);
        sex=(TextView)findViewById(R.id.other_personal_data_others_sex_content_text);
        userid=(TextView)findViewById(R.id.other_personal_data_others_userid_content_text);
        phone=(TextView)findViewById(R.id.other_personal_data_others_phonenum_content_text);
        college=(TextView)findViewById(R.id.other_personal_data_others_collegename_content);
        faculty=(TextView)findViewById(R.id.other_personal_data_others_facultyname_content);
        major=(TextView)findViewById(R.id.other_personal_data_others_majorname_content);
        signature=(TextView)findViewById(R.id.other_personal_data_others_signature_content_text);
        headImg=(MyNetworkImageView)findViewById(R.id.other_personal_data_others_head_content_img);
        add=(Button)findViewById(R.id.other_personal_data_others_add_rel);
        send=(Button)findViewById(R.id.other_personal_data_others_send_rel);
        confirm=(Button)findViewById(R.id.other_personal_data_others_confirm_rel);
        requested=(Button)findViewById(R.id.other_personal_data_others_request_rel);

        add.setOnClickListener(this);
        confirm.setOnClickListener(this);
        send.setOnClickListener(this);

        /**
         *从FriendsHelp取得好友信息后将信息填写到界面上
         */
        friendship = FriendsHelp.getInstance(this).getFriendship(Long.parseLong(id));
        // A cached record fills the name, id and avatar at once, before the network reply arrives.
        if(friendship!=null){
            name.setText(friendship.getName());
            userid.setText(friendship.getFriendId()+"");
            friendStatus = friendship.getFriendStatus();
            headurl= NetImg.addDomain(friendship.getAvatar());
            getUserHeadPic();
        }

        // 按好友状态显示对应按钮：-1 非好友，1 已是好友，2 已发送请求，3 等待确认
        switch (friendStatus){
            case -1:
            {
                send.setVisibility(View.GONE);
                confirm.setVisibility(View.GONE);
                requested.setVisibility(View.GONE);
                add.setVisibility(View.VISIBLE);
                break;
            }
            case 1:
            {
                send.setVisibility(View.VISIBLE);
                add.setVisibility(View.GONE);
                confirm.setVisibility(View.GONE);
                requested.setVisibility(View.GONE);
                break;
            }
            case 2:
            {
                send.setVisibility(View.GONE);
                add.setVisibility(View.GONE);
                confirm.setVisibility(View.GONE);
                requested.setVisibility(View.VISIBLE);
                break;
            }
            case 3:
            {
                send.setVisibility(View.GONE);
                add.setVisibility(View.GONE);
                requested.setVisibility(View.GONE);
                confirm.setVisibility(View.VISIBLE);
                break;
            }
            // An unrecognised status hides all four buttons, including add, so the screen offers
            // no action.
            default:
            {
                send.setVisibility(View.GONE);
                confirm.setVisibility(View.GONE);
                requested.setVisibility(View.GONE);
                add.setVisibility(View.GONE);
            }
        }
    }

    private void getData() {
        // The busy state is shown only when nothing cached is on screen; otherwise the cached
        // fields stay visible while the profile loads.
        if(friendship==null){
            inBusy();
        }

        // A network error shows a toast and closes the screen; a reply goes to
        // otherInformationListener.
        ActivitySettingNetRequest.getOhterInformation(id,new otherInformationListener(getApplicationContext()),new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                Toast.makeText(getApplication(), R.string.refresh_fail,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
    class otherInformationListener extends ImuResponse<UserDetailParser>
    {

        public otherInformationListener(Context context) {
            super(context);
        }
        @Override
        public void onImuResponseSuccess(final UserDetailParser userDetailParser) {
            // Replaces the empty parser from initVar; the add-friend listener and send read names
            // and the avatar from it.
            userDetail = userDetailParser;
            setTitle(userDetail.getUserDetail().getTruename());
            // Shows the nickname alone when it equals the true name, otherwise
            // "nickname-truename"; for nickname "Tom" and true name "Tom Li" the text is "Tom-Tom
            // Li".
            if(userDetail.getUserDetail().getNickname().equals(userDetail.getUserDetail().getTruename())){
                name.setText(userDetail.getUserDetail().getNickname());
            }else{
                name.setText(userDetail.getUserDetail().getNickname()+"-"+userDetail.getUserDetail().getTruename());
            }
            if(userDetail.getUserDetail().getSex()!=null){
                // "1" shows 男 and "2" shows 女; any other value, or null, leaves the sex text
                // unchanged.
                if(userDetail.getUserDetail().getSex().equals("1")){
                    sex.setText("男");
                }else if(userDetail.getUserDetail().getSex().equals("2")){
                    sex.setText("女");
                }
            }
            userid.setText(userDetail.getUserDetail().getUsernumber());
            tag.setText(userDetail.getUserDetail().getLabel());
            phone.setText(userDetail.getUserDetail().getPhone());
            college.setText(userDetail.getUserDetail().getSchool());
            faculty.setText(userDetail.getUserDetail().getCollege());
            major.setText(userDetail.getUserDetail().getKlass());
            // A null avatar keeps any URL already taken from the cached Friendship.
            if(userDetail.getUserDetail().getAvatar()!=null){
                headurl= NetImg.addDomain(userDetail.getUserDetail().getAvatar());
            }
            signature.setText(userDetail.getUserDetail().getSelfhood());
            OtherPersonalData_OthersShow.this.getUserHeadPic();
        }

        @Override
        public void onImuResponseFail(UserDetailParser userDetailParser) {
            Toast.makeText(getApplicationContext(),userDetailParser.info,Toast.LENGTH_LONG).show();
        }
        @Override
        public void onResponseFinally() {
            outBusy();
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.other_personal_data_others_add_rel:
            {
                add();
                break;
            }
            case R.id.other_personal_data_others_send_rel:
            {
                send();
                break;
            }
            case R.id.other_personal_data_others_confirm_rel:
            {
                // The tap does nothing when FriendsHelp holds no friendship id for this user.
                Long friendshipId = FriendsHelp.getInstance(this).getFriendshipId(Long.parseLong(id));
                if(friendshipId!=null){
                    confirm(friendshipId);
                }
                break;
            }
            default:
            {
                break;
            }
        }
    }


    /**
     * 获取并显示用户头像
     */
    private void getUserHeadPic() {
        // Nothing is loaded while headurl is null, so the view keeps whatever image the layout
        // gives it.
        if(headurl!=null){
            headImg.setShape(2);
            headImg.setQuality(58);
            headImg.setDefaultImageResId(R.drawable.im_avatar_default);
            headImg.setImageUrl(headurl);
        }
    }

    //与服务器交互部分

    private TextView addConfirm,addCancel;
    private EditText verifyString;
    private Dialog dialog;

    private void add() {
        // Compares the viewer's own IM id with this profile's id, so the viewer cannot send a
        // request to themselves.
        if(Service.getInstance().getImId()!=Long.parseLong(id)){
            LayoutInflater manager = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = manager.inflate(R.layout.other_personal_data_add_verify, null);
            addConfirm = (TextView) layout.findViewById(R.id.other_personal_data_add_verify_button_confirm);
            addCancel = (TextView) layout.findViewById(R.id.other_personal_data_add_verify_button_cancel);
            verifyString = (EditText) layout.findViewById(R.id.other_personal_data_add_verify_edit);
            PreferencesHelper userPreferencesHelper = new PreferencesHelper(getApplication(),"user_info");
            // Pre-fills the verification text with the viewer's own true name from "user_info", or
            // an empty string when it is absent.
            verifyString.setText(userPreferencesHelper.getString("truename", ""));
            dialog = new Dialog(this,R.style.MyDialog);
            dialog.setContentView(layout);
            Window window = dialog.getWindow();
            // Sets how strongly the screen behind the dialog is dimmed.
            window.getAttributes().dimAmount = 0.3f;
            dialog.show();

            addConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    verifyString.getText();
                    // The same verification text is sent for both text arguments. The dialog
                    // closes right after the request is queued, without waiting for the reply.
                    ImNet.requestAddFriend(id,"1",verifyString.getText()+"",verifyString.getText()+"",new AddFriendListener(getApplicationContext()),new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            outBusy();
                            Toast.makeText(OtherPersonalData_OthersShow.this,"发送请求失败,请重试！",Toast.LENGTH_LONG).show();
                        }
                    });
                    dialog.dismiss();
                }
            });
            addCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }else{
            Toast.makeText(this,"不能添加自己！",Toast.LENGTH_LONG).show();
        }
    }


    private class AddFriendListener extends ImuResponse<SuperParser>
    {

        public AddFriendListener(Context context) {
            super(context);
        }

        @Override
        public void onImuResponseSuccess(SuperParser superParser) {
            // Stores a local Friendship with status 2, which initView shows as "request sent". It
            // reads names and the avatar from userDetail, so it depends on the profile fetch
            // having succeeded; the screen then closes.
            FriendsHelp.getInstance(OtherPersonalData_OthersShow.this).add(new Friendship(Service.getInstance().getImId(),Long.parseLong(id),userDetail.getUserDetail().getTruename(),userDetail.getUserDetail().getNickname(), 2,1,userDetail.getUserDetail().getAvatar(),new Date(),mBitmap));
            outBusy();
            Toast.makeText(OtherPersonalData_OthersShow.this,"请求已发送",Toast.LENGTH_SHORT).show();
            finish();
        }
        @Override
        public void onImuResponseFail(SuperParser superParser) {
            // Shows the server's info message; the screen stays open.
            Toast.makeText(getApplicationContext(),superParser.info,Toast.LENGTH_LONG).show();
        }
        @Override
        public void onResponseFinally() {

        }
    }


    private void send() {
        Intent intent = new Intent(this, ChatActivity.class);
        // ChatActivity receives the friend's numeric id and the true name from the fetched
        // profile.
        intent.putExtra("friendId",Long.parseLong(id));
        intent.putExtra("friendName",userDetail.getUserDetail().getTruename());
        startActivity(intent);
    }



    private void confirm(Long friendshipId) {
        // Each callback path below calls outBusy to end this busy state.
        inBusy();
        ImNet.ConfirmAdd(friendshipId, new ImuResponse<SuperParser>(getApplicationContext()) {
            @Override
            public void onImuResponseSuccess(SuperParser superParser) {
                // Marks the friendship as status 1, the "friend" state, then calls
                // NewsDB.deleteTargetMsg with 5 and this user's id.
                FriendsHelp.getInstance(OtherPersonalData_OthersShow.this).changeStatus(Long.parseLong(id),1);
                NewsDB.getInstance(OtherPersonalData_OthersShow.this).deleteTargetMsg(5,Long.parseLong(id));
                // Sets the same button layout that initView uses for status 1.
                send.setVisibility(View.VISIBLE);
                add.setVisibility(View.GONE);
                confirm.setVisibility(View.GONE);
                requested.setVisibility(View.GONE);
                outBusy();
            }

            @Override
            public void onImuResponseFail(SuperParser superParser) {
                Toast.makeText(getApplicationContext(), superParser.info, Toast.LENGTH_LONG).show();
                outBusy();
            }

            @Override
            public void onResponseFinally() {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A transport error leaves the buttons unchanged, so the user can tap confirm
                // again.
                Toast.makeText(OtherPersonalData_OthersShow.this,"添加好友失败,请重试",Toast.LENGTH_SHORT).show();
                outBusy();
            }
        });
    }
}
