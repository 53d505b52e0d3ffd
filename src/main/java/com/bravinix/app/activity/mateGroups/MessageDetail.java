/*
 * Shows one group message with its images, praises and comments, and lets the user praise or
 * un-praise it, comment on it or reply to a comment, copy or delete comments, and keep unsent text
 * as a draft when leaving. onCreate reads the launching extras, builds the views and adapters,
 * requests the detail from the server, and then wires the listeners, in that order. getData copies
 * each successful response into the single shared data object and imgUrls in place. Because the
 * adapters hold those same lists, updateUI and notifyDataSetChanged are enough to refresh the
 * screen. The reply target fields are set just before review() opens the input bar, and they are
 * read again when a draft is saved.
 */
package com.bravinix.app.activity.mateGroups;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.bravinix.app.activity.R;
import com.bravinix.app.activity.mateGroups.drafts.DraftsUtils;
import com.bravinix.app.activity.mateGroups.drafts.Msg;
import com.bravinix.app.activity.other.ReturnFragmentActivity;
import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;
import com.bravinix.app.adapter.GroupMsgGridViewAdapter;
import com.bravinix.app.adapter.ImageLoaderAdapter;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.data.Service;
import com.bravinix.app.im.chat.ChatActivity;
import com.bravinix.app.listener.ImageLoaderOnScrollListener;
import com.bravinix.app.net.MateGroupRequest;
import com.bravinix.app.parser.MateGroupDynamicParser;
import com.bravinix.app.parser.MateGroupMsgDetailParser;
import com.bravinix.app.parser.SuperParser;
import com.bravinix.app.utils.DateFormatUtils;
import com.bravinix.app.utils.EmptyViewUtil;
import com.bravinix.app.utils.LinkifyUtil;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyGridView;
import com.bravinix.app.view.MyNetworkImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MessageDetail extends ReturnFragmentActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    /**
     * Menu item ids used by onCreateContextMenu and onContextItemSelected; EDIT is also the mode
     * value that makes review() send an edit request instead of a new comment.
     */
    private static final int REVIEW = 1;// 回复
    private static final int COPY = 2;// 复制
    private static final int DELETE = 4;// 删除评论
    private static final int EDIT = 3;// 编辑

    /**
     * Passed unchanged to both addPraise and deletePraise to tell the server what kind of item is
     * being praised.
     */
    private static int PRAISE_TYPE = 1;// 该动态类型
    /**
     * Values stored as the praise button's tag; the praise click handler reads the tag to decide
     * whether to add or remove a praise, so both handlers and updateUI must keep setting it.
     */
    private static int UN_PRAISED = 1;// 表示未点赞状态
    private static int PRAISED = 0;// 表示点赞状态

    /**
     * Taken from the Service singleton together with user_name; the pair builds the User used to
     * test and change the praise list.
     */
    private Long usr_id;// 登录者id
    private String user_name;
    /**
     * Reply target: stays null for a comment on the message itself, and holds the comment id when
     * replying; it is saved into a draft together with cu_id and current_usr.
     */
    private Long current_cmt_id;// 当前评论的id
    private Long cu_id;// 当前评论用户的id
    private String current_usr;// 当前评论用户的nickname
    private Long msgId;
    private Long noticeId;
    /**
     * When true on the first successful load, updateUI opens the input bar at once; it is reset to
     * false after each load so later refreshes do not reopen it.
     */
    private Boolean addRv;
    private RelativeLayout msgDetailRl;

    private PullToRefreshListView reviews_listview;
    private LinearLayout face_ll;//表情列表
    private LinearLayout add_review;//评论输入栏

    //header
    private RelativeLayout header;
    private MyNetworkImageView avatar;
    private TextView usr_name;
    private EmojiconTextView msg_content;
    private MyGridView msg_imgs;
    private TextView msg_time;
    private TextView reviews;
    private ImageButton r_img;
    private ImageButton p_img;
    private TextView praised;
    private TextView praised_usrs;
    private LinearLayout gr_ll;
    private List<String> imgUrls;
    private LinearLayout from;
    private TextView from_app;
    private LinearLayout rv;
    private LinearLayout pr;

    private EmojiconEditText review;//评论编辑框
    private Button send_rv;//发送键
    private ImageButton add_review_face;//表情按钮

    /**
     * reviewAdapter and groupMsgGridViewAdapter are built in initView over data.userComments and
     * imgUrls, so those lists must be mutated, never reassigned.
     */
    private ReviewAdapter reviewAdapter;
    private GroupMsgGridViewAdapter groupMsgGridViewAdapter;
    private MateGroupMsgDetailParser data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);

        // getExtras() is assumed non-null; a launch with no extras fails here.
        setTitle(this.getIntent().getExtras().getString("title"));
        // intVar must run first because initView builds adapters over the data and imgUrls objects
        // it creates, and getData fills them.
        intVar();
        initView();
        getData();
        setListener();
    }

    private void share() {

    }

    /**
     * Reads the launch extras and looks up every view; the header views come from a separately
     * inflated layout and are later attached to the list as a header.
     */
    private void intVar() {
        usr_id = Service.getInstance().getImId();
        user_name = Service.getInstance().currentUserNickname;
        msgId = (Long) this.getIntent().getExtras().get("msgId");
        // An empty-string "noticeId" extra means no notice, giving null; any other value is cast
        // to Long.
        noticeId = this.getIntent().getExtras().get("noticeId").equals("") ? null : (Long) this.getIntent().getExtras().get("noticeId");
        // The optional "review" extra asks for the comment bar to open after loading; when absent
        // it defaults to false.
        addRv = this.getIntent().getExtras().containsKey("review") ? (Boolean) this.getIntent().getExtras().get("review") : false;

        current_cmt_id = null;
        cu_id = null;
        current_usr = "";
        msgDetailRl = (RelativeLayout) findViewById(R.id.msg_detail_rl);
        face_ll = (LinearLayout) findViewById(R.id.face_ll);
        reviews_listview = (PullToRefreshListView) findViewById(R.id.group_msg_reviews);
        // Only pull-down from the top is enabled, and it triggers a full reload through the
        // refresh listener set in setListener.
        reviews_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        add_review = (LinearLayout) findViewById(R.id.im_chat_controler_frame);
        add_review_face = (ImageButton) findViewById(R.id.bg_group_review_add_face);
        review = (EmojiconEditText) findViewById(R.id.im_chat_input_et);
        send_rv = (Button) findViewById(R.id.send_rv);

        // Inflated without a parent only so that the message header view can be taken from it and
        // added to the comments list.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_group_msg_list, null);

        header = (RelativeLayout) view.findViewById(R.id.msg_header);
        avatar = (MyNetworkImageView) view.findViewById(R.id.user_img);
        usr_name = (TextView) view.findViewById(R.id.report_usr_name);
        msg_content = (EmojiconTextView) view.findViewById(R.id.group_msg_2);
        msg_imgs = (MyGridView) view.findViewById(R.id.group_msg_img);
        msg_time = (TextView) view.findViewById(R.id.group_msg_time);
        reviews = (TextView) view.findViewById(R.id.group_msg_r);
        r_img = (ImageButton) view.findViewById(R.id.group_msg_review_img);
        p_img = (ImageButton) view.findViewById(R.id.group_msg_p_img);
        praised = (TextView) view.findViewById(R.id.group_msg_p);
        praised_usrs = (TextView) view.findViewById(R.id.group_reviews_usrs);
        gr_ll = (LinearLayout) view.findViewById(R.id.group_reviews_ll);
        from = (LinearLayout) view.findViewById(R.id.from);
        from_app = (TextView) view.findViewById(R.id.from_app);
        rv = (LinearLayout) view.findViewById(R.id.rv1);
        pr = (LinearLayout) view.findViewById(R.id.pr1);
        imgUrls = new ArrayList<String>();

        data = new MateGroupMsgDetailParser();

        // Shows a loading placeholder in the list until the first response arrives.
        EmptyViewUtil.addEmptyView(this, reviews_listview, R.id.loading, "正在加载中...", null);
    }

    /**
     * Requests the message detail by msgId and noticeId. On success it replaces the contents of
     * the shared lists and fields, then redraws through updateUI. On a failed response or a
     * network error it swaps the placeholder for a tap-to-retry view that calls getData again.
     * Every path ends the pull-to-refresh animation.
     */
    private void getData() {
        EmptyViewUtil.addEmptyView(this, reviews_listview, R.id.loading, "正在加载中...", null);
        MateGroupRequest.getMsgDetail(msgId, noticeId, new Response.Listener<MateGroupMsgDetailParser>() {
            @Override
            public void onResponse(MateGroupMsgDetailParser response) {
                if (response.isSucceed()) {
                    // Clearing and refilling, rather than assigning response.userComments, keeps
                    // the list object that ReviewAdapter holds.
                    data.userComments.clear();
                    data.praiseUsers.clear();
                    imgUrls.clear();
                    data.userComments.addAll(response.userComments);
                    data.praiseUsers.addAll(response.praiseUsers);
                    data.msgContent = response.msgContent;
                    data.msgImgList = response.msgImgList;
                    data.msgTime = response.msgTime;
                    data.msgUserAvatar = response.msgUserAvatar;
                    data.msgUserId = response.msgUserId;
                    data.msgUserNickname = response.msgUserNickname;
                    data.msgFromType = response.msgFromType;
                    data.msgActionName = response.msgActionName;
                    data.msgExtra = response.msgExtra;
                    data.msgFromId = response.msgFromId;
                    data.msgFromName = response.msgFromName;

                    // These derive the display strings (time text and the praise user text) from
                    // the freshly copied fields, so they must follow the copying.
                    data.setReportTimeString();
                    data.setPraiseUsers(MessageDetail.this);
                    // msgImgList is a semicolon-separated string of image paths; for example,
                    // "a.jpg;b.jpg" gives two grid entries, while a null or empty value leaves the
                    // grid empty.
                    if (response.msgImgList != null && !response.msgImgList.equals("")) {
                        imgUrls.addAll(Arrays.asList(response.msgImgList.split(";")));
                    }
                    EmptyViewUtil.removeEmptyView(reviews_listview);
                    updateUI();
                    // Cleared after updateUI has had the chance to open the input bar, so
                    // pull-to-refresh or a reload after sending does not open it again.
                    addRv = false;
                } else {
                    EmptyViewUtil.changeEmptyView(reviews_listview, R.id.load_retry, "轻触屏幕重新加载", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getData();
                        }
                    });
                }
                reviews_listview.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                EmptyViewUtil.changeEmptyView(reviews_listview, R.id.load_retry, "轻触屏幕重新加载", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getData();
                    }
                });
                reviews_listview.onRefreshComplete();
            }
        });
    }

    /**
     * Builds the adapters over the shared lists and attaches the message header above the
     * comments.
     */
    private void initView() {
        groupMsgGridViewAdapter = new GroupMsgGridViewAdapter(this, imgUrls, true);
        reviewAdapter = new ReviewAdapter(data.userComments);
        msg_imgs.setAdapter(groupMsgGridViewAdapter);

        // The check lets the list already hold one header view, so this header is added only when
        // no more than that is present; it is marked not selectable, so its rows are not
        // selectable.
        if (reviews_listview.getRefreshableView().getHeaderViewsCount() <= 1) {
            reviews_listview.getRefreshableView().addHeaderView(header, null, false);
        }
        // The scroll listener is given the review adapter, which lets it affect how that adapter
        // loads avatar images.
        reviews_listview.setOnScrollListener(new ImageLoaderOnScrollListener(reviewAdapter));
        reviews_listview.setAdapter(reviewAdapter);
    }

    /**
     * Fills the header from data after each successful load: avatar, name, text, time, comment and
     * praise counts, praise list, and the source link. It then opens or hides the input bar
     * according to addRv and notifies both adapters.
     */
    private void updateUI() {
        if (addRv) {
            review(msgId, null, null, null, REVIEW);
        } else {
            add_review.setVisibility(View.GONE);
        }

        //用户头像，点击跳转查看用户资料
        avatar.setIsAvatar(true);
        avatar.setShape(2);
        avatar.setDefaultImageResId(R.drawable.im_avatar_default);
        avatar.setErrorImageResId(R.drawable.im_avatar_default);
        avatar.setQuality(58);
        avatar.setIsAvatar(true);
        // A null avatar path gives a null URL, so the default image set just above is shown.
        avatar.setImageUrl(data.msgUserAvatar != null ? NetImg.addDomain(data.msgUserAvatar) : null);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MessageDetail.this, OtherPersonalData_OthersShow.class);
                intent.putExtra("userId", String.valueOf(data.msgUserId));
                startActivity(intent);
            }
        });
        usr_name.setText(data.msgUserNickname);
        usr_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the author's name opens a chat with the author, unless the author is the
                // logged-in user; with no logged-in id the chat still opens.
                if (usr_id == null || !usr_id.equals(data.msgUserId)) {
                    Intent intent = new Intent();
                    intent.putExtra("friendId", data.msgUserId);
                    intent.putExtra("friendName", data.msgUserNickname);
                    intent.setClass(MessageDetail.this, ChatActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Header text is shown in full, with no line limit.
        msg_content.setMaxLines(Integer.MAX_VALUE);
        if (data.msgContent != null && !data.msgContent.equals("")) {
            msg_content.setVisibility(View.VISIBLE);
            msg_content.setText(data.msgContent, TextView.BufferType.SPANNABLE);
            // Makes phone numbers, emails, map addresses and URLs in the text clickable;
            // LinkifyUtil then adds its own web link handling on top.
            Linkify.addLinks(msg_content, Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES | Linkify.WEB_URLS);
            LinkifyUtil.addWebLink(this, msg_content);
        } else {
            msg_content.setVisibility(View.GONE);
        }

        msg_time.setText(data.getReportTimeString());
        reviews.setText("评论(" + data.userComments.size() + ")");
        // The button shows the praised state only if the praise list contains a User built from
        // the current user's id and name, which relies on that type's equality.
        if (data.praiseUsers != null && data.praiseUsers.size() > 0 && data.praiseUsers.contains(new MateGroupDynamicParser.Info.User(usr_id, user_name))) {
            p_img.setImageResource(R.drawable.praised);
            p_img.setTag(PRAISED);
        } else {
            p_img.setImageResource(R.drawable.bg_group_msg_praise);
            p_img.setTag(UN_PRAISED);
        }
        praised.setText("赞(" + data.praiseUsers.size() + ")");
        praised_usrs.setText(data.getPraiseUserString());
        // LinkMovementMethod lets links inside the praise user text be tapped.
        praised_usrs.setMovementMethod(LinkMovementMethod.getInstance());
        //有人点赞时显示点赞列表
        if (data.praiseUsers.size() > 0) {
            gr_ll.setVisibility(View.VISIBLE);
        } else {
            gr_ll.setVisibility(View.GONE);
        }

        // The "from" row appears only when msgFromType is non-empty and not "1"; for example,
        // null, "" or "1" hide it, while "2" shows it with msgFromName.
        if (data.msgFromType != null && !data.msgFromType.equals("") && !data.msgFromType.equals("1")) {
            from.setVisibility(View.VISIBLE);
            from_app.setText(data.msgFromName);
            from.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // msgActionName is used as an intent action. If some installed activity
                    // handles it, that activity is started with the source id and extra; otherwise
                    // a "not installed" toast is shown only when msgExtra is empty.
                    Intent intent = isIntentAvailable(MessageDetail.this, data.msgActionName);
                    if (intent != null) {
                        intent.putExtra("id", data.msgFromId);
                        intent.putExtra("extra", data.msgExtra);
                        MessageDetail.this.startActivity(intent);
                    } else if (data.msgExtra == null || data.msgExtra.equals("")) {
                        Toast.makeText(MessageDetail.this, "您未安装此应用", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            from.setVisibility(View.GONE);
        }

        // The header stays hidden until the first successful load has filled it.
        header.setVisibility(View.VISIBLE);
        groupMsgGridViewAdapter.notifyDataSetChanged();
        reviewAdapter.notifyDataSetChanged();
    }

    /**
     * Returns a new intent for the action when at least one activity can handle it with the
     * default category, or null otherwise, so callers test for null instead of catching a failed
     * launch.
     */
    public static Intent isIntentAvailable(Context ctx, String action) {
        PackageManager packageManager = ctx.getPackageManager();
        Intent i = new Intent(action);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo.size() > 0) {
            return i;
        }
        return null;
    }

    private void setListener() {
        // The context menu is registered on the inner ListView, so long-pressing a row reaches
        // onCreateContextMenu.
        registerForContextMenu(reviews_listview.getRefreshableView());//注册上下文菜单哈

        reviews_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                getData();
            }
        });

        // Touching the list moves focus to it. That takes focus from the comment box, whose focus
        // listener then hides the keyboard, the input bar and the emoji panel. Returning false
        // lets the list still handle the touch normally.
        reviews_listview.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                reviews_listview.requestFocus();
                return false;
            }
        });
        // Toggles between the emoji panel and the soft keyboard, so only one of them is shown at a
        // time.
        add_review_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (face_ll.getVisibility() == View.VISIBLE) {
                    face_ll.setVisibility(View.GONE);
                    showSoftInputFromWindow();
                } else {
                    hideSoftInputFromWindow();
                    face_ll.setVisibility(View.VISIBLE);
                }
                face_ll.invalidate();
            }
        });
        //点击edittext隐藏表情框
        review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                face_ll.setVisibility(View.GONE);
                face_ll.invalidate();
            }
        });
        // Losing focus collapses the whole input area; gaining focus brings up the keyboard and
        // hides the emoji panel.
        review.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    hideSoftInputFromWindow();
                    add_review.setVisibility(View.GONE);
                    add_review.invalidate();
                    face_ll.setVisibility(View.GONE);
                    face_ll.invalidate();
                } else {
                    showSoftInputFromWindow();
                    face_ll.setVisibility(View.GONE);
                    face_ll.invalidate();
                }
            }
        });
        // Praise toggle. The row is disabled while a request is in flight and re-enabled in every
        // callback, which blocks double taps. The button tag chooses between addPraise and
        // deletePraise. On success the local praise list is changed and the header is redrawn
        // without a reload.
        pr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                p_img.startAnimation(AnimationUtils.loadAnimation(MessageDetail.this, R.anim.click_scale));
                pr.setEnabled(false);
                if (p_img.getTag().equals(UN_PRAISED)) {
                    // The tag says un-praised but the user is already in the list, so no request
                    // is sent and the row is simply re-enabled.
                    if (data.praiseUsers.contains(new MateGroupDynamicParser.Info.User(usr_id, user_name))) {
                        pr.setEnabled(true);
                    } else {
                        MateGroupRequest.addPraise(msgId, PRAISE_TYPE, new Response.Listener<SuperParser>() {
                            @Override
                            public void onResponse(SuperParser response) {
                                if (response.isSucceed()) {
                                    MateGroupDynamicParser.Info.User user = new MateGroupDynamicParser.Info.User(usr_id, user_name);
                                    // Updates the local list through data so that its praise user
                                    // text stays in step with the list size shown below.
                                    data.addPraiseUser(user, MessageDetail.this);
                                    reviews.setText("评论(" + data.userComments.size() + ")");
                                    if (data.praiseUsers != null && data.praiseUsers.size() > 0 && data.praiseUsers.contains(user)) {
                                        p_img.setImageResource(R.drawable.praised);
                                        p_img.setTag(PRAISED);
                                    } else {
                                        p_img.setImageResource(R.drawable.bg_group_msg_praise);
                                        p_img.setTag(UN_PRAISED);
                                    }
                                    praised.setText("赞(" + data.praiseUsers.size() + ")");
                                    praised_usrs.setText(data.getPraiseUserString());
                                    praised_usrs.setMovementMethod(LinkMovementMethod.getInstance());
                                    if (data.praiseUsers.size() > 0) {
                                        gr_ll.setVisibility(View.VISIBLE);
                                    } else {
                                        gr_ll.setVisibility(View.GONE);
                                    }
                                }
                                pr.setEnabled(true);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                pr.setEnabled(true);
                            }
                        });
                    }
                } else if (p_img.getTag().equals(PRAISED)) {
                    // The server removes the praise first, and the local list is changed only
                    // after the server reports success.
                    MateGroupRequest.deletePraise(msgId, PRAISE_TYPE, new Response.Listener<SuperParser>() {
                        @Override
                        public void onResponse(SuperParser response) {
                            if (response.isSucceed()) {
                                MateGroupDynamicParser.Info.User user = new MateGroupDynamicParser.Info.User(usr_id, user_name);
                                data.removePraiseUser(user, MessageDetail.this);
                                reviews.setText("评论(" + data.userComments.size() + ")");
                                if (data.praiseUsers != null && data.praiseUsers.size() > 0 && data.praiseUsers.contains(user)) {
                                    p_img.setImageResource(R.drawable.praised);
                                    p_img.setTag(PRAISED);
                                } else {
                                    p_img.setImageResource(R.drawable.bg_group_msg_praise);
                                    p_img.setTag(UN_PRAISED);
                                }
                                praised.setText("赞(" + data.praiseUsers.size() + ")");
                                praised_usrs.setText(data.getPraiseUserString());
                                praised_usrs.setMovementMethod(LinkMovementMethod.getInstance());
                                if (data.praiseUsers.size() > 0) {
                                    gr_ll.setVisibility(View.VISIBLE);
                                } else {
                                    gr_ll.setVisibility(View.GONE);
                                }
                            }
                            pr.setEnabled(true);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            pr.setEnabled(true);
                        }
                    });
                } else {
                    // Reached only if the tag holds a value other than the two praise constants.
                    Log.v("TAG", "点赞图标tag设置错误");
                }
            }
        });
        // Comment button: closes the input bar when it is open; otherwise it clears any reply
        // target and opens the bar for a comment on the message itself.
        rv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                r_img.startAnimation(AnimationUtils.loadAnimation(MessageDetail.this, R.anim.click_scale));
                if (add_review.getVisibility() == View.VISIBLE) {
                    add_review.setVisibility(View.GONE);
                    hideSoftInputFromWindow();
                    add_review.invalidate();
                } else {
                    current_cmt_id = null;
                    cu_id = null;
                    current_usr = "";
                    review(msgId, null, null, null, REVIEW);
                }
            }
        });
        // Back/title tap: if the input bar is open with text in it, that text is saved as a draft
        // together with the message id, the reply target and the title, and then the activity
        // finishes in every case.
        titleLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (add_review.getVisibility() == View.VISIBLE) {
                    if (review.getText().toString() != null && !review.getText().toString().equals("")) {
                        Msg msg = new Msg(msgId, current_cmt_id, review.getText().toString(), current_usr, cu_id, MessageDetail.this.getIntent().getExtras().getString("title"));
                        new DraftsUtils(MessageDetail.this).writeToDrafts(msg);
                        hideSoftInputFromWindow();
                        Toast.makeText(MessageDetail.this, "评论内容已存至草稿箱", Toast.LENGTH_LONG).show();
                    }
                }
                MessageDetail.this.finish();
            }
        });
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        // Called by the emoji panel; deletes from the comment box rather than from any focused
        // view.
        EmojiconsFragment.backspace(review);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(review, emojicon);
    }

    /**
     * Draws one comment row per entry of the list it was given, which is the same list as
     * data.userComments; getView reads data.userComments directly, so the two must stay the same
     * object.
     */
    public class ReviewAdapter extends ImageLoaderAdapter {
        private List<MateGroupMsgDetailParser.Reviews> reviews;

        public ReviewAdapter(List<MateGroupMsgDetailParser.Reviews> reviews) {
            this.reviews = reviews;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public int getCount() {
            return reviews.size();
        }

        @Override
        public Object getItem(int i) {
            return reviews.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row position doubles as the id; onCreateContextMenu only checks that the id is
            // non-negative.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            Holder holder;
            // Standard holder reuse: a recycled row keeps its looked-up child views in its tag, so
            // findViewById runs only when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(MessageDetail.this).inflate(R.layout.activity_group_reviews, null);
                holder = new Holder();
                holder.reviewUsrImg = (MyNetworkImageView) convertView.findViewById(R.id.review_usr_img);
                holder.reviewContent = (EmojiconTextView) convertView.findViewById(R.id.review_content);
                holder.reviewRv = (TextView) convertView.findViewById(R.id.review_rv);
                holder.reviewTime = (TextView) convertView.findViewById(R.id.review_time);
                holder.reviewUsrName1 = (TextView) convertView.findViewById(R.id.review_usr_name1);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Declared final so the click listeners below capture this row's comment.
            final MateGroupMsgDetailParser.Reviews reviews = data.userComments.get(i);

            holder.reviewUsrImg.setIsAvatar(true);
            holder.reviewUsrImg.setShape(2);
            holder.reviewUsrImg.setDefaultImageResId(R.drawable.im_avatar_default);
            holder.reviewUsrImg.setErrorImageResId(R.drawable.im_avatar_default);
            holder.reviewUsrImg.setQuality(58);
            holder.reviewUsrImg.setIsAvatar(true);
            // When isLoadImages() is false the avatar gets an empty URL instead of the remote one;
            // on a later bind it gets the real URL.
            if (isLoadImages()) {
                holder.reviewUsrImg.setImageUrl(reviews.commentUserAvatar == null ? null : NetImg.addDomain(reviews.commentUserAvatar));
            } else {
                holder.reviewUsrImg.setImageUrl("");
            }
            holder.reviewUsrImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MessageDetail.this, OtherPersonalData_OthersShow.class);
                    intent.putExtra("userId", String.valueOf(reviews.commentUserId));
                    MessageDetail.this.startActivity(intent);
                }
            });
            holder.reviewContent.setText(reviews.commentContent, TextView.BufferType.SPANNABLE);
            Linkify.addLinks(holder.reviewContent, Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES | Linkify.WEB_URLS);
            LinkifyUtil.addWebLink(MessageDetail.this, holder.reviewContent);
            // The name line is built by data from the comment, so it may hold clickable spans; the
            // movement method below makes them tappable.
            holder.reviewUsrName1.setText(data.getReviewString(reviews, MessageDetail.this));
            holder.reviewUsrName1.setMovementMethod(LinkMovementMethod.getInstance());
            holder.reviewTime.setText(DateFormatUtils.getFormattedDate(reviews.commentTime));
            // Per-row reply link: closes an open input bar, or sets this comment as the reply
            // target and opens the bar with a "reply to nickname" hint.
            holder.reviewRv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (add_review.getVisibility() == View.VISIBLE) {
                        add_review.setVisibility(View.GONE);
                        hideSoftInputFromWindow();
                        add_review.invalidate();
                    } else {
                        current_cmt_id = reviews.commentId;
                        cu_id = reviews.commentUserId;
                        current_usr = reviews.commentUserNickname;
                        review(msgId, reviews.commentId, null, reviews.commentUserNickname, REVIEW);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * View holder stored in each row's tag by ReviewAdapter.getView.
     */
    static class Holder {
        public MyNetworkImageView reviewUsrImg;
        public EmojiconTextView reviewContent;
        public TextView reviewRv;
        public TextView reviewTime;
        public TextView reviewUsrName1;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // For header rows the wrapping header adapter reports a negative id, so the menu is built
        // only for comment rows.
        if (((AdapterView.AdapterContextMenuInfo) menuInfo).id >= 0) {
            super.onCreateContextMenu(menu, v, menuInfo);
            menu.add(0, REVIEW, 0, "回复");
            menu.add(0, COPY, 0, "复制");
            menu.add(0, DELETE, 0, "删除");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Handles a chosen menu item for the long-pressed row.
        int position;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        position = info.position;
        switch (item.getItemId()) {
            case REVIEW:
                // The list position counts the header rows that precede the comments. Subtracting
                // 2 maps position 2 to data.userComments index 0, and so on.
                current_cmt_id = data.userComments.get(position - 2).commentId;
                cu_id = data.userComments.get(position - 2).commentUserId;
                current_usr = data.userComments.get(position - 2).commentUserNickname;
                review(msgId, data.userComments.get(position - 2).commentId, null, data.userComments.get(position - 2).commentUserNickname, REVIEW);
                break;
            case COPY:
                copy(data.userComments.get(position - 2).commentContent);
                break;
            case DELETE:
                delete(data.userComments.get(position - 2).commentId);
                break;
            case EDIT:
                edit(data.userComments.get(position - 2).commentId, position);
                break;
            default:
                return super.onContextItemSelected(item);
        }
        // The handled cases also fall through to the superclass call, and its result is returned.
        return super.onContextItemSelected(item);
    }

    /**
     * Opens the input bar with the keyboard and a hint, pre-fills content (or clears the box), and
     * installs a send handler bound to this call's msgId, commentId and mode. Each call replaces
     * the previous handler. A null commentId with REVIEW posts a comment on the message; a
     * non-null one posts a reply; EDIT sends the text as a new version of that comment.
     */
    public void review(final Long msgId, final Long commentId, String content, String hint, final int mode) {
        add_review.setVisibility(View.VISIBLE);
        //强制显示输入法

        showSoftInputFromWindow();
        review.requestFocus();
        add_review.invalidate();

        // A non-null hint is the nickname being replied to and is shown as "回复 nickname:";
        // otherwise the generic prompt is used.
        if (hint != null) {
            review.setHint("回复 " + hint + ":");
        } else {
            review.setHint("我有话说...");
        }
        if (content != null) {
            review.setText(content);
        } else {
            review.setText("");
        }

        send_rv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftInputFromWindow();
                // Rejects empty or whitespace-only text; for example, "  " matches "^\s*?$" and
                // shows the "cannot be empty" toast, while " hi" is sent.
                if (!review.getText().toString().equals("") && !review.getText().toString().matches("^\\s*?$")) {
                    // Moving focus to the list triggers the comment box's focus listener, which
                    // collapses the input bar before the request is sent.
                    reviews_listview.requestFocus();
                    String content = review.getText().toString();
                    if (mode == REVIEW) {
                        MateGroupRequest.addMsgReview(msgId, commentId, content, new Response.Listener<SuperParser>() {
                            @Override
                            public void onResponse(SuperParser response) {
                                // The server's info message is shown whether the request succeeded
                                // or not. A success reloads everything through getData, so the new
                                // comment appears with its server-side fields.
                                Toast.makeText(MessageDetail.this, response.getInfo(), Toast.LENGTH_LONG).show();
                                if (response.isSucceed()) {
                                    addRv = false;
                                    getData();
                                }
                                send_rv.setEnabled(true);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(MessageDetail.this, R.string.refresh_fail, Toast.LENGTH_LONG).show();
                                send_rv.setEnabled(true);
                            }
                        });
                    } else if (mode == EDIT) {
                        // Reads the text again from the box; it is the same value as content,
                        // since nothing runs between the two reads.
                        MateGroupRequest.editReview(commentId, review.getText().toString(), new Response.Listener<SuperParser>() {
                            @Override
                            public void onResponse(SuperParser response) {
                                Toast.makeText(MessageDetail.this, response.getInfo(), Toast.LENGTH_LONG).show();
                                if (response.isSucceed()) {
                                    getData();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(MessageDetail.this, R.string.refresh_fail, Toast.LENGTH_LONG).show();
                                error.printStackTrace();
                            }
                        });
                    }
                } else {
                    Toast.makeText(MessageDetail.this, "评论内容不能为空", Toast.LENGTH_LONG).show();
                    send_rv.setEnabled(true);
                }
            }
        });
    }

    /**
     * Asks for confirmation first. On success it removes the matching comment from the local list
     * and refreshes the count and the rows without a full reload.
     */
    public void delete(final Long commentId) {
        new AlertDialog.Builder(this)
                .setMessage("确定删除？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MateGroupRequest.deleteReview(commentId, new Response.Listener<SuperParser>() {
                            @Override
                            public void onResponse(SuperParser response) {
                                Toast.makeText(MessageDetail.this, response.getInfo(), Toast.LENGTH_LONG).show();
                                if (response.isSucceed()) {
                                    // Removal builds a Reviews from only the id, so it relies on
                                    // that type's equality matching entries by comment id.
                                    data.userComments.remove(new MateGroupMsgDetailParser.Reviews(commentId));
                                    reviews.setText("评论(" + data.userComments.size() + ")");
                                    reviewAdapter.notifyDataSetChanged();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(MessageDetail.this, R.string.refresh_fail, Toast.LENGTH_LONG).show();
                                error.printStackTrace();
                            }
                        });
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Looks up the comment text at position - 1 and opens the input bar in EDIT mode with that
     * text pre-filled.
     */
    public void edit(final Long commentId, int position) {
        String content = data.userComments.get(position - 1).commentContent;
        review(msgId, commentId, content, null, EDIT);
    }

    /**
     * Uses the legacy setText on the ClipboardManager, which stores plain text and replaces the
     * current clip.
     */
    public void copy(String content) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        cmb.setText(content);
        Toast.makeText(this, "内容已经复制到剪贴板", Toast.LENGTH_LONG).show();
    }

    /**
     * Offers a confirm dialog that calls getData again when "重试" is pressed.
     */
    private void retry() {
        new android.app.AlertDialog.Builder(this)
                .setMessage("是否重新获取数据")
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getData();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void hideSoftInputFromWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the comment box's window token, so it can hide the keyboard wherever focus is in
        // this window.
        imm.hideSoftInputFromWindow(review.getWindowToken(), 0); //隐藏键盘
    }

    //显示键盘
    public void showSoftInputFromWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even when the system would not show it on its own, so
        // review() can open it right after making the bar visible.
        imm.showSoftInput(review, InputMethodManager.SHOW_FORCED);
    }
}
