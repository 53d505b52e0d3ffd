/*
 * An Android screen for picking friends to add to an existing group. onCreate reads the group id
 * and current member ids from the launching intent and fills the list from the local friend
 * database. It then pages the server friend list 50 at a time, saving each friend locally and
 * rebuilding confirmedList. The adapter shares confirmedList, idset and addedMembers with the
 * activity, so changes here show up after a notify. Taps toggle friends in addedMembers, and the
 * "完成" menu item sends their ids to MateGroupRequest.addMembers and returns their ids, names and
 * avatars as the result.
 */
package com.bravinix.app.activity.mateGroups;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.other.ButtonMenuItem;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.adapter.AddMembersAdapter;
import com.bravinix.app.backGroundService.androidpn.model.FriendList;
import com.bravinix.app.backGroundService.androidpn.model.Friendship;
import com.bravinix.app.backGroundService.androidpn.utils.FriendsHelp;
import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.im.contact.CharacterParser;
import com.bravinix.app.im.contact.ClearEditText;
import com.bravinix.app.im.contact.PinyinComparator;
import com.bravinix.app.im.contact.SideBar;
import com.bravinix.app.net.ImuResponse;
import com.bravinix.app.net.MateGroupRequest;
import com.bravinix.app.net.NetRequest;
import com.bravinix.app.net.NetUtil;
import com.bravinix.app.parser.SuperParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class AddMembers extends ReturnActivity implements AdapterView.OnItemClickListener{
	private ClearEditText mClearEditText;
	/**
	 * Friends picked on this screen. The same set is handed to the adapter, and it drives the menu
	 * title and the request in startNetRequest.
	 */
	public HashSet<Friendship> addedMembers;
	private ListView sortListView;
	public ButtonMenuItem menuItem;
	private AddMembersAdapter adapter;
	/**
	 * Ids of friends already in the group, parsed from the "id" string list in the intent. Blank
	 * entries are skipped, and the set is shared with the adapter.
	 */
	public HashSet<Long> idset;
	/**
	 * nameList, idList and avatarList start empty and are filled only when the request succeeds.
	 * They are parallel: the same index refers to the same friend.
	 */
	private ArrayList<String> nameList;
	private ArrayList<String> idList;
	private ArrayList<String> avatarList;
    Gson gson;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private SideBar sideBar;
    private TextView dialog;
    FrameLayout contactView;
    LinearLayout addFriend;
    LinearLayout myClass;
    LinearLayout addService;

    private List<Friendship> confirmedList;// 已确认好友列表
    private FriendsHelp friendsHelp;// 数据库
    private String quanId;
    /**
     * The list the adapter is showing. onItemClick indexes it by row position, so it must be
     * reassigned whenever the adapter gets a different list.
     */
    private List<Friendship> shownList;// 当前列表显示的好友

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: initObjects creates menuItem, confirmedList and friendsHelp, which
        // addMenuItem, getFriendListFromDB and initViews then use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_contact);
        setTitle("添加成员");
        initObjects();
        addMenuItem(menuItem);
        getFriendListFromDB();
        initViews();
       // Fetches page "1". Each full page makes FriendListListener ask for the next, so this one
       // call loads the whole list.
       requestList("1", PAGE_SIZE,new FriendListListener(getApplicationContext()),new Response.ErrorListener() {
           @Override
           public void onErrorResponse(VolleyError volleyError) {
               System.out.println("请求联系人列表失败!");
           }
       });
        setListener();
    }

    private void setListener() {
        sortListView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        // Reloads from the database and re-sorts in place. Message 1 then makes the handler
        // refresh the adapter, which holds this same list instance.
        getFriendListFromDB();
        filledData(confirmedList);
        handler.obtainMessage(1).sendToTarget();
        super.onResume();
    }

    /**
     * 按下联系人区域时隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret;

        // Only a press-down checks whether to hide the keyboard. The focused view's window token
        // is what closes the soft input.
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
            // Other actions take the Activity's usual route: the window first, then onTouchEvent
            // if the window did not consume the event.
            ret = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
        }
        return ret;
    }

    /**
     * 判断触摸点是否落在联系人区域内
     *
     * @return 落在区域内时为 true
     */
    public boolean isShouldHideInput(MotionEvent event) {
        // Compares the touch point with contactView's bounds in window coordinates. The checks are
        // strict, so a touch exactly on an edge returns false. For example, with the view at
        // (0,200) and 1080×1500 in size, y=300 returns true and y=200 returns false.
        View Views[] = {contactView};

        int len = Views.length;

        for (int i = 0; i < len; i++) {
            if (Views[i] != null) {
                int[] leftTop1 = {0, 0};
                Views[i].getLocationInWindow(leftTop1);
                int left1 = leftTop1[0];
                int top1 = leftTop1[1];
                int bottom1 = top1 + Views[i].getHeight();
                int right1 = left1 + Views[i].getWidth();
                if (event.getX() > left1 && event.getX() < right1
                        && event.getY() > top1 && event.getY() < bottom1) {
                    return true;
                }
            }
        }
        return false;
    }

    private void initObjects() {

        idset = new HashSet<Long>();
        addedMembers = new HashSet<Friendship>();
        nameList = new ArrayList<>();
        idList = new ArrayList<>();
        avatarList = new ArrayList<>();
        Bundle bundle = getIntent().getBundleExtra("Bundle");
        // Precondition: the intent must carry a bundle under "Bundle", or getString is called on
        // null here.
        quanId = bundle.getString("groupId");

        menuItem = new ButtonMenuItem(this)
                .setTitle("完成")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!addedMembers.isEmpty()) {
                            startNetRequest();
                        }
                    }
                });
        // This local idList hides the field of the same name. The field stays empty and is filled
        // only in startNetRequest.
        List<String> idList;

        if (getIntent().getBundleExtra("Bundle").getStringArrayList("id") == null) {
            idList = new ArrayList<>();
        } else {
            idList = getIntent().getBundleExtra("Bundle").getStringArrayList("id");
        }
        for (String id : idList) {
            if (!id.equals("")) {
                // Long.valueOf throws NumberFormatException for any non-blank, non-numeric id.
                idset.add(Long.valueOf(id));
            }
        }

        gson = XmppTool.getGson();

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        confirmedList = new ArrayList<>();
        friendsHelp = FriendsHelp.getInstance(this);
    }

    /**
     * 初始化视图（调用此方法请确保已初始化对象）
     */
    private void initViews() {
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        contactView = (FrameLayout) findViewById(R.id.im_contact_fl);

        // 设置右侧触摸监听
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        sortListView = (ListView) findViewById(R.id.contact_lv);
        filledData(confirmedList);
        // The adapter gets the live confirmedList, idset and addedMembers instances, not copies
        // made here. Later changes to them are therefore visible to it.
        adapter = new AddMembersAdapter(AddMembers.this, confirmedList, idset, addedMembers);
        // shownList starts as the same instance as confirmedList, so positions map directly until
        // a filter is applied.
        shownList = confirmedList;
        sortListView.setAdapter(adapter);

        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        // 根据输入框输入值的改变来过滤搜索
        mClearEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterData(s.toString(), confirmedList);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 从数据库读取已确认的好友
     */
    void getFriendListFromDB() {
        // Clears and refills in place rather than replacing the list. The adapter and shownList
        // hold references to this same instance.
        confirmedList.clear();
        confirmedList.addAll(FriendsHelp.getInstance(this).getConfirmedFriends());
    }

    /**
     * 为ListView填充数据
     *
     * @param friendList 需填充的好友
     * @return 排序好的好友列表
     */
    private List<Friendship> filledData(List<Friendship> friendList) {

        for (int i = 0; i < friendList.size(); i++) {
            // Only friends with no cached sort letter are computed. Each result is stored with
            // FriendsHelp.add, so later loads can reuse it.
            if (friendList.get(i).getSortLetters() == null) {
                // 汉字转换成拼音
                String pinyin = characterParser.getSelling(friendList.get(i).getFriendName());
                // The first pinyin character, in upper case, becomes the section letter. A name
                // whose pinyin starts with "zhang" gets "Z"; one starting with "3" fails the [A-Z]
                // test and gets "#".
                String sortString = pinyin.substring(0, 1).toUpperCase();
                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    friendList.get(i).setSortLetters(sortString.toUpperCase());
                } else {
                    friendList.get(i).setSortLetters("#");
                }
                FriendsHelp.getInstance(this).add(friendList.get(i));
            }
        }
        // 根据a-z进行排序
        Collections.sort(confirmedList, pinyinComparator);
        return confirmedList;

    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr 过滤条件
     */
    private void filterData(String filterStr, List<Friendship> friendList) {
        List<Friendship> filterDateList = new ArrayList<Friendship>();

        if (TextUtils.isEmpty(filterStr)) {
            // An empty filter reuses the full list itself, so the sort below reorders
            // confirmedList in place and shownList points back to it.
            filterDateList = friendList;
        } else {
            filterDateList.clear();
            for (Friendship sortModel : friendList) {
                String name = sortModel.getFriendName();
                // A friend matches if the name contains the text anywhere, or if its pinyin starts
                // with it. For example, "li" matches a name whose pinyin starts with "li".
                if (name.indexOf(filterStr.toString()) != -1
                        || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        shownList = filterDateList;
        adapter.updateListView(filterDateList);
    }

    /**
     * Created as a field on the UI thread, so handleMessage runs there. That makes it safe to
     * refresh the adapter after a network callback. Only what == 1 does anything.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what){
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    void requestList(String pageNo, int pageSize, Response.Listener<FriendList> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize + "");
        NetRequest netRequest = new NetRequest();
        // The actual post uses the map that finishRequsetLocalTime hands to doRequest, not params
        // directly.
        netRequest.finishRequsetLocalTime(params, new NetRequest.RequestListener() {
            @Override
            public void doRequest(HashMap hashMap) {
                NetUtil.doPostRequest("http://app-server.example:80/app-server/webapp/friend/List.html", hashMap, listener, errorListener, FriendList.class);
            }
        });
    }

    private static final int PAGE_SIZE = 50;
    private int offset = 0;


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox cb = (CheckBox) view.findViewById(R.id.cb1);
        // Disabled checkboxes are ignored, so those rows cannot be selected.
        if (cb.isEnabled()) {
            if (cb.isChecked()) {
                cb.setChecked(false);
                // The position must index the same list the adapter shows. That is why shownList
                // is kept in step with filterData.
                if (addedMembers.contains(shownList.get(position))) {
                    addedMembers.remove(shownList.get(position));
                }
            } else {
                cb.setChecked(true);
                addedMembers.add(shownList.get(position));
            }
            if (addedMembers.isEmpty()) {
                menuItem.setTitle("完成");
                menuItem.setEnable(false);
                menuLL.invalidate();
            } else {
                menuItem.setEnable(true);
                // The title shows the selection count, e.g. three picked gives "完成(3)". menuLL is
                // invalidated so the menu redraws.
                menuItem.setTitle("完成(" + addedMembers.size() + ")");
                menuLL.invalidate();
            }

        }
    }

    private class FriendListListener extends ImuResponse<FriendList> {
        public FriendListListener(Context context) {
            super(context);
        }

        public void onImuResponseSuccess(FriendList response) {
            System.out.println("onResponse:" + response);
            if (response.getFriendList() != null && response.getFriendList().getList() != null) {
                // Page 1 clears the list first, so server data replaces the copy loaded from the
                // database rather than being appended to it.
                if (response.getFriendList().getPageNo() == 1) {
                    confirmedList.clear();
                }
                for (Friendship f : response.getFriendList().getList()) {
                    // Every friend is saved locally, but only those with status 1 and a type other
                    // than 3 are listed.
                    friendsHelp.add(f);
                    // 只保留已确认且类型不为 3 的好友
                    if (f.getFriendStatus() == 1 && f.getFriendType() != 3) {
                        confirmedList.add(f);
                    }
                }
                // A full page may mean more pages follow. With 120 friends, pages 1, 2 and 3
                // return 50, 50 and 20 rows, and sorting happens after page 3. With exactly 100, a
                // third request returns 0 rows and ends the chain. A null list ends it with no
                // refresh.
                if (response.getFriendList().getList().size() == PAGE_SIZE) {//后面可能还有数据
                    requestList("" + (response.getFriendList().getPageNo() + 1), PAGE_SIZE, new FriendListListener(getApplicationContext()), new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            System.out.println("请求联系人列表失败");
                        }
                    });
                } else {//获取完毕
                    filledData(confirmedList);
                    handler.obtainMessage(1).sendToTarget();
                }
            }
        }

        public void onImuResponseFail(FriendList response) {
            // Shows the server's info text from the failed response.
            Toast.makeText(getApplicationContext(), response.info, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onResponseFinally() {
        }
    }

    public void startNetRequest() {
        // Marks the screen busy and disables the menu so the request cannot be sent twice. Both
        // the finally callback and the error listener undo this.
        inBusy();
        menuItem.setEnable(false);

        StringBuilder sb = new StringBuilder();
        for (Friendship f : addedMembers) {
            sb.append(f.getFriendId()).append(",");
        }
        // The regex drops only the trailing comma: ids 12 and 34 give "12,34," and then "12,34".
        final String uids = sb.toString().replaceFirst(",$", "");

        final Intent i = new Intent();

        i.putStringArrayListExtra("id", idList);
        i.putStringArrayListExtra("avatar", avatarList);
        i.putStringArrayListExtra("name", nameList);
        if (uids == null || uids.equals("")) {

            // An empty id string returns RESULT_CANCELED with the three lists, which are still
            // empty.
            setResult(RESULT_CANCELED, i);
            finish();
        }
        MateGroupRequest.addMembers(quanId, uids, new ImuResponse<SuperParser>(this) {
            @Override
            public void onImuResponseSuccess(SuperParser response) {
                Intent i = new Intent();

                // All three lists are filled in one pass over the set, so their indices line up
                // even though HashSet order is not fixed.
                for (Friendship f : addedMembers) {
                    idList.add(String.valueOf(f.getFriendId()));
                    nameList.add(f.getFriendName());
                    avatarList.add(f.getAvatar());
                }
                i.putStringArrayListExtra("name", nameList);
                i.putStringArrayListExtra("id", idList);
                i.putStringArrayListExtra("avatar", avatarList);

                setResult(RESULT_OK, i);
                finish();
            }

            @Override
            public void onImuResponseFail(SuperParser response) {
                // On failure the screen stays open with the selection unchanged, so the user can
                // tap "完成" again.
                Toast.makeText(AddMembers.this, R.string.refresh_fail, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponseFinally() {
                menuItem.setEnable(true);
                outBusy();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The network-error path shows the same toast and restores the menu and busy state
                // itself.
                Toast.makeText(AddMembers.this, R.string.refresh_fail, Toast.LENGTH_LONG).show();
                menuItem.setEnable(true);
                outBusy();
            }
        });
    }

}
