/*
 * Shows a group's message feed as a pull-to-refresh list and lets the user page through it, open,
 * reply to, copy, delete and praise messages. One shared MateGroupDynamicParser, dyna, holds the
 * loaded messages. getData fetches a page through MateGroupRequest, merges it into dyna and
 * notifies GroupMessageAdapter, which renders rows from that same object. The feed reloads from
 * page 1 on every onResume and on pull-down, and pull-up appends the next page while pages remain.
 * Row taps and context-menu items open MessageDetail, while the praise area calls the praise
 * endpoints and updates the row in place.
 */
package com.bravinix.app.activity.mateGroups;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.mateGroups.multiplePics.MsgAddActivity;
import com.bravinix.app.activity.other.ReturnActivity;
import com.bravinix.app.activity.other.ReturnMenuItem;
import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;
import com.bravinix.app.adapter.GroupMsgGridViewAdapter;
import com.bravinix.app.adapter.ImageLoaderAdapter;
import com.bravinix.app.asynctask.RefreshComplete;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.data.Service;
import com.bravinix.app.listener.ImageLoaderOnScrollListener;
import com.bravinix.app.net.MateGroupRequest;
import com.bravinix.app.parser.MateGroupDynamicParser;
import com.bravinix.app.parser.SuperParser;
import com.bravinix.app.utils.EmptyViewUtil;
import com.bravinix.app.utils.LinkifyUtil;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyGridView;
import com.bravinix.app.view.MyNetworkImageView;

import java.util.Iterator;

/**
 * Activity hosting the feed and acting as its own item-click listener; it reads the intent extras
 * "title" and "groupId".
 */
public class GroupsMessage extends ReturnActivity implements AdapterView.OnItemClickListener {

    /**
     * Number of messages requested per page; passed as the size of every getData call.
     */
    private static final int PAGE_MSG_SIZE = 20;
    /**
     * Context-menu item ids built from Menu.FIRST so REVIEW, COPY and DELETE stay distinct;
     * onContextItemSelected switches on them.
     */
    private static final int REVIEW = Menu.FIRST;
    /**
     * Praise kind sent to both addPraise and deletePraise.
     */
    private static final int PRAISE_TYPE = 1;
    /**
     * Values stored as the praise icon's view tag; the praise click handler reads the tag to
     * choose between adding and removing a praise.
     */
    private static final int PRAISED = 0;
    private static final int UN_PRAISED = 1;
    private static final int COPY = Menu.FIRST + 1;
    private static final int DELETE = Menu.FIRST + 2;
    /**
     * Passed as pull_down to getData: true replaces the loaded list, and its negation appends to
     * it.
     */
    private static final boolean PULL_DOWN = true;
    private static final int MAX_LINES = 5;

    private PullToRefreshListView refreshView;
    /**
     * Page last merged into dyna; getData sets it only on a successful response, and pull-down
     * resets it to 1 before requesting.
     */
    private int currentPage;
    private GroupMessageAdapter adapter;
    /**
     * Single data holder shared with the adapter; getData copies each response into it rather than
     * replacing it, so the adapter's reference stays valid.
     */
    private MateGroupDynamicParser dyna;
    /**
     * Current user's IM id, compared with message authors to offer deletion and used to find the
     * user in praise lists.
     */
    private long userId;
    private String userName;
    private String groupId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups_detail);
        setTitle(getIntent().getExtras().getString("title"));
        addMenuItem(new ReturnMenuItem(this).show(MenuItem.SHOW_AS_ACTION_ALWAYS).setIcon(R.drawable.menu_groups_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GroupsMessage.this, GroupsInfo.class);
                i.putExtra("groupId", String.valueOf(groupId));
                startActivity(i);
            }
        }));
        addMenuItem(new ReturnMenuItem(this).show(MenuItem.SHOW_AS_ACTION_ALWAYS).setIcon(R.drawable.menu_groups_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GroupsMessage.this, MsgAddActivity.class);
                i.putExtra("groupId", String.valueOf(groupId));
                startActivity(i);
            }
        }));
        // initVar must run first because it finds refreshView and builds the adapter that initView
        // and setListener use; no data is requested here, since onResume does that.
        initVar();
        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        // Ends any refresh still running, then reloads page 1, so the feed shows messages
        // published or deleted on other screens when this activity returns; this also performs the
        // first load after onCreate.
        refreshView.onRefreshComplete();
        currentPage = 1;
        getData(PULL_DOWN, Long.valueOf(groupId), currentPage, PAGE_MSG_SIZE);
        super.onResume();
    }

    private void initVar() {
        dyna = new MateGroupDynamicParser();
        currentPage = 1;
        // Read with toString so the extra works whatever type it was stored as; later calls turn
        // it back into a number with Long.valueOf.
        groupId = getIntent().getExtras().get("groupId").toString();
        userId = Service.getInstance().getImId();
        userName = Service.getInstance().getUserName();

        refreshView = (PullToRefreshListView) findViewById(R.id.grout_msg_list);
        // BOTH enables pull-down to refresh and pull-up to load more; setListener handles the two
        // directions.
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        // Shows a loading placeholder until the first response arrives.
        EmptyViewUtil.addEmptyView(this, refreshView, R.id.loading, "正在加载中...", null);
        adapter = new GroupMessageAdapter(this, dyna);

    }

    /**
     * Fetches one page of the group's messages and merges it into dyna. pull_down decides whether
     * the old list is cleared first, and page becomes currentPage only on success. A failed result
     * or a network error shows a tap-to-retry placeholder that repeats this call with the same
     * arguments.
     */
    private void getData(final boolean pull_down, final long id, final int page, final int size) {
        // Every call first restores the loading placeholder, replacing any empty or retry view
        // from an earlier attempt.
        EmptyViewUtil.addEmptyView(this, refreshView, R.id.loading, "正在加载中...", null);
        MateGroupRequest.getGroupDynamic(new Response.Listener<MateGroupDynamicParser>() {
            @Override
            public void onResponse(MateGroupDynamicParser mateGroup_dynamicParser) {
                if (mateGroup_dynamicParser.isSucceed()) {
                    // The placeholder follows this response alone: an empty page swaps in the
                    // empty-data view, and any other successful page removes the placeholder.
                    if (mateGroup_dynamicParser.quanMsgs.isEmpty()) {
                        EmptyViewUtil.changeEmptyView(refreshView, R.id.empty_data, "暂时没有圈子消息!", null);
                    } else {
                        EmptyViewUtil.removeEmptyView(refreshView);
                    }
                    // Fields are copied into the existing dyna instead of swapping objects,
                    // because the adapter holds a reference to dyna.
                    dyna.pageCount = mateGroup_dynamicParser.pageCount;
                    dyna.code = mateGroup_dynamicParser.code;
                    dyna.info = mateGroup_dynamicParser.info;
                    // A pull-down starts over, so old entries are cleared before the new page is
                    // added; a pull-up keeps them and appends.
                    if (pull_down) {
                        dyna.quanMsgs.clear();
                    }
                    dyna.addAll(mateGroup_dynamicParser.quanMsgs);
                    adapter.notifyDataSetChanged();
                    // Recorded only after the merge; for example, a pull-up for page 3 leaves
                    // currentPage at 2 until page 3 arrives successfully.
                    currentPage = page;
                } else {
                    EmptyViewUtil.changeEmptyView(refreshView, R.id.load_retry, "轻触屏幕重新加载", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getData(pull_down, id, page, size);
                        }
                    });
                }
                // Ends the pull animation on both success and a server-reported failure.
                refreshView.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failure: stops the pull animation, shows a toast and offers a retry of
                // the same page.
                refreshView.onRefreshComplete();
                Toast.makeText(GroupsMessage.this, R.string.refresh_fail, Toast.LENGTH_LONG).show();
                EmptyViewUtil.changeEmptyView(refreshView, R.id.load_retry, "轻触屏幕重新加载", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getData(pull_down, id, page, size);
                    }
                });
            }
        }, id, page, size);
    }

    private void retry(final boolean pull_down, final long id, final int page, final int size) {
        new AlertDialog.Builder(this).setMessage("是否重新获取数据").setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getData(pull_down, id, page, size);
            }
        }).setNegativeButton("取消", null).show();
    }

    private void initView() {
        refreshView.setOnScrollListener(new ImageLoaderOnScrollListener(adapter));
        refreshView.setAdapter(adapter);
    }


    private void setListener() {
        // Registered on the inner ListView so a long press on a row calls onCreateContextMenu with
        // an AdapterContextMenuInfo.
        registerForContextMenu(refreshView.getRefreshableView());
        refreshView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Takes focus on touch; returning false lets the list still handle the touch
                // itself.
                refreshView.requestFocus();
                return false;
            }
        });
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts from page 1.
                currentPage = 1;
                getData(PULL_DOWN, Long.valueOf(groupId), currentPage, PAGE_MSG_SIZE);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loads the next page only while pages remain. With pageCount 3 and currentPage 2
                // it requests page 3; at page 3 it instead shows a no-more-content notice through
                // RefreshComplete, which is also given the list.
                if (currentPage < dyna.pageCount.intValue()) {
                    getData(!PULL_DOWN, Long.valueOf(groupId), currentPage + 1, PAGE_MSG_SIZE);
                } else {
                    new RefreshComplete(GroupsMessage.this, "没有更多可显示内容", GroupsMessage.this.refreshView).execute();
                }

            }
        });
        refreshView.setOnItemClickListener(this);
    }

    /**
     * Puts a message's text on the system clipboard and confirms with a toast.
     */
    private void copy(String content) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cmb.setText(content);
        Toast.makeText(this, "内容已经复制到剪贴板", Toast.LENGTH_LONG).show();
    }

    /**
     * Asks for confirmation, then asks the server to delete the message. The server's info text is
     * shown either way, but the local list changes only after the server reports success.
     */
    private void delete(final Long msgId) {
        new AlertDialog.Builder(this).setTitle("是否删除此话题？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MateGroupRequest.deleteMsg(msgId, new Response.Listener<SuperParser>() {
                    @Override
                    public void onResponse(SuperParser superParser) {
                        Toast.makeText(GroupsMessage.this, superParser.getInfo(), Toast.LENGTH_LONG).show();
                        if (superParser.isSucceed()) {
                            removeMsg(msgId);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(GroupsMessage.this, R.string.refresh_fail, Toast.LENGTH_LONG).show();
                        volleyError.printStackTrace();
                    }
                });
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * Drops the first loaded message with this id and refreshes the list. The match is found in
     * the loop and removed after it, because removing from the list while its iterator is still in
     * use would break the iteration. An unknown id leaves the list unchanged, but the adapter is
     * still notified.
     */
    public void removeMsg(long msgId) {
        MateGroupDynamicParser.Info temp = null;
        for (Iterator<MateGroupDynamicParser.Info> i = dyna.quanMsgs.iterator(); i.hasNext(); ) {
            MateGroupDynamicParser.Info info = i.next();
            if (info.msgId == msgId) {
                temp = info;
                break;
            }
        }
        if (temp != null) {
            dyna.quanMsgs.remove(temp);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = new Intent();
        intent.putExtra("msgId", dyna.quanMsgs.get(i - 1).msgId);
        intent.putExtra("noticeId", "");
        // review is false for a plain row tap; the REVIEW menu item and the reply button send
        // true.
        intent.putExtra("review", false);
        intent.putExtra("avatar", "");
        intent.putExtra("title", getIntent().getExtras().getString("title"));
        intent.setClass(this, MessageDetail.class);
        startActivity(intent);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case DELETE:
                delete(dyna.quanMsgs.get((int) ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id).msgId);
                break;
            case COPY:
                copy(dyna.quanMsgs.get((int) ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id).msgContent);
                break;
            case REVIEW:
                Intent intent = new Intent();
                intent.setClass(this, MessageDetail.class);
                intent.putExtra("msgId", dyna.quanMsgs.get((int) ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).id).msgId);
                intent.putExtra("noticeId", "");
                intent.putExtra("review", true);
                intent.putExtra("title", getIntent().getExtras().getString("title"));
                startActivity(intent);
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the long-press menu for message rows only, since header and footer rows report id
        // -1 and get no menu. Delete is added only when the message's author id equals the current
        // user's id.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (info.id != -1) {
            menu.add(0, REVIEW, 0, "回复");
            menu.add(0, COPY, 0, "复制");
            if (dyna.quanMsgs.get((int) ((AdapterView.AdapterContextMenuInfo) menuInfo).id).userId == userId) {
                menu.add(0, DELETE, 0, "删除");
            }
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    /**
     * Caches a row's child views in the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    static class Holder {
        public MyNetworkImageView userImg;
        public TextView userNickname;
        public EmojiconTextView msgDetail;
        public MyGridView msgImg;
        public TextView reportTime;
        public ImageView reviewsImg;
        public ImageView praiseImg;
        public TextView reviews;
        public TextView praise;
        /**
         * pr and rv are the tappable praise and reply areas; praiseUsr and groupReviewsLl show the
         * names of users who praised and the container around them.
         */
        public LinearLayout pr;
        public LinearLayout rv;
        public TextView praiseUsr;
        public LinearLayout groupReviewsLl;
        public TextView fromApp;
        public LinearLayout from;
    }


    /**
     * Renders dyna's messages as list rows. Because it reads the same parser object the activity
     * updates, notifyDataSetChanged after a merge is enough to refresh it.
     */
    class GroupMessageAdapter extends ImageLoaderAdapter {


        private Context context;
        private MateGroupDynamicParser dynamicParser;

        public GroupMessageAdapter(Context context, MateGroupDynamicParser dynamicParser) {
            this.context = context;
            this.dynamicParser = dynamicParser;
        }


        @Override
        public int getCount() {
            return dynamicParser.quanMsgs.size();
        }

        @Override
        public Object getItem(int i) {
            return dynamicParser.quanMsgs.get(i);
        }

        /**
         * Returns the position itself, which onCreateContextMenu and onContextItemSelected rely on
         * to find the message.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public boolean isEnabled(int position) {
            return super.isEnabled(position);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.activity_group_msg_list, null);
                holder = new Holder();
                holder.userImg = (MyNetworkImageView) view.findViewById(R.id.user_img);
                holder.userNickname = (TextView) view.findViewById(R.id.report_usr_name);
                holder.msgDetail = (EmojiconTextView) view.findViewById(R.id.group_msg_2);
                holder.msgImg = (MyGridView) view.findViewById(R.id.group_msg_img);
                holder.reportTime = (TextView) view.findViewById(R.id.group_msg_time);
                holder.reviews = (TextView) view.findViewById(R.id.group_msg_r);
                holder.praise = (TextView) view.findViewById(R.id.group_msg_p);
                holder.praiseUsr = (TextView) view.findViewById(R.id.group_reviews_usrs);
                holder.reviewsImg = (ImageView) view.findViewById(R.id.group_msg_review_img);
                holder.praiseImg = (ImageView) view.findViewById(R.id.group_msg_p_img);
                holder.groupReviewsLl = (LinearLayout) view.findViewById(R.id.group_reviews_ll);
                holder.pr = (LinearLayout) view.findViewById(R.id.pr1);
                holder.rv = (LinearLayout) view.findViewById(R.id.rv1);
                holder.from = (LinearLayout) view.findViewById(R.id.from);
                holder.fromApp = (TextView) view.findViewById(R.id.from_app);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            final MateGroupDynamicParser.Info info = dynamicParser.quanMsgs.get(i);

            holder.userImg.setShape(2);
            holder.userImg.setDefaultImageResId(R.drawable.im_avatar_default);
            holder.userImg.setErrorImageResId(R.drawable.im_avatar_default);
            holder.userImg.setQuality(58);
            // When isLoadImages is false, an empty URL is set instead of the avatar address. A
            // null avatar path is passed as null rather than through NetImg.addDomain.
            if (isLoadImages()) {
                holder.userImg.setImageUrl(info.userAvatar == null ? null : NetImg.addDomain(info.userAvatar));
            } else {
                holder.userImg.setImageUrl("");
            }
            // Listeners capture this call's final info, so each click acts on the message the row
            // showed when it was last bound.
            holder.userImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GroupsMessage.this, OtherPersonalData_OthersShow.class);
                    intent.putExtra("userId", String.valueOf(info.userId));
                    startActivity(intent);
                }
            });
            /*非空判断 */
            if (info.msgImgList != null && !info.msgImgList.matches("^\\s*?$")) {
                // Reached when msgImgList is neither null nor matched by the pattern, which
                // matches empty and whitespace-only strings such as "  ". A new grid adapter is
                // built from imgList on every bind.
                holder.msgImg.setVisibility(View.VISIBLE);
                final GroupMsgGridViewAdapter gridViewAdapter = new GroupMsgGridViewAdapter(GroupsMessage.this, info.imgList, isLoadImages());
                holder.msgImg.setAdapter(gridViewAdapter);
            }else{
                holder.msgImg.setVisibility(View.GONE);
            }

            holder.reportTime.setText(info.reportTimeString);
            // The comment count is the server's field, while the praise count is the size of the
            // local praiseUsers list, so it tracks praise changes made on this screen.
            holder.reviews.setText("评论(" + info.msgCommentCount + ")");
            holder.praise.setText("赞(" + info.praiseUsers.size() + ")");
            holder.praiseUsr.setText(info.getReviewsString());
            holder.userNickname.setText(info.userNickname);

            if (info.msgContent != null && !info.msgContent.matches("^\\s*?$")) {
                // Set as spannable so that Linkify and LinkifyUtil can add clickable spans on top
                // of the text.
                holder.msgDetail.setVisibility(View.VISIBLE);
                holder.msgDetail.setText(info.msgContent, TextView.BufferType.SPANNABLE);
                Linkify.addLinks(holder.msgDetail, Linkify.ALL);
                LinkifyUtil.addWebLink(GroupsMessage.this, holder.msgDetail);
            } else {
                holder.msgDetail.setVisibility(View.GONE);
            }
            // The source bar shows only when msgFromType is set and is not "1"; for example, "2"
            // shows msgFromName, while null, "" or "1" hide it.
            if (info.msgFromType != null && !info.msgFromType.equals("") && !info.msgFromType.equals("1")) {
                holder.from.setVisibility(View.VISIBLE);
                holder.fromApp.setText(info.msgFromName);
                holder.fromApp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isIntentAvailable yields an Intent for msgActionName or null; when an
                        // Intent is returned, it receives the source id and extra data before
                        // starting.
                        Intent intent = MessageDetail.isIntentAvailable(GroupsMessage.this, info.msgActionName);
                        if (intent != null) {
                            intent.putExtra("id", info.msgFromId);
                            intent.putExtra("extra", info.msgExtra);
                            startActivity(intent);
                        } else {
                            // Without a matching Intent, the not-installed toast appears only when
                            // msgExtra is empty; otherwise the tap does nothing.
                            if (info.msgExtra == null || info.msgExtra.equals("")) {
                                Toast.makeText(GroupsMessage.this, "您未安装此应用", Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                });
            } else {
                holder.from.setVisibility(View.GONE);
            }

            // Sets the initial praise state. The icon and tag show praised when the list contains
            // a User built from the current id and name, matched by whatever equality User
            // defines; the praise click handler later reads this tag.
            if (info.praiseUsers != null && info.praiseUsers.size() > 0 && info.praiseUsers.contains(new MateGroupDynamicParser.Info.User(userId, userName))) {
                holder.praiseImg.setImageResource(R.drawable.praised);
                holder.praiseImg.setTag(PRAISED);
            } else {
                holder.praiseImg.setImageResource(R.drawable.bg_group_msg_praise);
                holder.praiseImg.setTag(UN_PRAISED);
            }
            // The praising-users bar is hidden when nobody has praised.
            if (info.praiseUsers != null && info.praiseUsers.size() != 0) {
                holder.groupReviewsLl.setVisibility(View.VISIBLE);
            } else {
                holder.groupReviewsLl.setVisibility(View.GONE);

            }
            holder.msgDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("msgId", info.msgId);
                    intent.putExtra("noticeId", "");
                    intent.putExtra("review", false);
                    intent.putExtra("avatar", "");
                    intent.putExtra("title", getIntent().getExtras().getString("title"));
                    intent.setClass(GroupsMessage.this, MessageDetail.class);
                    startActivity(intent);
                }
            });

            // Final copy so the anonymous listeners below can reach this row's holder.
            final Holder holder1 = holder;
            holder.rv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Plays the tap animation, then opens the detail with review true, as the
                    // REVIEW menu item does.
                    holder1.reviewsImg.startAnimation(AnimationUtils.loadAnimation(GroupsMessage.this,
                            R.anim.click_scale));
                    Intent intent = new Intent();
                    intent.setClass(GroupsMessage.this, MessageDetail.class);
                    intent.putExtra("msgId", info.msgId);
                    intent.putExtra("noticeId", "");
                    intent.putExtra("review", true);
                    intent.putExtra("title", getIntent().getExtras().getString("title"));
                    startActivity(intent);
                }
            });

            holder.pr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    holder1.praiseImg.startAnimation(AnimationUtils.loadAnimation(GroupsMessage.this,
                            R.anim.click_scale));
                    // The praise area stays disabled until the request finishes, so repeated taps
                    // cannot send overlapping requests; each path below enables it again,
                    // including the error listeners.
                    holder1.pr.setEnabled(false);
                    if (holder1.praiseImg.getTag().equals(UN_PRAISED)) {
                        // Checks the local list again before adding; if it already holds the
                        // current user, no request is sent and the area is simply re-enabled.
                        if (info.praiseUsers.contains(new MateGroupDynamicParser.Info.User(userId, userName))) {
                            holder1.pr.setEnabled(true);
                        } else {
                            MateGroupRequest.addPraise(info.msgId, PRAISE_TYPE, new Response.Listener<SuperParser>() {
                                @Override
                                public void onResponse(SuperParser superParser) {
                                    if (superParser.isSucceed()) {
                                        // The added user carries Service's currentUserNickname,
                                        // while the contains checks elsewhere build Users with
                                        // userName.
                                        MateGroupDynamicParser.Info.User user = new MateGroupDynamicParser.Info.User(userId, Service.getInstance().currentUserNickname);
                                        info.addPraiseUser(user);
                                        holder1.praise.setText("赞(" + info.praiseUsers.size() + ")");
                                        holder1.praiseUsr.setText(info.getReviewsString());
                                        if (info.praiseUsers != null && info.praiseUsers.size() > 0 && info.praiseUsers.contains(user)) {
                                            holder1.praiseImg.setImageResource(R.drawable.praised);
                                            holder1.praiseImg.setTag(PRAISED);
                                        } else {
                                            holder1.praiseImg.setImageResource(R.drawable.bg_group_msg_praise);
                                            holder1.praiseImg.setTag(UN_PRAISED);
                                        }
                                        if (info.praiseUsers != null && info.praiseUsers.size() != 0) {
                                            holder1.groupReviewsLl.setVisibility(View.VISIBLE);
                                        } else {
                                            holder1.groupReviewsLl.setVisibility(View.GONE);

                                        }
                                        // Set to PRAISED after the checks above, whatever they
                                        // chose, so the next tap on this row asks to remove the
                                        // praise.
                                        holder1.praiseImg.setTag(PRAISED);
                                    }
                                    holder1.pr.setEnabled(true);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    holder1.pr.setEnabled(true);
                                }
                            });
                        }
                    } else if (holder1.praiseImg.getTag().equals(PRAISED)) {
                        // Removal is requested on a PRAISED tag without consulting the local list,
                        // and the local list changes only after the server reports success.
                        MateGroupRequest.deletePraise(info.msgId, PRAISE_TYPE, new Response.Listener<SuperParser>() {
                            @Override
                            public void onResponse(SuperParser superParser) {
                                if (superParser.isSucceed()) {
                                    MateGroupDynamicParser.Info.User user = new MateGroupDynamicParser.Info.User(userId, userName);
                                    info.removePraiseUser(user);
                                    holder1.praise.setText("赞(" + info.praiseUsers.size() + ")");
                                    holder1.praiseUsr.setText(info.getReviewsString());
                                    if (info.praiseUsers != null && info.praiseUsers.size() > 0 && info.praiseUsers.contains(user)) {
                                        holder1.praiseImg.setImageResource(R.drawable.praised);
                                        holder1.praiseImg.setTag(PRAISED);
                                    } else {
                                        holder1.praiseImg.setImageResource(R.drawable.bg_group_msg_praise);
                                        holder1.praiseImg.setTag(UN_PRAISED);
                                    }
                                    if (info.praiseUsers != null && info.praiseUsers.size() != 0) {
                                        holder1.groupReviewsLl.setVisibility(View.VISIBLE);
                                    } else {
                                        holder1.groupReviewsLl.setVisibility(View.GONE);

                                    }
                                    // Set to UN_PRAISED after the checks above, so the next tap on
                                    // this row sends a new praise.
                                    holder1.praiseImg.setTag(UN_PRAISED);
                                }
                                holder1.pr.setEnabled(true);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                holder1.pr.setEnabled(true);
                            }
                        });
                    } else {
                        // Reached only when the tag holds neither value; it logs a message and
                        // sends no request.
                        Log.v("TAG","点赞图标tag设置错误");
                    }
                }
            });
            return view;
        }


    }


}
