/*
 * Displays a weekly class timetable as seven day columns of six two-period rows, with a header of
 * dates for the displayed week and a twelve-row period indicator. At view creation an AsyncTask
 * requests the current week from the network and loads the cached course list from per-user
 * SharedPreferences, falling back to a network request for the courses. Volley replies are cached
 * back into those preferences, announced with a widget-update broadcast, and followed by a draw
 * posted to the scroll view. Drawing (showData) blanks every row, then fills top, bottom or full
 * cells for each course active in showWeek, colouring them from 24 background drawables. Row
 * ViewHolders exist only once each day's ListView has inflated its rows, which is why the loading
 * paths post their draws. Tapping a filled cell opens that course through the shared
 * ViewPageFragment, tapping an empty half twice opens a new course at that slot, and changeWeek
 * redraws for an externally set showWeek.
 */
package com.bravinix.app.timeTable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.dialog.XiaomuBusyDialog;
import com.bravinix.app.timeTable.net.TimeTableNetRequest;
import com.bravinix.app.timeTable.parser.Classmetadataparser;
import com.bravinix.app.timeTable.parser.TimeParser;
import com.bravinix.app.timeTable.parser.Userkebiaoparser;
import com.bravinix.app.utils.ImuJson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeTableFragment extends Fragment {

    /**
     * Class type is used for saving class view type
     */
    private enum Type {
        /**
         * Top and Bottom mean only that half of a two-period row holds a course, Both means each
         * half holds a different course, Full means one course covers the whole row, and None
         * marks an empty row after inflation or clearing.
         */
        Top,Bottom,Full,None,Both
    }
    
    private List<ViewHolder> viewHolders;
    /**
     * Set by the first tap on an empty half, which highlights it; while true, a tap on an empty
     * half either opens the new-course screen (same half again) or moves the highlight.
     */
    private boolean timeTableMore = false;
    /**
     * Which half of lastViewHolder is highlighted; clearLastAddBtn resets only that half to white.
     */
    private Type lastTimeTableMoreType = Type.Top;
    /**
     * The row whose half was last highlighted by a tap on an empty slot.
     */
    private ViewHolder lastViewHolder;
    /**
     * Week number from the current-week reply or its cached JSON; changeWeekToShowTime offsets the
     * header dates from it.
     */
    public int currentWeek = 1;
    /**
     * Week whose courses are drawn; public so the owner can set it before calling changeWeek.
     */
    public int showWeek = 1;
    /**
     * Set once cached course JSON has been parsed; initData.onPostExecute draws only when this is
     * true, leaving the network path to draw from its reply.
     */
    private boolean getDataFromLocal = false;
    private boolean getTimeFromLocal = false;

    private ListView classContentListViewMonday;
    private ListView classContentListViewTuesday;
    private ListView classContentListViewWednesday;
    private ListView classContentListViewThursday;
    private ListView classContentListViewFriday;
    private ListView classContentListViewSaturday;
    private ListView classContentListViewSunday;

    /**
     * Each list gains one holder per row as its day's ClassAdapter inflates that row, so index 0
     * is periods 1 and 2 and index 5 is periods 11 and 12.
     */
    private List<ViewHolder> viewHolderListMonday;
    private List<ViewHolder> viewHolderListTuesday;
    private List<ViewHolder> viewHolderListWednesday;
    private List<ViewHolder> viewHolderListThursday;
    private List<ViewHolder> viewHolderListFriday;
    private List<ViewHolder> viewHolderListSaturday;
    private List<ViewHolder> viewHolderListSunday;

    private ClassAdapter mondayAdapter;
    private ClassAdapter tuesdayAdapter;
    private ClassAdapter wednesdayAdapter;
    private ClassAdapter thursdayAdapter;
    private ClassAdapter fridayAdapter;
    private ClassAdapter saturdayAdapter;
    private ClassAdapter sundayAdapter;

    private SharedPreferences sharedPreferences;

  public Userkebiaoparser userKeBiaoParser;
    private ScrollView scrollView;
    private ViewPageFragment viewPageFragment;
    private ListView timeTableRowIndicator;
    private RowIndicatorAdapter rowIndicatorAdapter;
    /**
     * Number (1 to 24) of the last generated background, 0 before the first pick; getDrawableColor
     * advances it and showData rewinds it so a multi-row course repeats one colour.
     */
    private int colorNum = 0;
    
    // 背景颜色的Drawable
    public Drawable[] backgroundDrawables;
    //星期几
    LinearLayout mHead;
    private TextView month;
    private TextView monday;
    private TextView tuesday;
    private TextView wednesday;
    private TextView thursday;
    private TextView friday;
    private TextView saturday;
    private TextView sunday;
    private TextView mondayBottom;
    private TextView tuesdayBottom;
    private TextView wednesdayBottom;
    private TextView thursdayBottom;
    private TextView fridayBottom;
    private TextView saturdayBottom;
    private TextView sundayBottom;
    private RelativeLayout mondayRel;
    private RelativeLayout tuesdayRel;
    private RelativeLayout wednesdayRel;
    private RelativeLayout thursdayRel;
    private RelativeLayout fridayRel;
    private RelativeLayout saturdayRel;
    private RelativeLayout sundayRel;
    /**
     * Indexed by Calendar.MONTH, which runs from 0 for January to 11 for December.
     */
    private String[] monthItems = {"一月","二月","三月","四月","五月","六月","七月","八月","九月","十月","十一月","十二月"};
    // 请求对话框
    private XiaomuBusyDialog busyDialog;
    
	class Row {
        int row;
        int column;

        Row(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }
	
	class GridElement {
        String ID;
        String EditID;
        String txtToShown;
        String colorToshown;
        String collegeName;
        String collegeID;
        int classCategory;
        int startWeek;
        int endWeek;
        boolean rotationClass = false;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment machinery attaches the returned view.
        View view = inflater.inflate(R.layout.time_table_class_content,null);
        // The preferences file is per user, named from TIMETABLEINFO and userNumber; the same
        // string is also the key of the cached course JSON inside it.
        sharedPreferences = getActivity().getSharedPreferences(SlidingActivity.TIMETABLEINFO + "-" + SlidingActivity.userNumber,Activity.MODE_PRIVATE);
        // Created before initView because initView starts the loading task, whose network
        // callbacks dismiss this dialog.
        busyDialog = new XiaomuBusyDialog(getActivity());
        initView(view);
        
        return view;
    }

    private void initView(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.time_table_fragment_scrollview);
        // Posted so both scrolls run after the view has been laid out.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                scrollView.fullScroll(ScrollView.FOCUS_LEFT);
            }
        });
        classContentListViewMonday = (ListView) view.findViewById(R.id.time_table_class_monday);
        classContentListViewTuesday = (ListView) view.findViewById(R.id.time_table_class_tuesday);
        classContentListViewWednesday = (ListView) view.findViewById(R.id.time_table_class_wednesday);
        classContentListViewThursday = (ListView) view.findViewById(R.id.time_table_class_thursday);
        classContentListViewFriday = (ListView) view.findViewById(R.id.time_table_class_friday);
        classContentListViewSaturday = (ListView) view.findViewById(R.id.time_table_class_saturday);
        classContentListViewSunday = (ListView) view.findViewById(R.id.time_table_class_sunday);

        // Filled by the adapters, not here; each list stays empty until its ListView has built its
        // rows.
        viewHolderListMonday = new ArrayList<>();
        viewHolderListTuesday = new ArrayList<>();
        viewHolderListWednesday = new ArrayList<>();
        viewHolderListThursday = new ArrayList<>();
        viewHolderListFriday = new ArrayList<>();
        viewHolderListSaturday = new ArrayList<>();
        viewHolderListSunday = new ArrayList<>();
        viewHolders = new ArrayList<>();
        // A placeholder with null views, so clearLastAddBtn has a holder to check before the first
        // highlight.
        lastViewHolder = new ViewHolder();
        // The first argument is the day number, 1 for Monday to 7 for Sunday, the same numbering
        // as getDayHolders and a course's xqj.
        mondayAdapter = new ClassAdapter(1,viewHolderListMonday);
        tuesdayAdapter = new ClassAdapter(2, viewHolderListTuesday);
        wednesdayAdapter = new ClassAdapter(3, viewHolderListWednesday);
        thursdayAdapter = new ClassAdapter(4, viewHolderListThursday);
        fridayAdapter = new ClassAdapter(5, viewHolderListFriday);
        saturdayAdapter = new ClassAdapter(6, viewHolderListSaturday);
        sundayAdapter = new ClassAdapter(7, viewHolderListSunday);
        classContentListViewMonday.setAdapter(mondayAdapter);
        classContentListViewTuesday.setAdapter(tuesdayAdapter);
        classContentListViewWednesday.setAdapter(wednesdayAdapter);
        classContentListViewThursday.setAdapter(thursdayAdapter);
        classContentListViewFriday.setAdapter(fridayAdapter);
        classContentListViewSaturday.setAdapter(saturdayAdapter);
        classContentListViewSunday.setAdapter(sundayAdapter);

        // Taken from a static map on SlidingActivity, so that fragment must be registered before
        // this view is created; resolveTimeJson and every cell tap call into it.
        viewPageFragment = SlidingActivity.fragmentMap.get("contentFragment");

        timeTableRowIndicator = (ListView) view.findViewById(R.id.time_table_class_row_indicator);
        // Numbers the twelve periods beside the seven day columns.
        rowIndicatorAdapter = new RowIndicatorAdapter();
        timeTableRowIndicator.setAdapter(rowIndicatorAdapter);

        mHead = (LinearLayout)view.findViewById(R.id.time_table_class_head);
        mHead.setFocusable(true);
        mHead.setClickable(true);
        month = (TextView) mHead.findViewById(R.id.time_table_head_month);
        monday = (TextView) mHead.findViewById(R.id.monday_top);
        tuesday = (TextView) mHead.findViewById(R.id.tuesday_top);
        wednesday = (TextView) mHead.findViewById(R.id.wednesday_top);
        thursday = (TextView) mHead.findViewById(R.id.thursday_top);
        friday = (TextView) mHead.findViewById(R.id.friday_top);
        saturday = (TextView) mHead.findViewById(R.id.saturday_top);
        sunday = (TextView) mHead.findViewById(R.id.sunday_top);
        mondayBottom = (TextView) mHead.findViewById(R.id.monday);
        tuesdayBottom = (TextView) mHead.findViewById(R.id.tuesday);
        wednesdayBottom = (TextView) mHead.findViewById(R.id.wednesday);
        thursdayBottom = (TextView) mHead.findViewById(R.id.thursday);
        fridayBottom = (TextView) mHead.findViewById(R.id.friday);
        saturdayBottom = (TextView) mHead.findViewById(R.id.saturday);
        sundayBottom = (TextView) mHead.findViewById(R.id.sunday);
        mondayRel = (RelativeLayout) mHead.findViewById(R.id.monday_rel);
        tuesdayRel = (RelativeLayout) mHead.findViewById(R.id.tuesday_rel);
        wednesdayRel = (RelativeLayout) mHead.findViewById(R.id.wednesday_rel);
        thursdayRel = (RelativeLayout) mHead.findViewById(R.id.thursday_rel);
        fridayRel = (RelativeLayout) mHead.findViewById(R.id.friday_rel);
        saturdayRel = (RelativeLayout) mHead.findViewById(R.id.saturday_rel);
        sundayRel = (RelativeLayout) mHead.findViewById(R.id.sunday_rel);

        // Colour number n (1 to 24), whether a course's own or a generated one, maps to
        // backgroundDrawables[n - 1]; built before the loading task starts because drawing indexes
        // into it.
        backgroundDrawables = new Drawable[]{getResources().getDrawable(R.drawable.time_table_color_1),getResources().getDrawable(R.drawable.time_table_color_2)
                ,getResources().getDrawable(R.drawable.time_table_color_3),getResources().getDrawable(R.drawable.time_table_color_4)
                ,getResources().getDrawable(R.drawable.time_table_color_5),getResources().getDrawable(R.drawable.time_table_color_6)
                ,getResources().getDrawable(R.drawable.time_table_color_7),getResources().getDrawable(R.drawable.time_table_color_8)
                ,getResources().getDrawable(R.drawable.time_table_color_9),getResources().getDrawable(R.drawable.time_table_color_10)
                ,getResources().getDrawable(R.drawable.time_table_color_11),getResources().getDrawable(R.drawable.time_table_color_12)
                ,getResources().getDrawable(R.drawable.time_table_color_13),getResources().getDrawable(R.drawable.time_table_color_14)
                ,getResources().getDrawable(R.drawable.time_table_color_15),getResources().getDrawable(R.drawable.time_table_color_16)
                ,getResources().getDrawable(R.drawable.time_table_color_17),getResources().getDrawable(R.drawable.time_table_color_18)
                ,getResources().getDrawable(R.drawable.time_table_color_19),getResources().getDrawable(R.drawable.time_table_color_20)
                ,getResources().getDrawable(R.drawable.time_table_color_21),getResources().getDrawable(R.drawable.time_table_color_22)
                ,getResources().getDrawable(R.drawable.time_table_color_23),getResources().getDrawable(R.drawable.time_table_color_24)};

        // Starts cache and network loading off the main thread; showTime runs at once because the
        // header does not depend on the loaded data.
        new initData().execute();
        showTime();
    }
    /**
     * Highlights today's column and fills the header with the dates of the current
     * Monday-to-Sunday week.
     */
    private void showTime(){
        Calendar newTime = Calendar.getInstance();
        // Calendar numbers Sunday 1 and Saturday 7, so today - 1 gives 1 for Monday through 6 for
        // Saturday and 0 for Sunday, which is sent to column 7.
        int today = newTime.get(Calendar.DAY_OF_WEEK);
        if(today - 1 == 0){
            getHeadDayText(7).setTextColor(Color.WHITE);
            getHeadDayBottom(7).setTextColor(Color.WHITE);
            getHeadDayRel(7).setBackgroundDrawable(getResources().getDrawable(R.drawable.time_table_color_orange));
        }else{
            getHeadDayText(today-1).setTextColor(Color.WHITE);
            getHeadDayBottom(today-1).setTextColor(Color.WHITE);
            getHeadDayRel(today-1).setBackgroundDrawable(getResources().getDrawable(R.drawable.time_table_color_orange));

        }
        // Rewinds to this week's Monday: a Wednesday (4) steps back 2 days, a Sunday (1) steps
        // back 6, and a Monday (2) stays as is.
        if(newTime.get(Calendar.DAY_OF_WEEK) > 2){
            int offset = newTime.get(Calendar.DAY_OF_WEEK) - 2;
            newTime.add(Calendar.DAY_OF_MONTH,-offset);
        }else if(newTime.get(Calendar.DAY_OF_WEEK) == 1){
            newTime.add(Calendar.DAY_OF_MONTH,-6);
        }
        // The month label comes from the Monday, so a week spanning two months is labelled with
        // the earlier month.
        month.setText(monthItems[newTime.get(Calendar.MONTH)]);
        for(int i = 1;i < 8;i++){
            // A day that is the 1st of a month shows that month's name instead of the number,
            // unless it is Monday, whose month is already in the month label; for example, if
            // Thursday is the 1st, column 4 shows the new month's name.
            if(newTime.get(Calendar.DAY_OF_MONTH) != 1){
                getHeadDayText(i).setText(String.valueOf(newTime.get(Calendar.DAY_OF_MONTH)));
                newTime.add(Calendar.DAY_OF_MONTH,1);
            }else{
                if(newTime.get(Calendar.DAY_OF_WEEK) != 2){
                    getHeadDayText(i).setText(monthItems[newTime.get(Calendar.MONTH)]);
                    newTime.add(Calendar.DAY_OF_MONTH,1);
                }else{
                    getHeadDayText(i).setText(String.valueOf(newTime.get(Calendar.DAY_OF_MONTH)));
                    newTime.add(Calendar.DAY_OF_MONTH,1);
                }
            }
        }

    }

    /**
     * Maps column 1 (Monday) to 7 (Sunday) to the header's date view, and any other number to
     * null; the two methods below do the same for the weekday label and the cell background.
     */
    private TextView getHeadDayText(int day){
        return  day == 1? monday:day==2? tuesday :day==3? wednesday :day==4? thursday :day==5? friday:day==6? saturday :day==7? sunday :null;
    }
    private TextView getHeadDayBottom(int day){
        return  day == 1? mondayBottom:day==2? tuesdayBottom :day==3? wednesdayBottom :day==4? thursdayBottom :day==5? fridayBottom:day==6? saturdayBottom :day==7? sundayBottom :null;
    }
    private RelativeLayout getHeadDayRel(int day){
        return  day == 1? mondayRel:day==2? tuesdayRel :day==3? wednesdayRel :day==4? thursdayRel :day==5? fridayRel:day==6? saturdayRel :day==7? sundayRel :null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
    /**
     * Requests the user's course list; the reply goes to userTimeTableListener, which caches and
     * draws it.
     */
    public void getData(boolean isInDoInBackground){
        Log.e("com.bravinix.time.table.get.Data.from.network","--------------getData");
        // The dialog is shown only when called on the UI thread; the loading task passes true
        // because it calls from its background thread.
        if(!isInDoInBackground){
            busyDialog.show();
        }

        // Volley delivers both callbacks on the main thread, so they may touch views even when the
        // request was made from the background task.
        TimeTableNetRequest.getUserTimeTable(SlidingActivity.userNumber, new userTimeTableListener(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("com.bravinix.timetable.error", "------------error.TimeTableFragment");
                busyDialog.dismiss();
                // The fragment may be detached when the error arrives, and the toast needs a live
                // Activity.
                if(getActivity() != null) {
                    Toast.makeText(getActivity(), "网络不稳定,获取课程失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Requests the current week number; userTimeTableTimeListener caches and applies it. No busy
     * dialog is shown for this request.
     */
    private void getTime(){
        Log.e("com.bravinix.time.table.get.Time.from.network", "--------------getTime");

        TimeTableNetRequest.getCurrentWeek("1", "1",new userTimeTableTimeListener(),new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), "网络不稳定,获取当前周数失败", Toast.LENGTH_SHORT).show();
            }
        });


    }


    /**
     * Loads the course list cached by userTimeTableListener, returning true and setting the
     * getDataFromLocal field when an entry exists.
     */
    private  boolean getDataFromLocal(){
        boolean hasThisStatus = false;
        // The default "NULL" marks a missing entry, in which case userKeBiaoParser is left as it
        // was.
        String Json = sharedPreferences.getString(SlidingActivity.TIMETABLEINFO + "-" + SlidingActivity.userNumber, "NULL");
        Log.e("com.bravinix.time.table.getJson", Json);
        if(Json != "NULL"){
            userKeBiaoParser = (Userkebiaoparser) ImuJson.fromJson(Json, Userkebiaoparser.class);
            Log.e("com.bravinix.time.table.load.from.local", "loaddada:");
            for(int i = 0; i < userKeBiaoParser.kebiao.size();i++){
                Log.e("com.bravinix.time.table.class" + i, userKeBiaoParser.kebiao.get(i).toString());
            }
            // Read by initData.onPostExecute to decide whether to draw from the cache.
            getDataFromLocal = true;
            hasThisStatus = true;
        } 
        return hasThisStatus;
    }
    
    /**
     * Reads the week JSON that userTimeTableTimeListener stores under the course key plus a -time
     * suffix, and applies it through resolveTimeJson when present.
     */
    private boolean getTimeFromLocal(){
        boolean hasThisStatus = false;
        
        String timeJson = sharedPreferences.getString(SlidingActivity.TIMETABLEINFO + "-" + SlidingActivity.userNumber + "-time", "NULL");
        Log.e("com.bravinix.time.table.getTimeJson", timeJson);
        if(timeJson != "NULL"){
            getTimeFromLocal = true;
            resolveTimeJson(timeJson);
            hasThisStatus = true;
        }
        return hasThisStatus;
    }
    /**
     * Sets both the real and the displayed week to the parsed value and shows it in the pager's
     * title, so the next draw shows the current week.
     */
    private void resolveTimeJson(String Json) {

        TimeParser timeParser = (TimeParser) ImuJson.fromJson(Json,TimeParser.class);
        currentWeek = timeParser.week;
        showWeek = currentWeek;
        viewPageFragment.setTitle(currentWeek,true);
        Log.e("com.bravinix.time.table.currentWeek", String.valueOf(currentWeek));
    }

    /**
     * Redraws every day column for the given week: blanks all rows, marks each matching course in
     * its day's row holders, then refreshes the adapters.
     */
    private void showData(int showWeek){
        // Blanking first keeps cells from the previously drawn week from lingering where this week
        // has no course.
        clearTimeTable();
        Log.e("com.scmu.time.table.show.data", "------------showdata");
        try {
            if (userKeBiaoParser != null) {
                if(userKeBiaoParser.kebiao.size() > 0) {
                    for (int i = 0; i < userKeBiaoParser.kebiao.size(); i ++) {
                        Classmetadataparser classMetaData = userKeBiaoParser.kebiao.get(i);
                        // qsz and jsz bound the weeks inclusively: a course running weeks 3 to 10
                        // is drawn for showWeek 3 and 10 but not for 11.
                        if (classMetaData.qsz <= showWeek && showWeek <= classMetaData.jsz) {
                            // dsz filters by parity: empty means every week, 双 even weeks only, 单
                            // odd weeks only; for example, showWeek 4 with dsz 单 is skipped.
                            if ((showWeek % 2 == 0) && (classMetaData.dsz.equals("") || classMetaData.dsz.equals("双")) || (showWeek % 2 == 1) && (classMetaData.dsz.equals("") || classMetaData.dsz.equals("单"))){
                                // Holders are appended to a day's list only when ClassAdapter
                                // inflates a new row view. Until the rows have been laid out, this
                                // get() can throw IndexOutOfBoundsException (the catch below ends the
                                // pass), so the data and week replies post their draw (draw) to run
                                // after layout.
                                ViewHolder viewHolder = getDayHolders(classMetaData.xqj).get(getViewHolderId(classMetaData.djj));
                                Log.e("com.bravinix.time.table.show.data.skcd", String.valueOf(classMetaData.skcd));
                                // skcd is the course's length in periods and djj its first period;
                                // a two-period course fills the whole row containing djj.
                                if (classMetaData.skcd == 2) {
                                    setFullViewHolder(viewHolder,classMetaData);
                                    Log.e("com.bravinix.time.table.add.data", "full");
                                } else if (classMetaData.skcd == 1) {
                                    // A one-period course takes the top half of its row when it
                                    // starts on an odd period and the bottom half on an even one:
                                    // period 3 is the top of row 1 and period 4 its bottom.
                                    if (classMetaData.djj % 2 == 1){
                                        setTopViewHolder(viewHolder,classMetaData);
                                    } else {
                                        setBottomViewHodler(viewHolder,classMetaData);
                                    }
                                } else if (classMetaData.skcd > 2) {
                                    // Longer courses are laid out segment by segment, advancing
                                    // djj and reducing skcd: whole rows while two or more periods
                                    // remain, and a top half for a final single period.
                                    List<ViewHolder> dayHolder = getDayHolders(classMetaData.xqj);
                                    int skcd = classMetaData.skcd;
                                    int djj = classMetaData.djj;
                                    // This call advances colorNum to the course's generated
                                    // colour, which pickedColorNum then keeps.
                                    Drawable colorDrawable = getDrawableColor();
                                    // Each segment draws the colour picked here for the whole course.
                                    int pickedColorNum = colorNum;
                                    // Example: start period 1 with length 5 fills rows 0 and 1
                                    // whole (periods 1 to 4) and the top of row 2 (period 5).
                                    if (djj % 2 == 1) {
                                        while (skcd > 0) {
                                            // After this rewind by one, the next getDrawableColor
                                            // call steps back onto pickedColorNum, a number
                                            // already checked against the courses' own colours; a
                                            // picked value of 1 rewinds to 0, which also steps to
                                            // 1.
                                            colorNum = pickedColorNum - 1;
                                            ViewHolder currentViewHolder = dayHolder.get(getViewHolderId(djj));

                                            if (skcd >= 2) {
                                                setFullViewHolder(currentViewHolder,classMetaData);
                                                skcd -= 2;
                                                djj += 2;
                                            } else {
                                                setTopViewHolder(currentViewHolder,classMetaData);
                                                skcd -= 1;
                                                djj += 1;
                                            }
                                        }
                                    } else if (djj % 2 == 0) {
                                        // Starting on an even period, the first segment is the
                                        // bottom half of that row, after which djj is odd and the
                                        // loop works as above; for example, period 2 with length 3
                                        // takes the bottom of row 0 and all of row 1.
                                        ViewHolder currentViewHolder = dayHolder.get(getViewHolderId(djj));
                                        colorNum = pickedColorNum - 1;
                                        setBottomViewHodler(currentViewHolder,classMetaData);
                                        skcd -= 1;
                                        djj += 1;
                                        while (skcd > 0) {
                                            colorNum = pickedColorNum - 1;
                                            ViewHolder currentViewHolder1 = dayHolder.get(getViewHolderId(djj));
                                            if (skcd >= 2) {
                                                setFullViewHolder(currentViewHolder1,classMetaData);
                                                skcd -= 2;
                                                djj += 2;
                                            } else {
                                                setTopViewHolder(currentViewHolder1,classMetaData);
                                                skcd -= 1;
                                                djj += 1;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
            // The holder views were changed directly, so this makes each ListView redraw its rows
            // with the new text, colours and visibility.
            notifyAllAdapter();

        }catch (IndexOutOfBoundsException e){

            e.printStackTrace();
        }



    }
    /**
     * Shows one cell spanning the row and records the course's ids for taps. A null, empty or "0"
     * colour gets a generated colour; any other value must parse as an integer and selects
     * backgroundDrawables[value - 1].
     */
    private void setFullViewHolder(ViewHolder viewHolder,Classmetadataparser classMetaData) {
        viewHolder.bottom.setVisibility(View.GONE);
        viewHolder.top.setVisibility(View.GONE);
        viewHolder.full.setVisibility(View.VISIBLE);
        viewHolder.type = Type.Full;
        viewHolder.fullUserClassId = classMetaData.kcbid;
        viewHolder.fullClassId = String.valueOf(classMetaData.kid);
        if(classMetaData.color == null || classMetaData.color.equals("") || classMetaData.color.equals("0")){
            viewHolder.full.setBackgroundDrawable(getDrawableColor());
        }else{
            viewHolder.full.setBackgroundDrawable(getSpecificDrawableColor(Integer.valueOf(classMetaData.color)));
        }
        viewHolder.full.setText(classMetaData.kcmc + "  " + classMetaData.ks);
    }

    /**
     * Fills the top half; if the bottom half already holds a course the row becomes Both,
     * otherwise Top. Both halves are made visible and the full cell hidden.
     */
    private void setTopViewHolder(ViewHolder viewHolder,Classmetadataparser classMetaData) {
        viewHolder.top.setText(classMetaData.kcmc);
        if (viewHolder.type == Type.Bottom) {
            viewHolder.type = Type.Both;
            Log.e("com.bravinix.time.table.add.data", "Both");

        } else {
            viewHolder.type = Type.Top;
            Log.e("com.bravinix.time.table.add.data", "top");
        }
        viewHolder.topUserClassId = classMetaData.kcbid;
        viewHolder.topClassId = String.valueOf(classMetaData.kid);
        if(classMetaData.color == null || classMetaData.color.equals("") || classMetaData.color.equals("0")){
            viewHolder.top.setBackgroundDrawable(getDrawableColor());
        }else{
            viewHolder.top.setBackgroundDrawable(getSpecificDrawableColor(Integer.valueOf(classMetaData.color)));
        }
        viewHolder.top.setVisibility(View.VISIBLE);
        viewHolder.full.setVisibility(View.GONE);
        viewHolder.bottom.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of setTopViewHolder for the bottom half: a row already Top becomes Both, otherwise
     * Bottom.
     */
    private void setBottomViewHodler(ViewHolder viewHolder,Classmetadataparser classMetaData) {
        viewHolder.bottom.setText(classMetaData.kcmc);
        if (viewHolder.type == Type.Top) {
            viewHolder.type = Type.Both;
            Log.e("com.bravinix.time.table.add.data","Both");
        } else {
            viewHolder.type = Type.Bottom;
            Log.e("com.bravinix.time.table.add.data", "bottom");
        }
        viewHolder.bottomuserClassId = classMetaData.kcbid;
        viewHolder.bottomClassId = String.valueOf(classMetaData.kid);

        if(classMetaData.color == null || classMetaData.color.equals("") || classMetaData.color.equals("0")){
            viewHolder.bottom.setBackgroundDrawable(getDrawableColor());
        }else{
            viewHolder.bottom.setBackgroundDrawable(getSpecificDrawableColor(Integer.valueOf(classMetaData.color)));
        }


        viewHolder.top.setVisibility(View.VISIBLE);
        viewHolder.full.setVisibility(View.GONE);
        viewHolder.bottom.setVisibility(View.VISIBLE);
    }
    /**
     * Maps day 1 (Monday) to 7 (Sunday) to that day's holder list; any other value returns null.
     */
    private List<ViewHolder> getDayHolders(int day){
        List<ViewHolder> viewHolderList = null;
        switch (day){
            case 1:
                viewHolderList = viewHolderListMonday;
                break;
            case 2:
                viewHolderList = viewHolderListTuesday;
                break;
            case 3:
                viewHolderList = viewHolderListWednesday;
                break;
            case 4:
                viewHolderList = viewHolderListThursday;
                break;
            case 5:
                viewHolderList = viewHolderListFriday;
                break;
            case 6:
                viewHolderList = viewHolderListSaturday;
                break;
            case 7:
                viewHolderList = viewHolderListSunday;
                break;
            default:
                viewHolderList = null;
                break;
        }
        return viewHolderList;
    }

    /**
     * Converts a period number (1 to 12) to the index of its two-period row; odd periods use
     * integer division, even ones divide then subtract one, so 1 and 2 give 0, 7 and 8 give 3, and
     * 11 and 12 give 5.
     */
    private int getViewHolderId(int classTime){
        if(classTime % 2 == 0) classTime =classTime/2 - 1;
        else {
            classTime = classTime/2;
        }
        return classTime;
    }

    private void notifyAllAdapter(){
        mondayAdapter.notifyDataSetChanged();
        tuesdayAdapter.notifyDataSetChanged();
        wednesdayAdapter.notifyDataSetChanged();
        thursdayAdapter.notifyDataSetChanged();
        fridayAdapter.notifyDataSetChanged();
        saturdayAdapter.notifyDataSetChanged();
        sundayAdapter.notifyDataSetChanged();
    }
    /**
     * Attaches a click listener to every row of days 1 to 5 (Monday to Friday); the row at index j
     * is given its first period j*2+1, so index 2 gets period 5.
     */
    private void settimeTableListener(){
        List<ViewHolder> viewHolders = new ArrayList<>();
        for (int i = 1; i < 6; i++) {
            List<ViewHolder> viewHolderList = getDayHolders(i);
            for (int j = 0; j < viewHolderList.size(); j++) {
                setViewHolderListener(viewHolderList.get(j), i,j*2+1);
            }
        }
    }
    /**
     * One listener serves all three views of a row, and onClick tells them apart by the view
     * passed in. It keeps the holder and reads its type and ids at tap time, so later redraws,
     * including changeWeek, need no new listeners.
     */
    private void setViewHolderListener(ViewHolder viewHolder,int xqj,int djj){
        ViewHolderListener viewHolderListener = new ViewHolderListener(viewHolder, xqj,djj);
        viewHolder.top.setOnClickListener(viewHolderListener);
        viewHolder.bottom.setOnClickListener(viewHolderListener);
        viewHolder.full.setOnClickListener(viewHolderListener);
    }
    
    /**
     * Returns the previously highlighted half to a white background; the null checks cover the
     * initial placeholder holder, whose views are null.
     */
    private void clearLastAddBtn(){
        if(lastViewHolder != null){
            if (lastTimeTableMoreType.equals(Type.Top)) {
                if (lastViewHolder.top != null) {
                    lastViewHolder.top.setBackgroundColor(Color.WHITE);
                }
            } else if (lastTimeTableMoreType.equals(Type.Bottom)) {
                if(lastViewHolder.bottom != null){
                    lastViewHolder.bottom.setBackgroundColor(Color.WHITE);
                }
            }
        }
    }
    
    
    /**
     * 获得一个背景颜色的Drawable,防止重复的背景Drawable
     */
    private Drawable getDrawableColor(){
        boolean isAgain = false;
        // Advances colorNum, wrapping from 24 to 1, until it matches no course's explicit color
        // number or every number has been tried, so generated
        // colors avoid ones already chosen. colorNum keeps its value between calls, so the
        // generated colors keep rotating across redraws. This needs userKeBiaoParser to be
        // non-null, and each non-empty color must parse as an integer.
        int tries = 0;
        while (!isAgain && tries++ < 24) {
            colorNum = colorNum % 24 + 1;
            isAgain = true;

            for (int i = 0; i < userKeBiaoParser.kebiao.size(); i++) {
                Classmetadataparser classMetaDataParser = userKeBiaoParser.kebiao.get(i);
                if (classMetaDataParser.color != null && !classMetaDataParser.color.equals("")) {
                    if (colorNum == Integer.valueOf(classMetaDataParser.color)) {
                        isAgain = false;
                    }
                }
            }
        }

        // Once the loop has run, colorNum lies in 1 to 24, even when all 24 numbers were taken and
        // the loop stopped at its try limit.
        Drawable returnColor = null;
        try{
            if(colorNum > 24) colorNum = 1;

            // colorNum 1 to 24 maps to indexes 0 to 23.
            returnColor = backgroundDrawables[colorNum - 1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnColor;
    }

    /**
     * Returns the drawable for an explicit colour number 1 to 24; outside that range the array
     * access throws, the exception is caught, and null is returned, leaving the view with no
     * background.
     */
    private Drawable getSpecificDrawableColor(int i) {
        Drawable returnColor = null;

        try{
            returnColor = backgroundDrawables[i - 1];
        }catch (Exception e){
            e.printStackTrace();
        }
        return returnColor;
    }


    /**
     * ClassViewHolder for saving class view data
     */
    static class ViewHolder {
        /**
         * type tells which views hold a course, and each of the three parts keeps its course's kid
         * (ClassId) and kcbid (UserClassId) for opening it on tap.
         */
        Type type;
        TextView top;
        TextView bottom;
        TextView full;
        String topClassId;
        String bottomClassId;
        String fullClassId;
        String topUserClassId;
        String bottomuserClassId;
        String fullUserClassId;
    }


    /**
     * Adapter is used for load class data
     */
    private class ClassAdapter extends BaseAdapter {
        /**
         * The same list object the fragment uses for this day, so holders appended here are the
         * ones showData fills.
         */
        public List<ViewHolder> viewHolders;
        public int day;

        public ClassAdapter(int day,List<ViewHolder> viewHolders) {
            this.viewHolders = viewHolders;
            this.day = day;
        }

        @Override
        public int getCount() {
            // Six rows, one per two-period slot, however many holders the list holds.
            return 6;
        }

        @Override
        public Object getItem(int i) {
            return viewHolders.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position,View convertView, ViewGroup viewGroup) {

            if(convertView == null){
                // A holder is created only for a newly inflated row and appended to the day list,
                // so list order follows inflation order, which showData treats as row order.
                convertView = View.inflate(getActivity(), R.layout.time_table_class_content_item, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.top = (TextView) convertView.findViewById(R.id.time_table_class_content_item_top);
                viewHolder.bottom = (TextView) convertView.findViewById(R.id.time_table_class_content_item_bottom);
                viewHolder.full = (TextView) convertView.findViewById(R.id.time_table_class_content_item_full);
                viewHolder.type = Type.None;
                convertView.setTag(viewHolder);
                viewHolders.add(viewHolder);
            }else{
                // A reused view already has its holder in the list, so nothing is added.
                ViewHolder tag = (ViewHolder) convertView.getTag();
            }


            return convertView;
        }
    }

    /**
     * 点击监听，记录当前点击view的type
     */
    private class ViewHolderListener implements View.OnClickListener {
        /**
         * Day (1 to 7) and first period of the row, used to place a new course when an empty half
         * is tapped twice.
         */
        private int xqj;
        private ViewHolder viewHolder;
        private int djj;

        public ViewHolderListener(ViewHolder viewHolder,int xqj,int djj) {

            this.viewHolder = viewHolder;
            this.xqj = xqj;
            this.djj = djj;
        }

        @Override
        public void onClick(View view) {
            // Filled halves open the course screen by calling switchContent with 3 and that half's
            // stored ids; empty halves use a two-tap highlight and then call switchContent with 2
            // and a new course description.
            if(viewHolder.type.equals(Type.Full)){
                viewPageFragment.switchContent(3, viewHolder.fullUserClassId,viewHolder.fullClassId,null);
            }else if ((viewHolder.type.equals(Type.Top) || viewHolder.type.equals(Type.Both)) && view.equals(viewHolder.top)) {
                viewPageFragment.switchContent(3,viewHolder.topUserClassId,viewHolder.topClassId,null);
            }else if((viewHolder.type.equals(Type.Bottom) || viewHolder.type.equals(Type.Both)) && view.equals(viewHolder.bottom)){
                viewPageFragment.switchContent(3, viewHolder.bottomuserClassId,viewHolder.bottomClassId,null);
            }else if((viewHolder.type.equals(Type.Top) || viewHolder.type.equals(Type.None)) && view.equals(viewHolder.bottom)){
                // An empty bottom half (a Top or None row tapped on its bottom view): the first
                // such tap highlights it.
                if(!timeTableMore){
                    viewHolder.bottom.setBackgroundResource(R.drawable.time_table_add_more_class_list_add);
                    lastViewHolder = viewHolder;
                    lastTimeTableMoreType = Type.Bottom;

                    timeTableMore = true;
                }else{

                    // A second tap on the same highlighted bottom half asks for a one-period
                    // course at the row's even period, such as period 2 for the row starting at
                    // period 1.
                    if(lastViewHolder.equals(viewHolder) && lastTimeTableMoreType == Type.Bottom){
                        Classmetadataparser classmetadataparser = new Classmetadataparser();
                        classmetadataparser.zs = "";
                        classmetadataparser.xqj = xqj;
                        classmetadataparser.djj = djj + 1;
                        classmetadataparser.skcd = 1;
                        viewPageFragment.switchContent(2, "","", classmetadataparser);
                    }else{
                        // A tap on a different empty half moves the highlight there.
                        clearLastAddBtn();
                        lastViewHolder = viewHolder;
                        lastTimeTableMoreType = Type.Bottom;
                        viewHolder.bottom.setBackgroundResource(R.drawable.time_table_add_more_class_list_add);
                    }
                }
            } else if((viewHolder.type.equals(Type.Bottom) || viewHolder.type.equals(Type.None)) && view.equals(viewHolder.top)) {

                if (!timeTableMore) {
                    viewHolder.top.setBackgroundResource(R.drawable.time_table_add_more_class_list_add);
                    lastViewHolder = viewHolder;
                    lastTimeTableMoreType = Type.Top;

                    timeTableMore = true;
                } else {
                    // For an empty top half the new course starts at the row's odd period and is
                    // offered as two periods long, covering the whole row.
                    if(lastViewHolder.equals(viewHolder) && lastTimeTableMoreType == Type.Top){
                        Classmetadataparser classmetadataparser = new Classmetadataparser();
                        classmetadataparser.zs = "";
                        classmetadataparser.xqj = xqj;
                        classmetadataparser.djj = djj;
                        classmetadataparser.skcd = 2;
                        viewPageFragment.switchContent(2, "","", classmetadataparser);
                    }else{
                        clearLastAddBtn();
                        lastViewHolder = viewHolder;
                        lastTimeTableMoreType = Type.Top;
                        viewHolder.top.setBackgroundResource(R.drawable.time_table_add_more_class_list_add);
                    }
                }
            }
        }
    }



    /** Draws the current week and sets the cells' listeners; posted, so that the rows exist. */
    private final Runnable draw = new Runnable() {
        @Override
        public void run() {
            showData(showWeek);
            settimeTableListener();
        }
    };

    /**
     * 加载课程数据的异步任务
     */
    private class initData extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            // getTime only queues a request; its reply arrives later and applies the week by
            // itself.
            getTime();
            // SharedPreferences is read here, off the main thread.
            boolean success = getDataFromLocal();
            if(!success){
                // No cached courses: fetch them from the network, passing true so no dialog is
                // shown from this background thread.
                getData(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread; draws only when the cache was loaded, because the network
            // path draws from its reply instead.
            if(getDataFromLocal){
                scrollView.post(draw);
            }
            super.onPostExecute(aVoid);
        }
    }

    /**
     * 改变当前周数，刷新界面
     */
    private class ChangeWeek extends AsyncTask<Void,Void,Void>{

        @Override
        protected Void doInBackground(Void... voids) {

            // Does no background work; the task only hands the redraw to onPostExecute on the main
            // thread.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Draws showWeek directly, without posting, so the day rows must already exist from an
            // earlier draw; the header dates are updated afterwards.
            showData(showWeek);
            changeWeekToShowTime(showWeek);
            super.onPostExecute(aVoid);
        }
    }

    private class userTimeTableListener implements com.android.volley.Response.Listener<Userkebiaoparser> {
        @Override
        public void onResponse(Userkebiaoparser userkebiaoparser) {
            // Dismissed on any reply; a reply that did not succeed leaves the drawn timetable as
            // it was.
            busyDialog.dismiss();
            if(userkebiaoparser.isSucceed()){
                userKeBiaoParser = userkebiaoparser;
                String Json = ImuJson.toJson(userkebiaoparser);
                Log.e("com.bravinix.time.table.to.json", Json);
                try {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    // Cached under the key getDataFromLocal reads, so later launches draw from it
                    // without a course request.
                    edit.putString(SlidingActivity.TIMETABLEINFO + "-" + SlidingActivity.userNumber,Json);
                    boolean isSaved = edit.commit();
                    if(isSaved)
                        Log.e("com.bravinix.time.table.to.json.sharedpreferences",SlidingActivity.TIMETABLEINFO + "-" + SlidingActivity.userNumber);
                } catch (Throwable t) {
                    t.printStackTrace();
                    Log.e("com.bravinix.time.table.fragment.nullpointerexception", t.toString());
                }
                scrollView.post(draw);
                if(getActivity() != null) {
                    Intent intent = new Intent();
                    // Announces the change with a custom broadcast action, sent only while
                    // attached because it needs an Activity.
                    intent.setAction("com.bravinix.time.table.widget.update");
                    getActivity().sendBroadcast(intent);
                }
            }
        }
    }

    private class userTimeTableTimeListener implements com.android.volley.Response.Listener<TimeParser> {
        @Override
        public void onResponse(TimeParser timeParser) {
            // Only a reply that succeeded is stored and applied.
            if(timeParser.isSucceed()){
                String Json = ImuJson.toJson(timeParser);
                Log.e("com.bravinix.time.table.to.timeJson", Json);
                try {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    // Stored under the course key plus -time, the key getTimeFromLocal reads.
                    edit.putString(SlidingActivity.TIMETABLEINFO + "-" + SlidingActivity.userNumber + "-time",Json);
                    edit.commit();
                    Intent intent = new Intent();
                    intent.setAction("com.bravinix.time.table.widget.update");
                    getActivity().sendBroadcast(intent);
                } catch (Throwable t) {
                    t.printStackTrace();
                    Log.e("com.bravinix.time.table.fragment.nullpointer", t.toString());
                }
                Log.e("com.bravinix.time.table.time", timeParser.toString());
                // Applies the reply through the same path as the cached value, keeping
                // currentWeek, showWeek and the title in step, and draws that week.
                resolveTimeJson(Json);
                scrollView.post(draw);
            }
        }
    }
    
    /**
     * Fills the header like showTime, but moved by whole weeks from the current one: showWeek 5
     * with currentWeek 3 adds 14 days to this Monday. Today's column highlight is left unchanged.
     */
    private void changeWeekToShowTime(int showWeek) {
        Calendar newTime = Calendar.getInstance();
        if(newTime.get(Calendar.DAY_OF_WEEK) > 2){
            int offset = newTime.get(Calendar.DAY_OF_WEEK) - 2;
            newTime.add(Calendar.DAY_OF_MONTH,-offset);
        }else if(newTime.get(Calendar.DAY_OF_WEEK) == 1){
            newTime.add(Calendar.DAY_OF_MONTH,-6);
        }
        int offset = showWeek - currentWeek;
        newTime.add(Calendar.DAY_OF_MONTH,offset*7);
        month.setText(monthItems[newTime.get(Calendar.MONTH)]);
        for(int i = 1;i < 8;i++){
            if(newTime.get(Calendar.DAY_OF_MONTH) != 1){
                getHeadDayText(i).setText(String.valueOf(newTime.get(Calendar.DAY_OF_MONTH)));
                newTime.add(Calendar.DAY_OF_MONTH,1);
            }else{
                if(newTime.get(Calendar.DAY_OF_WEEK) != 2){
                    getHeadDayText(i).setText(monthItems[newTime.get(Calendar.MONTH)]);
                    newTime.add(Calendar.DAY_OF_MONTH,1);
                }else{
                    getHeadDayText(i).setText(String.valueOf(newTime.get(Calendar.DAY_OF_MONTH)));
                    newTime.add(Calendar.DAY_OF_MONTH,1);
                }
            }
        }
    }
    /**
     * Redraws courses and header for showWeek, which the caller sets first.
     */
    public void changeWeek(){
        new ChangeWeek().execute();
    }

    /**
     * Blanks the rows of all seven days.
     */
    private void clearTimeTable(){
        for(int i = 1;i < 8;i++){
            clearViewHolderData(getDayHolders(i));
        }
    }

    private void clearViewHolderData(List<ViewHolder> viewHolders){
        for (int i = 0; i < viewHolders.size(); i++) {
            ViewHolder viewHolder = viewHolders.get(i);
            {
                // Restores the empty state: both halves visible and white and the full cell
                // hidden, so taps reach the halves again.
                viewHolder.type = Type.None;
                viewHolder.top.setText("");
                viewHolder.top.setBackgroundColor(Color.WHITE);
                viewHolder.top.setVisibility(View.VISIBLE);
                viewHolder.bottom.setText("");
                viewHolder.bottom.setBackgroundColor(Color.WHITE);
                viewHolder.bottom.setVisibility(View.VISIBLE);
                viewHolder.full.setText("");
                viewHolder.full.setBackgroundColor(Color.WHITE);
                viewHolder.full.setVisibility(View.GONE);
            }
        }
        // Called once per day list, so clearTimeTable refreshes the adapters seven times.
        notifyAllAdapter();
    }
    /**
     * Labels twelve rows 1 to 12; getViewHolderId pairs the same period numbers into the six rows
     * of each day column.
     */
    public class RowIndicatorAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return 12;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parentView) {
            TextView indicatorItem;
            if(convertView == null){
                convertView = View.inflate(getActivity(), R.layout.time_table_fragment_row_indicator_item, null);
                indicatorItem = (TextView) convertView.findViewById(R.id.time_table_fragment_row_indicator_item);
                convertView.setTag(indicatorItem);
            }else{
                indicatorItem = (TextView) convertView.getTag();
            }

            // position is zero-based, so the first label reads 1.
            indicatorItem.setText("" + (position + 1));

            return convertView;
        }
    }
    
    
    
}
