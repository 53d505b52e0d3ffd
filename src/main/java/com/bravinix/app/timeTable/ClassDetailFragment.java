/*
 * Shows the detail of one timetable class together with its three newest comments, and offers
 * editing, deleting, commenting and a classmates list. onCreateView builds the lists and views,
 * then calls getData, which sends a class-detail request and a three-comment request. The Volley
 * listeners for those requests fill the header texts and the three fixed comment rows.
 * userClassIdcopy records which id last answered, so repeated getData calls are skipped until
 * onResume or a sent comment resets it. The "more" link opens a dialog whose paged list is grown
 * by ClassCommentListener and drawn by CommentAdapter.
 */
package com.bravinix.app.timeTable;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.bravinix.app.activity.setting.OtherPersonalData_OthersShow;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.bravinix.app.dialog.XiaomuBusyDialog;
import com.bravinix.app.parser.SuperParser;
import com.bravinix.app.timeTable.net.TimeTableNetRequest;
import com.bravinix.app.timeTable.parser.ClassCommentParser;
import com.bravinix.app.timeTable.parser.ClassCommentmetadataparser;
import com.bravinix.app.timeTable.parser.ClassDetailParser;
import com.bravinix.app.timeTable.parser.ClassmateDetailParser;
import com.bravinix.app.timeTable.parser.Classmetadataparser;
import com.bravinix.app.timeTable.parser.Userkebiaoparser;
import com.bravinix.app.utils.ImuJson;
import com.bravinix.app.utils.imuuploadimage.NetImg;
import com.bravinix.app.view.MyNetworkImageView;
import com.bravinix.app.view.WipeUpOrDownToRefreshListView;
import com.bravinix.app.view.WipeUpOrDownToRefreshListView.Mode;
import com.bravinix.app.view.WipeUpOrDownToRefreshListView.OnLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds view references, the two comment lists and the ids that drive every request. getData sends
 * nothing until setUserClassId supplies a non-empty id. setHide must be called before the view is
 * built for the edit and delete controls to reflect it.
 */
public class ClassDetailFragment extends Fragment {
    private TextView className;
    private TextView classTeacher;
    private TextView classWeek;
    private TextView classRoom;
    private TextView classTime;
    private TextView classMateNum;
    private TextView classCommentsMore; // 更多评论

    private ImageView classEditBtn;     // 编辑按钮
    private ImageView classCommentSendBtn;  // 评论发送按钮
    private EditText classComment;          // 评论信息

    private LinearLayout classCommentListLin;   // 评论模块
    private MyNetworkImageView commentHeadImg1;
    private TextView commentName1;
    private TextView commentContent1;

    private MyNetworkImageView commentHeadImg2;
    private TextView commentName2;
    private TextView commentContent2;

    private MyNetworkImageView commentHeadImg3;
    private TextView commentName3;
    private TextView commentContent3;

    private RelativeLayout classMates;      // 进入同课列表
    private RelativeLayout classDelete;     // 删除课程
    private Dialog commentListDialog;   // 评论列表弹框
    private XiaomuBusyDialog busyDialog;    // 课程详情数据请求Loading

    private CommentAdapter commentAdapter;
    /**
     * Backs the three fixed comment rows. Each answer to the page-1, size-3 request replaces its
     * whole content, so it never holds more than that request returned.
     */
    private List<ClassCommentmetadataparser> commentList;
    /**
     * Grows page by page while the comment dialog is open, and is cleared each time the dialog
     * opens. CommentAdapter reads it directly.
     */
    private List<ClassCommentmetadataparser> commentListForDialog; // 评论信息对话框
    private List<ClassmateDetailParser> classMatesList;     // 同课列表
    /**
     * Starts as the empty parser from initVar and is replaced only by a successful detail
     * response. The edit and delete handlers read its kcDetail, so before that response they see
     * the parser made in initVar.
     */
    private ClassDetailParser classParser;

    private String userClassId; // 用户课数据Id
    private String classId;     // 课程数据Id
    /**
     * Set to userClassId whenever a detail response arrives and set back to "0" by
     * resetUserClassIdCopy. getData compares userClassId against it to decide whether to request.
     */
    private String userClassIdcopy = "0"; // 前一个课的userClassId
    /**
     * 1-based page number for the dialog list only; the fragment's own three rows always ask for
     * page 1.
     */
    private int commentPageNo = 1;
    /**
     * Rows per dialog page. The first dialog request asks for rows 1-5, the next for page 2, and
     * so on.
     */
    private int commentPageSize = 5;
    private WipeUpOrDownToRefreshListView listView;

    /**
     * Blocks a second send while one is in flight. It is cleared just before the request and set
     * again by both the success listener, whatever the result, and the error listener.
     */
    private boolean canSendComment = true;
    /**
     * When true, the class is shown read-only: delete and edit are hidden, getClassDetail is used
     * instead of getUserClassDetail, and ClassMateActivity gets "public" as true.
     */
    private boolean hide = false;       // 控制课表的显示情况

    /**
     * Filled only inside DeleteClassListener, from SlidingActivity.fragmentMap.
     */
    private ViewPageFragment viewPageFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the container's layout params are not
        // applied to the root.
        View v = inflater.inflate(R.layout.time_table_class_detail, null);
        busyDialog = new XiaomuBusyDialog(getActivity());
        // Each new view starts the dialog paging from the first page again.
        commentPageNo = 1; // 评论PageNo复位
        // The lists must exist and the views must be bound before getData, because the response
        // listeners write into both.
        initVar();      // 初始化数据变量
        initView(v);    // 初始化视图
        getData();      // 请求课程数据列表
        setListener();  // 设置监听器

        return v;
    }

    private void initView(View v) {
        className = (TextView) v
                .findViewById(R.id.time_table_class_detail_class_name);
        classTeacher = (TextView) v
                .findViewById(R.id.time_table_class_detail_class_teacher);
        classWeek = (TextView) v
                .findViewById(R.id.time_table_class_detail_class_week);
        classRoom = (TextView) v
                .findViewById(R.id.time_table_class_detail_class_room);
        classTime = (TextView) v
                .findViewById(R.id.time_table_class_detail_class_time);
        classMateNum = (TextView) v
                .findViewById(R.id.time_table_class_detail_classmate_num);
        classCommentsMore = (TextView) v
                .findViewById(R.id.time_table_class_detail_comment_more);

        classEditBtn = (ImageView) v
                .findViewById(R.id.time_table_class_detail_edit_btn);
        classCommentSendBtn = (ImageView) v
                .findViewById(R.id.time_table_class_detail_comment_send_btn);
        classComment = (EditText) v
                .findViewById(R.id.time_table_class_detail_comment_edit_txt);

        // The focus listener empties the hint while the field has focus and puts the prompt back
        // when focus leaves.
        classComment.setText("");
        classComment.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    classComment.setHint("");
                } else {
                    classComment.setHint("想对本节课说点什么..");
                }
            }
        });

        classCommentListLin = (LinearLayout) v
                .findViewById(R.id.time_table_class_detail_comment_list);
        // Stays hidden until a comment response with at least one review makes it visible.
        classCommentListLin.setVisibility(View.GONE);

        classDelete = (RelativeLayout) v
                .findViewById(R.id.time_table_class_detail_delete_class_lin);
        // hide is read only here, when the view is built, so a later setHide changes these
        // controls only after the view is created again.
        if (hide) {
            classDelete.setVisibility(View.GONE);
        } else {
            classDelete.setVisibility(View.VISIBLE);
        }

        classEditBtn = (ImageView) v
                .findViewById(R.id.time_table_class_detail_edit_btn);
        if (hide) {
            classEditBtn.setVisibility(View.GONE);
        } else {
            classEditBtn.setVisibility(View.VISIBLE);
        }

        classCommentSendBtn = (ImageView) v
                .findViewById(R.id.time_table_class_detail_comment_send_btn);
        classMates = (RelativeLayout) v
                .findViewById(R.id.time_table_class_detail_classmate_rel);

        // Three fixed rows showing commentList entries 0, 1 and 2 in that order.
        commentHeadImg1 = (MyNetworkImageView) v
                .findViewById(R.id.time_table_class_detail_comment_list1_head_img);
        commentName1 = (TextView) v
                .findViewById(R.id.time_table_class_detail_comment_list1_comment_name);
        commentContent1 = (TextView) v
                .findViewById(R.id.time_table_class_detail_comment_list1_comment_content);

        commentHeadImg2 = (MyNetworkImageView) v
                .findViewById(R.id.time_table_class_detail_comment_list2_head_img);
        commentName2 = (TextView) v
                .findViewById(R.id.time_table_class_detail_comment_list2_comment_name);
        commentContent2 = (TextView) v
                .findViewById(R.id.time_table_class_detail_comment_list2_comment_content);

        commentHeadImg3 = (MyNetworkImageView) v
                .findViewById(R.id.time_table_class_detail_comment_list3_head_img);
        commentName3 = (TextView) v
                .findViewById(R.id.time_table_class_detail_comment_list3_comment_name);
        commentContent3 = (TextView) v
                .findViewById(R.id.time_table_class_detail_comment_list3_comment_content);
    }

    // 初始化数据变量
    private void initVar() {
        // New lists on every onCreateView, so data from an earlier view of this fragment is
        // dropped.
        commentList = new ArrayList<ClassCommentmetadataparser>();
        commentList.clear();
        commentListForDialog = new ArrayList<ClassCommentmetadataparser>();
        commentListForDialog.clear();

        classMatesList = new ArrayList<ClassmateDetailParser>();
        classParser = new ClassDetailParser();
    }

    private void setListener() {
        // 打开评论列表
        classCommentsMore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showCommentListDialog();
            }
        });

        // 评论模块
        classCommentSendBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Only zero-length text is rejected; text made only of spaces is sent as typed.
                String tr = classComment.getText().toString();
                if (tr.length() == 0 || tr.equals("")) {
                    Toast.makeText(getActivity(), "请输入您想要评论的内容.",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // While a send is in flight, a tap does nothing and shows no message.
                    if (canSendComment) {
                        canSendComment = false;
                        // Comments are sent against classId, while the detail is fetched by
                        // userClassId.
                        TimeTableNetRequest.sendClassComment(
                                SlidingActivity.userNumber, classId, tr,
                                new SendClassCommentListener(),
                                new Response.ErrorListener() {

                                    @Override
                                    public void onErrorResponse(VolleyError e) {
                                        canSendComment = true;
                                        Toast.makeText(getActivity(),
                                                "评论提交失败.", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                });
                    }
                }
            }
        });

        // 进入同课列表
        classMates.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // ClassMateActivity receives userClassId and a "public" flag whose value equals
                // hide.
                Intent classmates = new Intent(getActivity(),
                        ClassMateActivity.class);
                classmates.putExtra("userClassId", userClassId);
                if (hide) {
                    classmates.putExtra("public", true);
                } else {
                    classmates.putExtra("public", false);
                }
                startActivity(classmates);
            }
        });

        // 编辑按钮
        classEditBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The button is hidden in read-only mode, and this check also refuses the edit if
                // the listener still fires.
                if (!hide) {
                    Intent editclass = new Intent(getActivity(),
                            EditClassActivity.class);
                    // "userClassId" and "classkcbid" both carry kcbid. Values passed through
                    // String.valueOf arrive as strings, and a null dsz arrives as the text "null".
                    editclass.putExtra("userClassId", classParser.kcDetail.kcbid);
                    editclass.putExtra("className", classParser.kcDetail.kcmc);
                    editclass.putExtra("classTeacher", classParser.kcDetail.jsmc);
                    editclass.putExtra("classRoom", classParser.kcDetail.ks);
                    editclass.putExtra("classWeekqsz",
                            String.valueOf(classParser.kcDetail.qsz));
                    editclass.putExtra("classWeekjsz",
                            String.valueOf(classParser.kcDetail.jsz));
                    editclass.putExtra("classTimexqj",
                            String.valueOf(classParser.kcDetail.xqj));
                    editclass.putExtra("classTimedjj",
                            String.valueOf(classParser.kcDetail.djj));
                    editclass.putExtra("classTimeskcd",
                            String.valueOf(classParser.kcDetail.skcd));
                    editclass.putExtra("classdsz",
                            String.valueOf(classParser.kcDetail.dsz));
                    editclass.putExtra("classkcbid", classParser.kcDetail.kcbid);
                    editclass.putExtra("classColor", classParser.kcDetail.color);
                    startActivity(editclass);
                }
            }
        });

        // 删除课程
        classDelete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The delete is sent with the loaded kcbid, but DeleteClassListener later removes
                // local entries by userClassId.
                TimeTableNetRequest.sendDeleteClass(SlidingActivity.userNumber,
                        classParser.kcDetail.kcbid, new DeleteClassListener(), new ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(getActivity(),
                                        "删除课程失败.", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
            }
        });
    }

    public void getData() {
        // A request is made only for a non-empty id that differs from userClassIdcopy, the id of
        // the last detail that answered. Repeated calls therefore do nothing once that class has
        // loaded, unless resetUserClassIdCopy runs first (as it does in onResume and after a
        // comment is sent).
        if (null != userClassId && !userClassId.equals("")
                && !userClassId.equals(userClassIdcopy)) {
            // Dismissed by ClassDetailListener or by either detail error handler; the comment
            // request never touches it.
            busyDialog.show();
            // Both branches use the same id and the same ClassDetailListener; only the endpoint
            // differs with hide.
            if (hide == false) {
                // 请求课程信息
                TimeTableNetRequest.getUserClassDetail(userClassId,
                        new ClassDetailListener(), new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                busyDialog.dismiss();
                                Log.e("com.bravinix.time.table.class.detail.users",
                                        "error---------------classdetail");
                                Toast.makeText(
                                        getActivity(),
                                        "十分抱歉,当前网络不稳定，请求数据失败.",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
            } else {
                // 请求课程信息
                TimeTableNetRequest.getClassDetail(userClassId,
                        new ClassDetailListener(), new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                busyDialog.dismiss();
                                Log.e("com.bravinix.time.table.class.detail.users",
                                        "error---------------classdetail");
                                Toast.makeText(
                                        getActivity(),
                                        "十分抱歉,当前网络不稳定，请求数据失败.",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });
            }

            // 请求评论信息
            TimeTableNetRequest.getClassComment(classId, 1, 3,
                    new ClassCommentListenerForFragment(),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("com.bravinix.time.table.class.detail.users",
                                    "error---------------classcomment");
                            Toast.makeText(getActivity(),
                                    "十分抱歉,当前网络不稳定，请求数据失败.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }

    }

    /**
     * Fills up to three fixed rows from the first comment page. A failed response changes nothing.
     * When fewer than three reviews come back, the rows past the count are left as they were.
     */
    private class ClassCommentListenerForFragment implements Listener<ClassCommentParser> {

        @Override
        public void onResponse(ClassCommentParser response) {
            if (response.isSucceed()) {
                Log.e("com.bravinix.time.table.class.detail.reviews.size",
                        String.valueOf(response.reviews.size()));
                commentList.clear();
                commentList.addAll(response.reviews);
                // With no reviews, the comment block keeps its current visibility, which is hidden
                // on a freshly built view.
                if (commentList.size() > 0) {
                    classCommentListLin.setVisibility(View.VISIBLE);
                    // The same drawable is used while the avatar loads and when it fails.
                    commentHeadImg1.setDefaultImageResId(R.drawable.xiaomu);
                    commentHeadImg1.setErrorImageResId(R.drawable.xiaomu);
                    commentHeadImg1.setImageUrl(NetImg.addDomain(commentList.get(0).userAvatar));
                    // The click handler reads commentList when it is clicked, not when it is set.
                    // After a refresh it therefore opens the user who is now at index 0.
                    commentHeadImg1.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), OtherPersonalData_OthersShow.class);
                            intent.putExtra("userId", String.valueOf(commentList.get(0).userId));
                            Log.e("com.bravinix.time.table.class.detail.fragment.userId",
                                    String.valueOf(commentList.get(0).userId));
                            startActivity(intent);
                        }
                    });
                    commentName1.setText(commentList.get(0).userNickname);
                    commentContent1.setText(commentList.get(0).content);
                }
                if (commentList.size() > 1) {
                    commentHeadImg2.setDefaultImageResId(R.drawable.xiaomu);
                    commentHeadImg2.setErrorImageResId(R.drawable.xiaomu);
                    commentHeadImg2.setImageUrl(NetImg.addDomain(commentList.get(1).userAvatar));
                    commentName2.setText(commentList.get(1).userNickname);
                    commentHeadImg2.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), OtherPersonalData_OthersShow.class);
                            intent.putExtra("userId", String.valueOf(commentList.get(1).userId));
                            startActivity(intent);
                        }
                    });
                    commentContent2.setText(commentList.get(1).content);
                }
                if (commentList.size() > 2) {
                    commentHeadImg3.setDefaultImageResId(R.drawable.xiaomu);
                    commentHeadImg3.setErrorImageResId(R.drawable.xiaomu);
                    commentHeadImg3.setImageUrl(NetImg.addDomain(commentList.get(2).userAvatar));
                    commentName3.setText(commentList.get(2).userNickname);
                    commentHeadImg3.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), OtherPersonalData_OthersShow.class);
                            intent.putExtra("userId", String.valueOf(commentList.get(2).userId));
                            startActivity(intent);
                        }
                    });
                    commentContent3.setText(commentList.get(2).content);
                }

            }
        }
    }

    // 请求评论信息的监听器  对话框使用
    private class ClassCommentListener implements Listener<ClassCommentParser> {

        @Override
        public void onResponse(ClassCommentParser response) {
            if (response.isSucceed()) {
                // Appends rather than replaces. loadCompleted ends the list's loading state for
                // this page.
                commentListForDialog.addAll(response.reviews);
                listView.loadCompleted();
                // The dialog list only grows: each page is appended. An empty page stops further
                // loading, and an empty first page closes the dialog straight away.
                if (response.reviews.size() == 0) {
                    listView.setRefreshMode(Mode.None);
                    if (commentListForDialog.isEmpty()) {
                        Toast.makeText(getActivity(),
                                "评论列表为: 空", Toast.LENGTH_SHORT).show();
                        commentListDialog.dismiss();
                    }
                } else {
                    // A non-empty page re-enables pulling up to load the next page.
                    listView.setRefreshMode(Mode.Up_Only);
                }
                // Needed after every append, or CommentAdapter would report a stale count.
                commentAdapter.notifyDataSetChanged();
            }

        }
    }

    // 发送评论监听器
    private class SendClassCommentListener implements Response.Listener<SuperParser> {

        /**
         * Runs on any server answer, successful or not.
         */
        @Override
        public void onResponse(SuperParser response) {
            // Unlocks sending first, so a refused comment can be sent again.
            canSendComment = true;
            if (response.isSucceed()) {
                Toast.makeText(getActivity(),
                        "评论提交成功.", Toast.LENGTH_SHORT).show();
                classComment.setText("");
                // Requests focus for the send button. If that succeeds, the text field loses focus
                // and its hint returns.
                classCommentSendBtn.requestFocus();
                // Resetting the copy first is what makes getData fetch again the class that is
                // already shown, along with its new top three comments.
                resetUserClassIdCopy();
                getData();
            }
        }
    }

    // 请求课程详情的监听器
    private class ClassDetailListener implements Listener<ClassDetailParser> {

        /**
         * Fills the header from a detail answer and keeps the users list for getClassMates.
         */
        @Override
        public void onResponse(ClassDetailParser response) {
            busyDialog.dismiss();
            // Set before the success check, so even a failed answer stops getData repeating the
            // same id until a reset.
            userClassIdcopy = userClassId;
            if (response.isSucceed()) {
                classParser = response;
                className.setText(response.kcDetail.kcmc);
                classTeacher.setText(response.kcDetail.jsmc);
                classRoom.setText(response.kcDetail.ks);
                // Builds the week range qsz-jsz and adds a suffix chosen by dsz. For example, qsz
                // 1, jsz 16 and dsz "单" give "1-16周 单周". A null dsz or any other value gives
                // "1-16周".
                if (null != response.kcDetail.dsz) {
                    if (response.kcDetail.dsz.equals("单")) {
                        classWeek.setText(response.kcDetail.qsz + "-" + response.kcDetail.jsz + "周 单周");
                    } else if (response.kcDetail.dsz.equals("双")) {
                        classWeek.setText(response.kcDetail.qsz + "-" + response.kcDetail.jsz + "周 双周");
                    } else {
                        classWeek.setText(response.kcDetail.qsz + "-" + response.kcDetail.jsz + "周");
                    }
                } else {
                    classWeek.setText(response.kcDetail.qsz + "-" + response.kcDetail.jsz + "周");
                }
                // The end period is djj + skcd - 1. For example, xqj 3, djj 3 and skcd 2 give "周3
                // 3-4", a class starting at period 3 and lasting two periods.
                classTime.setText("周" + response.kcDetail.xqj + " " + response.kcDetail.djj
                        + "-" + (response.kcDetail.djj + response.kcDetail.skcd - 1));
                // The count shown is the size of the users list from this same response.
                classMateNum.setText("共" + response.users.size() + "人参与");
                classMatesList = response.users;
            } else {
                Toast.makeText(getActivity(),
                        "很抱歉，获取课程信息失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 删除课程监听器
    private class DeleteClassListener implements Response.Listener<SuperParser> {

        @Override
        public void onResponse(SuperParser response) {
            // On success it edits the shared timetable held by the content fragment, saves it, and
            // then calls removeFragment(0) on that fragment.
            if (response.isSucceed()) {
                Toast.makeText(getActivity(),
                        "成功删除课程", Toast.LENGTH_SHORT).show();

                viewPageFragment = (ViewPageFragment) SlidingActivity.fragmentMap
                        .get("contentFragment");
                // This is the object the content fragment returns, and it is changed in place
                // here.
                Userkebiaoparser userdata = viewPageFragment.getClassData();
                for (int i = 0; i < userdata.kebiao.size(); i++) {
                    Classmetadataparser metadata = userdata.kebiao.get(i);
                    // Entries match on kcbid equal to userClassId. TextUtils.equals also treats
                    // two nulls as equal.
                    if (TextUtils.equals(metadata.kcbid, userClassId)) {
                        userdata.kebiao.remove(i);
                    }
                }
                // The same TIMETABLEINFO-userNumber string names both the preferences file and the
                // key inside it.
                SharedPreferences timepreference = getActivity()
                        .getSharedPreferences(SlidingActivity.TIMETABLEINFO
                                + "-" + SlidingActivity.userNumber, 0);
                Editor timeeditor = timepreference.edit();
                String userclasstable = ImuJson.toJson(userdata);
                timeeditor.putString(SlidingActivity.TIMETABLEINFO
                        + "-" + SlidingActivity.userNumber, userclasstable);
                // commit writes synchronously, so the saved JSON is in place before the fragment
                // is removed.
                timeeditor.commit();
                viewPageFragment.removeFragment(0);
            }
        }
    }

    /**
     * Only stores the id. A request follows at the next getData call, for example from
     * onCreateView or onResume.
     */
    public void setUserClassId(String userClassId) {
        this.userClassId = userClassId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    /**
     * After this, the next getData call requests any non-empty id other than "0".
     */
    public void resetUserClassIdCopy() {
        userClassIdcopy = "0";
    }

    // 评论列表对话框
    private void showCommentListDialog() {
        // Each opening starts a fresh dialog and adapter from page 1 with an empty list.
        commentListForDialog.clear();
        commentPageNo = 1;
        commentListDialog = new Dialog(getActivity(),
                R.style.MyDialog);
        Window window = commentListDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Sets the dim amount on the window's layout parameters obtained from getAttributes.
        layoutParams.dimAmount = 0.30f;
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.time_table_class_detail_dialog,
                null);
        listView = (WipeUpOrDownToRefreshListView) v
                .findViewById(R.id.time_table_class_detail_dialog_list);
        // Loading more stays off until the first page answers; ClassCommentListener then turns it
        // on or leaves it off.
        listView.setRefreshMode(Mode.None);
        listView.setOnLoadingListener(new OnLoadingListener() {
            @Override
            public void onLoadNew() {
                // 目前只负责加载更多
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request and rolled back if the request
                // fails.
                commentPageNo++;
                TimeTableNetRequest.getClassComment(classId, commentPageNo,
                        commentPageSize, new ClassCommentListener(),
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                commentPageNo--;
                                listView.loadCompleted();
                                Log.e("com.bravinix.time.table.class.detail.users",
                                        "error---------------classcomment");
                                Toast.makeText(getActivity(),
                                        "十分抱歉,当前网络不稳定，请求数据失败.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
        // The id comes from CommentAdapter.getItemId, which equals the index in
        // commentListForDialog. Rows with a negative id open nothing.
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Log.e("com.bravinix.time.table.class.detail.fragment.listview.click.position",
                        String.valueOf((int) id));
                if (id >= 0) {
                    int i = (int) id;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), OtherPersonalData_OthersShow.class);
                    intent.putExtra("userId", String.valueOf(commentListForDialog.get(i).userId));
                    startActivity(intent);
                }
            }

        });

        commentAdapter = new CommentAdapter();
        listView.setAdapter(commentAdapter);

        // 请求初始化数据 pageNo为1
        TimeTableNetRequest.getClassComment(classId, commentPageNo, commentPageSize,
                new ClassCommentListener(), new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("com.bravinix.time.table.class.detail.users",
                                "error---------------classcomment");
                        Toast.makeText(getActivity(), "十分抱歉,当前网络不稳定，请求数据失败.",
                                Toast.LENGTH_SHORT).show();
                    }
                });

        // The listeners above already refer to listView, so a response that arrives before the
        // dialog is shown still fills it.
        commentListDialog.setContentView(v);
        commentListDialog.show();
    }

    /**
     * Reads commentListForDialog live, so every row count and row content follows the list's
     * current state.
     */
    private class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return commentListForDialog.size();
        }

        @Override
        public Object getItem(int position) {
            return commentListForDialog.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a row view and its ViewHolder when one is offered, and inflates a new one only
         * otherwise. Every field is set again each time, so a reused row never shows the previous
         * comment.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.time_table_comment_list, null);
                viewHolder = new ViewHolder();
                viewHolder.commentorHead = (MyNetworkImageView) convertView
                        .findViewById(R.id.time_table_comment_list_head_img);
                viewHolder.commentorName = (TextView) convertView
                        .findViewById(R.id.time_table_comment_name);
                viewHolder.commentContent = (TextView) convertView
                        .findViewById(R.id.time_table_comment_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.commentorName.setText(commentListForDialog.get(position).userNickname);
            viewHolder.commentContent.setText(commentListForDialog.get(position).content);
            viewHolder.commentorHead.setDefaultImageResId((R.drawable.xiaomu));
            viewHolder.commentorHead.setErrorImageResId(R.drawable.xiaomu);
            viewHolder.commentorHead.setImageUrl(NetImg
                    .addDomain(commentListForDialog.get(position).userAvatar));
            return convertView;
        }
    }

    /**
     * Stored as the row view's tag, so a reused row skips the three findViewById lookups.
     */
    private class ViewHolder {
        public MyNetworkImageView commentorHead;
        public TextView commentorName;
        public TextView commentContent;
    }

    /**
     * Returns the field itself: the users list from the last successful detail response, or the
     * empty list from initVar.
     */
    public List<ClassmateDetailParser> getClassMates() {
        return classMatesList;
    }

    @Override
    public void onResume() {
        // getData runs before super.onResume. The copy is reset first, so a class edited
        // meanwhile (EditClassActivity) is loaded again.
        resetUserClassIdCopy();
        getData();
        super.onResume();
    }

    /**
     * Read by initView when the view is built, and again by getData and the click handlers each
     * time they run.
     */
    public void setHide(boolean hide) {
        this.hide = hide;
    }
}
