/*
 * Draws a five-day class timetable into an Android home-screen widget from data saved on the
 * device. The system update callback and a custom broadcast both lead to update(). It reads the
 * user number, opens that user's preferences file, loads the stored week and course list into
 * fields, and builds the key-to-id map. It then paints the date header and the course cells and
 * pushes one RemoteViews to every instance. The drawing methods share state through fields: week
 * filters courses, classView maps text keys to ids, and colorNum remembers the last color handed
 * out.
 */
package com.bravinix.app.timeTable;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bravinix.app.activity.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.timeTable.net.TimeTableNetRequest;
import com.bravinix.app.timeTable.parser.Classmetadataparser;
import com.bravinix.app.timeTable.parser.TimeParser;
import com.bravinix.app.timeTable.parser.Userkebiaoparser;
import com.bravinix.app.utils.ImuJson;
import com.bravinix.app.utils.PreferencesHelper;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Receiver for widget broadcasts. update() fills most fields again on each redraw; week keeps its
 * previous value when nothing is stored, and colorNum carries on from its last value within the
 * same instance.
 */
public class TimetableWidgetProvider extends AppWidgetProvider {

    /**
     * Teaching week, used both for the header label and to filter courses. It stays at 1 unless a
     * stored time record or the network listener replaces it.
     */
    private int week = 1;
    /**
     * Indexed directly by Calendar.MONTH, which runs from 0 for January to 11 for December, so the
     * twelve entries must stay in calendar order.
     */
    private String [] monthItems = {"一月", "二月", "三月", "四月", "五月","六月", "七月", "八月", "九月", "十月","十一月", "十二月"};
    /**
     * Parsed course list for the current user. It is null until getDataFromLocal or the network
     * listener fills it, which is why showData checks it before reading kebiao.
     */
    private Userkebiaoparser userKeBiaoParser;
    /**
     * Last color number returned by getDrawableColor. It starts at 0, so the first pick tries 1;
     * afterwards it cycles within 1 to 24, matching the color1 to color24 keys.
     */
    private int colorNum = 0;
    /**
     * Lookup from string keys such as monday3Top or color7 to layout view ids and drawable ids,
     * filled by initView. Every drawing method builds its keys by string concatenation, so a key
     * that is missing here comes back as null and is then unboxed to an int view id.
     */
    private HashMap<String, Integer> classView;
    /**
     * Read from the user_info preferences. It names the per-user preferences file and forms part
     * of both stored keys.
     */
    private String userNumber;
    /**
     * Per-user preferences opened in update(); both local readers assume it is already set.
     */
    private SharedPreferences sharedPreferences;
    public TimetableWidgetProvider() {
        super();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The ids passed in are not used. update() repaints through a ComponentName, which covers
        // every placed instance of this widget at once.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d("com.bravinix.time.table.widget.onUpdate", "onUpdate");
        update(context, appWidgetManager);
    }

    //小部件更新
    private void update(Context context, AppWidgetManager appWidgetManager) {
        // 获得RemoteViews
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.timetable_widget);

        // Builds the tap target: the PendingIntent below opens SlidingActivity when the view with
        // id timetable_widget_top_view is tapped.
        Intent intent = new Intent(context, SlidingActivity.class); //启动这个Activity
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.timetable_widget_top_view, pendingIntent);

        //主数据的更新
        userNumber = new PreferencesHelper(context, "user_info").getString("usernumber", "");
        Log.d("com.bravinix.timetable.widget.onEnabled.userNumber", userNumber);
        // The file name and the keys read inside use the userNumber read from "user_info", as the
        // timetable stored them. This must be set before the two local reads below.
        sharedPreferences = context.getSharedPreferences(SlidingActivity.TIMETABLEINFO + "-" + userNumber, Context.MODE_PRIVATE);

        //获取当前周数
        getTimeFromLocal(); //先从本地文件上获取时间

        //获取数据
        getDataFromLocal(context);
        // The id map must exist before showTime and showData, which look up every view through it;
        // calling them earlier would dereference a null map. The two local reads above only need
        // sharedPreferences, so they can run before it.
        initView(context);

        //显示时间
        showTime(context, remoteViews);
        //显示数据
        try {
            // Any failure while painting courses, such as an id key absent from classView, is only
            // logged here. The widget is still pushed afterwards with whatever was drawn up to
            // that point.
            showData(remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 更新AppWidget
        ComponentName componentName = new ComponentName(context, TimetableWidgetProvider.class);
        // Pushes the same RemoteViews to every instance of this provider.
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    //接收广播，收到更新广播时刷新小部件
    @Override
    public void onReceive(Context context, Intent intent) {
        // The base call still dispatches the standard widget actions, so onUpdate runs for system
        // updates; the custom action below is handled in addition to them.
        super.onReceive(context, intent);
        // Any broadcast with this action string that reaches the provider triggers a full redraw
        // from stored data, without any network request.
        if ("com.bravinix.time.table.widget.update".equals(intent.getAction())) {
            Log.d("com.bravinix.time.table.widget.update", "update");
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            update(context, appWidgetManager);
        }
    }

    //------------------------------同步方法区----------------------------------------------------------------
    private boolean getTimeFromLocal() {
        // Set to true only when a stored record was found and parsed; update() does not read the
        // result.
        Boolean occurredProblem = false;

        //从本地读取
        String timeJson = sharedPreferences.getString(SlidingActivity.TIMETABLEINFO + "-" + userNumber + "-time", "NULL");
        Log.d("com.bravinix.time.table.widget.getTimeJson", timeJson);
        // The default "NULL" marks a missing entry. Only when an entry exists is week replaced;
        // otherwise the previous value stays, which is 1 on a new instance.
        if(timeJson != "NULL") { //若本地文件存在数据
            // The stored text is parsed into TimeParser through the ImuJson helper, and only its
            // week field is used here.
            TimeParser timeParser = (TimeParser) ImuJson.fromJson(timeJson, TimeParser.class);
            week = timeParser.week;
            occurredProblem = true;
            Log.d("com.bravinix.time.table.widget.getTimeJsonFromLocal.","finished");
        }
        return occurredProblem;
    }

    //从服务器获取当前周
    private void getTimeFromNet(final Context context) {
        Log.d("com.bravinix.time.table.get.Time.from.network", "--------------getTime");

        // Asks the server for the current week through Volley. A success is handled by
        // userTimeTableTimeListener; a failure only shows a short toast in the given context.
        TimeTableNetRequest.getCurrentWeek("1", "1", new userTimeTableTimeListener(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context,"网络不稳定,获取当前周数失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the stored course list for the current user into userKeBiaoParser. When nothing is
     * stored it opens SlidingActivity and leaves the field unchanged, so showData has nothing to
     * draw unless an earlier value remains. Returns true only when stored data was parsed.
     */
    private boolean getDataFromLocal(final Context context) {
        Boolean occurredProblem = false;

        //从本地读取
        String Json = sharedPreferences.getString(SlidingActivity.TIMETABLEINFO + "-" + userNumber, "NULL");
        // No stored timetable: the activity is started directly from the widget, and drawing
        // continues afterwards with no courses.
        if(Json.equals("NULL")) {
            Intent intent=new Intent();
            intent.setClass(context, SlidingActivity.class);
            // Needed because this context is not an Activity; Android rejects starting an activity
            // from such a context without this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        Log.d("com.bravinix.time.table.widget.getJson", Json);
        if(Json != "NULL") { //若本地文件存在数据
            // Date fields in the stored JSON are read with the pattern yyyy-MM-dd HH:mm:ss; a date
            // in another format makes fromJson throw.
            final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            // The size log right after reads kebiao, so the stored record is expected to include
            // that list.
            userKeBiaoParser = GSON.fromJson(Json, Userkebiaoparser.class);
            occurredProblem = true;
            Log.d("com.bravinix.time.table.widget.getDataJsonFromLocal.size", String.valueOf(userKeBiaoParser.kebiao.size()));
            Log.d("com.bravinix.time.table.widget.getDataJsonFromLocal.","finished");
        }
        return occurredProblem;
    }

    //从服务器获取课表
    private void getDataFromNet() {


        // Requests the full course list for the static user number held by SlidingActivity, not
        // the userNumber field. Success is handled by userTimeTableListener; failure is only
        // logged.
        TimeTableNetRequest.getUserTimeTable(SlidingActivity.userNumber, new userTimeTableListener(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("com.bravinix.timetable.error","------------error.TimeTableFragment");
            }

        });

    }

    /**
     * Volley success callback for the current-week request.
     */
    private class userTimeTableTimeListener implements Response.Listener<TimeParser>
    {
        public userTimeTableTimeListener() {
            super();
        }

        @Override
        public void onResponse(TimeParser timeParser)
        {
            
            // Only a response that reports success changes week. The value is kept in memory only
            // and nothing is redrawn here, so it shows only if this instance draws again.
            if(timeParser.isSucceed()) {

                Log.d("com.bravinix.time.table.widget.getTimeFromNet.","finished");
                week = timeParser.week;
            }
        }


    }

    /**
     * Volley success callback for the course-list request.
     */
    private class userTimeTableListener implements Response.Listener<Userkebiaoparser>
    {
        public userTimeTableListener() {
            super();
        }

        @Override
        public void onResponse(Userkebiaoparser userkebiaoparser)
        {
            
            // A successful response replaces the whole course list in memory. This callback
            // neither saves it to preferences nor draws it.
            if(userkebiaoparser.isSucceed()) {
                userKeBiaoParser = userkebiaoparser;
               
                Log.d("com.bravinix.time.table.widget.getDataFromNet.","finished");
            }
        }


    }

    //------------------------------显示方法区----------------------------------------------------------------
    private void showTime(Context context, RemoteViews remoteViews) {

        // Calendar for the current moment in the device's default time zone. Below it is moved
        // back to this week's Monday and then walked forward one day at a time.
        final Calendar calendar = Calendar.getInstance();
        // Calendar numbers Sunday as 1 through Saturday as 7, so subtracting one gives Monday 1 to
        // Friday 5, Sunday 0 and Saturday 6.
        int today = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        Log.d("com.bravinix.time.table.widget.showTime.today", String.valueOf(today));

        // Weekends get no highlight. For a Wednesday, today is 3: header index 2 (wednesdayHead)
        // turns white, and wednesdayHeadImg gets the orange drawable.
        if (today < 6 && today > 0) { //今天是周一到周五时，高亮今天
            // getHeadDay is zero-based, hence today - 1; getDayString below is one-based, so it
            // takes today itself.
            remoteViews.setTextColor(getHeadDay(today - 1), Color.WHITE);
            Log.d("com.bravinix.time.table.widget.showTime.setTextColor", "white");

            String dayString = getDayString(today);
            dayString = dayString + "HeadImg";
            remoteViews.setImageViewResource(classView.get(dayString), R.drawable.time_table_color_orange);

        }

        // Rewinds to the Monday of the week shown. Tuesday to Saturday (3 to 7) go back
        // DAY_OF_WEEK minus 2 days; for example Thursday (5) goes back 3. Monday (2) stays. Sunday
        // (1) goes back 6 days to the Monday before it, so Sunday still shows the week that is
        // ending.
        if(calendar.get(Calendar.DAY_OF_WEEK) > 2) //当今天是周一时，设置数字不需要更改
        {
            int subtract = calendar.get(Calendar.DAY_OF_WEEK) - 2; //让其回到周一
            calendar.add(Calendar.DAY_OF_MONTH, -subtract);
        }
        else if (calendar.get(Calendar.DAY_OF_WEEK) == 1)
        {
            calendar.add(Calendar.DAY_OF_MONTH, -6);
        }

        // The month label comes from Monday's date, so a week that starts in one month and ends in
        // the next shows the earlier month.
        remoteViews.setTextViewText(classView.get("monthHead"), monthItems[calendar.get(Calendar.MONTH)]); //设置月份
        // The week label uses the field as loaded; it is not worked out from the date.
        remoteViews.setTextViewText(classView.get("weekHead"), "第" + week + "周");//设置周数
        Log.d("com.bravinix.time.table.widget.showTime.setMonthText", monthItems[calendar.get(Calendar.MONTH)]);
        // Fills the five weekday header labels from Monday to Friday, moving the calendar on one
        // day per column; add() carries over into the next month and year.
        for (int i = 0; i < 5; i++) {
            // Worked example: Monday 29 January gives 29, 30, 31, then the 1st shows 二月 in place
            // of 1, then 2.
            if (calendar.get(Calendar.DAY_OF_MONTH) != 1) { //若不等于1号，就不考虑换月份
                remoteViews.setTextViewText(getHeadDay(i), String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                Log.d("com.bravinix.time.table.widget.showTime.setText", String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            } else if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) { //设置为1号，当今天的日子不是周一时
                remoteViews.setTextViewText(getHeadDay(i), String.valueOf(monthItems[calendar.get(Calendar.MONTH)]));
                Log.d("com.bravinix.time.table.widget.showTime.setText", String.valueOf(monthItems[calendar.get(Calendar.MONTH)]));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            } else { //设置为1号，当周一遍历的日子是1号,但这些日子设置出来的数字需要显示
                remoteViews.setTextViewText(getHeadDay(i), String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                Log.d("com.bravinix.time.table.widget.showTime.setText", String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    /**
     * Maps a zero-based column (0 Monday to 4 Friday) to the header text view id; any other index
     * gives -1.
     */
    private int getHeadDay(int i)
    {
        Log.d("com.bravinix.time.table.widget.showTime.getHeadDay:", String.valueOf(i));
       return i == 0 ? classView.get("mondayHead") :
              i == 1 ? classView.get("tuesdayHead") :
              i == 2 ? classView.get("wednesdayHead") :
              i == 3 ?  classView.get("thursdayHead") :
              i == 4 ? classView.get("fridayHead") :
                -1;
    }

    /**
     * Maps a one-based weekday (1 Monday to 5 Friday, the numbering used by xqj and by showTime)
     * to the key prefix. Anything else, weekends included, gives an empty string, which showData
     * treats as skip this course.
     */
    private String getDayString(int i)
    {
        return i == 1 ? "monday" :
               i == 2 ? "tuesday" :
               i == 3 ? "wednesday":
               i == 4 ? "thursday" :
               i == 5 ? "friday" :
                "";
    }

    //展示课表
    private void showData(RemoteViews remoteViews) {
        Log.d("com.bravinix.time.table.widget.show.data", "------------showdata");
        try
        {
            // Nothing is drawn for a missing or empty list, and the cells keep the layout's
            // default contents.
            if(userKeBiaoParser != null && userKeBiaoParser.kebiao.size() > 0)
            {
                // Each course is drawn into its cells on its own. A later course in list order can
                // overwrite the text or visibility that an earlier one set for the same cell.
                for (int j = 0; j < userKeBiaoParser.kebiao.size(); j++)
                {
                    Classmetadataparser classmetadataparser = userKeBiaoParser.kebiao.get(j);
                    Log.d("com.bravinix.time.table.widget.show.data.Classmetadataparser",j + ": " + classmetadataparser.toString());

                    //判断此课程是否可以显示（判断是否是第几周的课）
                    if (classmetadataparser.qsz <= week && week <= classmetadataparser.jsz) { //当该课在这周有时，再判断是单周还是双周
                        // After the inclusive qsz to jsz week range above, this checks parity: an
                        // empty dsz means every week, 双 means even weeks only, and 单 means odd
                        // weeks only. In week 4 a course with dsz 单 is skipped; in week 5 it is
                        // drawn.
                        if ((week % 2 == 0 && (classmetadataparser.dsz.equals("") || classmetadataparser.dsz.equals("双"))) || (week % 2 == 1 && (classmetadataparser.dsz.equals("") || classmetadataparser.dsz.equals("单")))) {
                            // Courses on days outside Monday to Friday have no column and are
                            // skipped.
                            if (getDayString(classmetadataparser.xqj).equals("")) {
                                continue;
                            }
                            // Cell key for the course's starting period. Periods 1-2 map to row 1,
                            // 3-4 to row 2, and so on up to 7-8 in row 4; period 9 and later all
                            // map to row 5.
                            String target = getDayString(classmetadataparser.xqj) + getClassOrder(classmetadataparser.djj);
                            Log.d("com.bravinix.time.table.widget.show.data.target", target);
                            // Periods 1 to 8 are day rows where each row holds two periods: an odd
                            // period in the top half and an even one in the bottom half. Periods
                            // from 9 on share row 5 and are handled by the evening branches below.
                            if(classmetadataparser.djj < 9) {
                                // A two-period course fills the whole row it starts in, even when
                                // it starts on an even period; start 2, length 2 fills row 1.
                                if (classmetadataparser.skcd == 2) //当此课程有两节时
                                    setFullClass(target, remoteViews, classmetadataparser);
                                else if (classmetadataparser.skcd == 1) {
                                    // A single period goes to the top half when odd (period 3 is
                                    // the top of row 2) and to the bottom half when even.
                                    if (classmetadataparser.djj % 2 == 1) //当此课程为第奇数节课时
                                        setTopClass(target, remoteViews, classmetadataparser);
                                    else //当此课程为第偶数节课时
                                        setBottomClass(target, remoteViews, classmetadataparser);

                                }
                                else if(classmetadataparser.skcd > 2) { //当此课程超过两节时
                                    // Courses longer than two periods are split across consecutive
                                    // rows. Local copies of the start and length are used, so the
                                    // course object changes only in its color.
                                    String day = getDayString(classmetadataparser.xqj);
                                    int skcd = classmetadataparser.skcd;
                                    int djj = classmetadataparser.djj;
                                    // A color is picked once and written into the course object
                                    // before splitting. Every piece of the course then uses it,
                                    // and getDrawableColor counts it as taken for later courses.
                                    if (classmetadataparser.color == null || classmetadataparser.color.equals("") || classmetadataparser.color.equals("0"))
                                        classmetadataparser.color = String.valueOf(getDrawableColor());
                                    // Odd start: whole rows are filled two periods at a time, and
                                    // a leftover single period goes to a top half. Example: start
                                    // 1, length 3 fills row 1 fully, then the top of row 2.
                                    if(djj % 2 == 1) { //当课程从第奇数节开始
                                        // The loop runs until the length is used up without
                                        // checking the period against 8. Once djj passes 8,
                                        // getClassOrder returns row 5, so start 7, length 4 fills
                                        // row 4 and then row 5.
                                        while(skcd > 0) {
                                            target = day + getClassOrder(djj);
                                            if(skcd >= 2)
                                            {
                                                setFullClass(target, remoteViews, classmetadataparser);
                                                skcd -= 2;
                                                djj += 2;
                                            } else {
                                                setTopClass(target, remoteViews, classmetadataparser);
                                                skcd--;
                                                djj++;
                                            }
                                        }
                                    } else if (djj % 2 == 0) { //当课程从第偶数节开始
                                        // Even start: the first period takes the bottom half of
                                        // its row, then the rest continues from the next odd
                                        // period. Example: start 2, length 3 puts the bottom of
                                        // row 1, then fills row 2.
                                        target = day + getClassOrder(djj);
                                        setBottomClass(target, remoteViews, classmetadataparser);
                                        skcd--;
                                        djj++;
                                        // The remaining length is split exactly as in the
                                        // odd-start loop.
                                        while(skcd > 0) {
                                            target = day + getClassOrder(djj);
                                            if(skcd >= 2)
                                            {
                                                setFullClass(target, remoteViews, classmetadataparser);
                                                skcd -= 2;
                                                djj += 2;
                                            }
                                            else {
                                                setTopClass(target, remoteViews, classmetadataparser);
                                                skcd--;
                                                djj++;
                                            }
                                        }
                                    }
                                }
                            } else if((classmetadataparser.djj == 9 && classmetadataparser.skcd <= 2) || (classmetadataparser.djj == 10 && classmetadataparser.skcd == 1)) { //晚上第九、十节的课程

                                // Evening top half of row 5: period 9 alone, periods 9-10, or
                                // period 10 alone. The names of every other course on the same day
                                // that is held this week and matches the same rule are joined with
                                // commas into one label.
                                String nightClass = classmetadataparser.kcmc;
                                //遍历，查看多余的课程名
                                for(int i = 0; i < userKeBiaoParser.kebiao.size(); i++) {
                                    Classmetadataparser metadataparser = userKeBiaoParser.kebiao.get(i);
                                    // The index check keeps the course from listing itself. Its
                                    // own name comes first, followed by the others in list order.
                                    if(i != j && metadataparser.xqj == classmetadataparser.xqj && isInCurrentWeek(metadataparser) && ((metadataparser.djj == 9 && metadataparser.skcd <= 2) || (metadataparser.djj == 10 && metadataparser.skcd == 1))) {
                                        nightClass = nightClass + "," + metadataparser.kcmc;
                                    }
                                }

                                // Each matching course repeats this and writes the same cell, so
                                // the label left on screen is the one built for the last matching
                                // course in the list. With courses A then B, A writes "A,B" and B
                                // then writes "B,A".
                                setNightTopClass(target, remoteViews, nightClass, classmetadataparser.color);

                            } else if(classmetadataparser.djj >= 11 && classmetadataparser.skcd <= 2) {
                                // Evening bottom half of row 5: a course starting at period 11 or
                                // later and lasting at most two periods, joined with the same-day
                                // matches held this week.
                                String nightClass = classmetadataparser.kcmc;
                                //遍历，查看多余的课程名
                                for(int i = 0; i < userKeBiaoParser.kebiao.size(); i++) {
                                    Classmetadataparser metadataparser = userKeBiaoParser.kebiao.get(i);
                                    if(i != j && metadataparser.xqj == classmetadataparser.xqj && isInCurrentWeek(metadataparser) && metadataparser.djj >= 11 && metadataparser.skcd <= 2) {
                                        nightClass = nightClass + "," + metadataparser.kcmc;
                                    }
                                }

                                setNightBottomClass(target, remoteViews, nightClass, classmetadataparser.color);

                            }
                            else if(classmetadataparser.djj > 8 && classmetadataparser.skcd> 2) {

                                // Evening courses longer than two periods fill row 5 entirely.
                                // Start 9 with length 3 also lists any same-day single-period
                                // course at 12 that is held this week; no self-check is needed
                                // because the criteria differ from its own.
                                if(classmetadataparser.djj == 9 && classmetadataparser.skcd == 3) { //当第九节课有三节课时
                                    String nightClass = classmetadataparser.kcmc;
                                    //遍历，查看多余的课程名
                                    for(int i = 0; i < userKeBiaoParser.kebiao.size(); i++) {
                                        Classmetadataparser metadataparser = userKeBiaoParser.kebiao.get(i);
                                        if(metadataparser.xqj == classmetadataparser.xqj && isInCurrentWeek(metadataparser) && metadataparser.djj == 12 && metadataparser.skcd == 1) {
                                            nightClass = nightClass + "," + metadataparser.kcmc;
                                        }
                                    }
                                    setNightFullClass(target, remoteViews, nightClass, classmetadataparser.color);
                                } else if (classmetadataparser.djj == 10 && classmetadataparser.skcd == 3) { //当第十节课有三节课时
                                    // Start 10 with length 3 also lists any same-day single-period
                                    // course at 9 that is held this week.
                                    String nightClass = classmetadataparser.kcmc;
                                    //遍历，查看多余的课程名
                                    for(int i = 0; i < userKeBiaoParser.kebiao.size(); i++) {
                                        Classmetadataparser metadataparser = userKeBiaoParser.kebiao.get(i);
                                        if(metadataparser.xqj == classmetadataparser.xqj && isInCurrentWeek(metadataparser) && metadataparser.djj == 9 && metadataparser.skcd == 1) {
                                            nightClass = nightClass + "," + metadataparser.kcmc;
                                        }
                                    }
                                    setNightFullClass(target, remoteViews, nightClass, classmetadataparser.color);
                                } else {
                                    // Any other long evening course fills row 5 with its own name
                                    // only.
                                    String nightClass = classmetadataparser.kcmc;
                                    setNightFullClass(target, remoteViews, nightClass, classmetadataparser.color);
                                }

                            }
                        }
                    }
                }

            }
        }
        catch (IndexOutOfBoundsException ex)
        {
            // Only index errors are caught here; other exceptions leave showData and are caught in
            // update().
            ex.printStackTrace();
        }
    }

    //根据第几节课返回相应的几(的字符串)
    private String getClassOrder(int djj)
    {
        // Day periods become rows by halving and rounding up: 3 gives 3/2+1 = 2, 4 gives 4/2 = 2,
        // and 8 gives 4. Every period from 9 up returns row 5.
        return djj < 9 ? 
               djj % 2 == 0 ? "" + djj / 2 : "" + (djj / 2 + 1) :
               "5";
    }

    //判断课程是否在本周上课（周数与单双周）
    private boolean isInCurrentWeek(Classmetadataparser c)
    {
        // Same rule as the inline test in showData: the inclusive qsz to jsz range plus the dsz
        // parity check. It is used when gathering evening course names.
        return c.qsz <= week && week <= c.jsz
                && ((week % 2 == 0 && (c.dsz.equals("") || c.dsz.equals("双"))) || (week % 2 == 1 && (c.dsz.equals("") || c.dsz.equals("单"))));
    }

    /**
     * Shows a course across a whole row. It sets the text on the Full view, colors FullImg with
     * the course's color or a newly picked one, and hides both halves so only the full cell and
     * its background show.
     */
    private void setFullClass(String target, RemoteViews remoteViews, Classmetadataparser classmetadataparser) {
        Log.d("com.bravinix.time.table.widget.show.data.setFullClass", target);
        String targetKey = target + "Full";
        String targetTopKey = target + "Top";
        String targetBottomKey = target + "Bottom";
        String targetImgKey = targetKey + "Img";
        String targetTopImgKey = targetTopKey + "Img";
        String targetBottomImgKey = targetBottomKey + "Img";

        remoteViews.setTextViewText(classView.get(targetKey), classmetadataparser.kcmc);
        // A null, empty or "0" color means none is assigned. The picked color is not written back,
        // so the same course may get a different color on a later draw.
        if (classmetadataparser.color == null || classmetadataparser.color.equals("") || classmetadataparser.color.equals("0"))
        {
            int drawableColor = getDrawableColor();
            remoteViews.setImageViewResource(classView.get(targetImgKey), classView.get("color" + drawableColor));
        }
        else{
            // Stored colors are looked up as color1 to color24; a value outside that range finds
            // no entry in classView.
            remoteViews.setImageViewResource(classView.get(targetImgKey), classView.get("color" + classmetadataparser.color));
        }

        // Visibility is set for all six views because the same row may already have been drawn as
        // halves, earlier in this pass or by the layout's default state.
        remoteViews.setViewVisibility(classView.get(targetTopKey), View.GONE);
        remoteViews.setViewVisibility(classView.get(targetBottomKey), View.GONE);
        remoteViews.setViewVisibility(classView.get(targetKey), View.VISIBLE);
        remoteViews.setViewVisibility(classView.get(targetTopImgKey), View.GONE);
        remoteViews.setViewVisibility(classView.get(targetBottomImgKey), View.GONE);
        remoteViews.setViewVisibility(classView.get(targetImgKey), View.VISIBLE);

    }

    /**
     * Same as setFullClass, but it takes a ready-made label and color string, so evening cells can
     * show several course names joined together.
     */
    private void setNightFullClass(String target, RemoteViews remoteViews, String courseName, String color) {
        Log.d("com.bravinix.time.table.widget.show.data.setFullClass", target);
        String targetKey = target + "Full";
        String targetTopKey = target + "Top";
        String targetBottomKey = target + "Bottom";
        String targetImgKey = targetKey + "Img";
        String targetTopImgKey = targetTopKey + "Img";
        String targetBottomImgKey = targetBottomKey + "Img";

        remoteViews.setTextViewText(classView.get(targetKey), courseName);
        if (color == null || color.equals("0") || color.equals("")) {
            int drawableColor = getDrawableColor();
            remoteViews.setImageViewResource(classView.get(targetImgKey), classView.get("color" + drawableColor));
        }
        else{
            remoteViews.setImageViewResource(classView.get(targetImgKey), classView.get("color" + color));
        }

        remoteViews.setViewVisibility(classView.get(targetTopKey), View.GONE);
        remoteViews.setViewVisibility(classView.get(targetBottomKey), View.GONE);
        remoteViews.setViewVisibility(classView.get(targetKey), View.VISIBLE);
        remoteViews.setViewVisibility(classView.get(targetTopImgKey), View.GONE);
        remoteViews.setViewVisibility(classView.get(targetBottomImgKey), View.GONE);
        remoteViews.setViewVisibility(classView.get(targetImgKey), View.VISIBLE);

    }

    /**
     * Shows a course in the top half of a row and colors TopImg. Both half views are made visible
     * and the full view is hidden, so a course placed earlier in the bottom half of the same row
     * stays shown.
     */
    private void setTopClass(String target, RemoteViews remoteViews, Classmetadataparser classmetadataparser) {
        Log.d("com.bravinix.time.table.widget.show.data.setTopClass", target);
        String targetFullKey = target + "Full";
        String targetTopKey = target + "Top";
        String targetBottomKey = target + "Bottom";
        String targetFullImgKey = targetFullKey + "Img";
        String targetTopImgKey = targetTopKey + "Img";
        String targetBottomImgKey = targetBottomKey + "Img";

        remoteViews.setTextViewText(classView.get(targetTopKey), classmetadataparser.kcmc);
        if (classmetadataparser.color == null || classmetadataparser.color.equals("") || classmetadataparser.color.equals("0"))
        {
            int drawableColor = getDrawableColor();
            remoteViews.setImageViewResource(classView.get(targetTopImgKey), classView.get("color" + drawableColor));
        }
        else{
            remoteViews.setImageViewResource(classView.get(targetTopImgKey), classView.get("color" + classmetadataparser.color));
        }
        remoteViews.setViewVisibility(classView.get(targetTopKey), View.VISIBLE);
        remoteViews.setViewVisibility(classView.get(targetBottomKey), View.VISIBLE);
        remoteViews.setViewVisibility(classView.get(targetFullKey), View.GONE);
        remoteViews.setViewVisibility(classView.get(targetTopImgKey), View.VISIBLE);
        remoteViews.setViewVisibility(classView.get(targetBottomImgKey), View.VISIBLE);
        remoteViews.setViewVisibility(classView.get(targetFullImgKey), View.GONE);

    }

    /**
     * Top-half version of the evening drawing; it takes a prepared label and color instead of a
     * course object.
     */
    private void setNightTopClass(String target, RemoteViews remoteViews, String courseName, String color) {
        Log.d("com.bravinix.time.table.widget.show.data.setTopClass", target);
        String targetFullKey = target + "Full";
        String targetTopKey = target + "Top";
        String targetBottomKey = target + "Bottom";
        String targetFullImgKey = targetFullKey + "Img";
        String targetTopImgKey = targetTopKey + "Img";
        String targetBottomImgKey = targetBottomKey + "Img";

        remoteViews.setTextViewText(classView.get(targetTopKey), courseName);
        if (color == null || color.equals("0") || color.equals("")) {
            int drawableColor = getDrawableColor();
            remoteViews.setImageViewResource(classView.get(targetTopImgKey), classView.get("color" + drawableColor));
        }
        else{
            remoteViews.setImageViewResource(classView.get(targetTopImgKey), classView.get("color" + color));
        }
        remoteViews.setViewVisibility(classView.get(targetTopKey), View.VISIBLE);
        remoteViews.setViewVisibility(classView.get(targetBottomKey), View.VISIBLE);
        remoteViews.setViewVisibility(classView.get(targetFullKey), View.GONE);
        remoteViews.setViewVisibility(classView.get(targetTopImgKey), View.VISIBLE);
        remoteViews.setViewVisibility(classView.get(targetBottomImgKey), View.VISIBLE);
        remoteViews.setViewVisibility(classView.get(targetFullImgKey), View.GONE);


    }

    /**
     * Bottom-half counterpart of setTopClass. It writes text and color only for the Bottom views
     * and keeps the top half visible, so the top and bottom courses of one row can be drawn in
     * either order.
     */
    private void setBottomClass(String target, RemoteViews remoteViews, Classmetadataparser classmetadataparser) {
        Log.d("com.bravinix.time.table.widget.show.data.setBottomClass", target);
        String targetFullKey = target + "Full";
        String targetTopKey = target + "Top";
        String targetBottomKey = target + "Bottom";
        String targetFullImgKey = targetFullKey + "Img";
        String targetTopImgKey = targetTopKey + "Img";
        String targetBottomImgKey = targetBottomKey + "Img";

        remoteViews.setTextViewText(classView.get(targetBottomKey), classmetadataparser.kcmc);
        if (classmetadataparser.color == null || classmetadataparser.color.equals("") || classmetadataparser.color.equals("0"))
        {
            int drawableColor = getDrawableColor();
            remoteViews.setImageViewResource(classView.get(targetBottomImgKey), classView.get("color" + drawableColor));
        }
        else
        {
            remoteViews.setImageViewResource(classView.get(targetBottomImgKey), classView.get("color" + classmetadataparser.color));
        }

        remoteViews.setViewVisibility(classView.get(targetTopKey), View.VISIBLE);
        remoteViews.setViewVisibility(classView.get(targetBottomKey), View.VISIBLE);
        remoteViews.setViewVisibility(classView.get(targetFullKey), View.GONE);
        remoteViews.setViewVisibility(classView.get(targetTopImgKey), View.VISIBLE);
        remoteViews.setViewVisibility(classView.get(targetBottomImgKey), View.VISIBLE);
        remoteViews.setViewVisibility(classView.get(targetFullImgKey), View.GONE);
    }

    /**
     * Bottom-half evening version; it takes a prepared label and color.
     */
    private void setNightBottomClass(String target, RemoteViews remoteViews, String courseName, String color) {
        Log.d("com.bravinix.time.table.widget.show.data.setBottomClass", target);
        String targetFullKey = target + "Full";
        String targetTopKey = target + "Top";
        String targetBottomKey = target + "Bottom";
        String targetFullImgKey = targetFullKey + "Img";
        String targetTopImgKey = targetTopKey + "Img";
        String targetBottomImgKey = targetBottomKey + "Img";

        remoteViews.setTextViewText(classView.get(targetBottomKey), courseName);
        if (color == null || color.equals("0") || color.equals(""))
        {
            int drawableColor = getDrawableColor();
            remoteViews.setImageViewResource(classView.get(targetBottomImgKey), classView.get("color" + drawableColor));
        }
        else
        {
            remoteViews.setImageViewResource(classView.get(targetBottomImgKey), classView.get("color" + color));
        }

        remoteViews.setViewVisibility(classView.get(targetTopKey), View.VISIBLE);
        remoteViews.setViewVisibility(classView.get(targetBottomKey), View.VISIBLE);
        remoteViews.setViewVisibility(classView.get(targetFullKey), View.GONE);
        remoteViews.setViewVisibility(classView.get(targetTopImgKey), View.VISIBLE);
        remoteViews.setViewVisibility(classView.get(targetBottomImgKey), View.VISIBLE);
        remoteViews.setViewVisibility(classView.get(targetFullImgKey), View.GONE);
    }

    //找出下一个未被任何课程占用的颜色编号
    private int getDrawableColor()
    {
        // Finds the next color number from 1 to 24 that no course in the list has stored. Starting
        // after colorNum, it tries each number once and stops at the first free one; with colorNum
        // 0 and courses holding 1 and 2, it returns 3. When all 24 are taken, the 24 steps bring
        // colorNum back to where it started (24 on a new instance), and that value is returned
        // even though it is in use.
        boolean colorExist = false;
        int tries = 0;
        while (!colorExist && tries++ < 24) {
            colorNum++;
            if (colorNum > 24) {
                colorNum = 1;
            }
            colorExist = true;
            // Every course is scanned on each try, so one call does up to 24 passes over the list.
            for (int j = 0; j < userKeBiaoParser.kebiao.size(); j++) {
                Classmetadataparser classMetaDataParser = userKeBiaoParser.kebiao.get(j);
                // Courses with no stored color are ignored. A stored "0" parses to 0 and never
                // matches 1 to 24; the value is parsed with Integer.valueOf, so a non-numeric
                // color throws.
                if (classMetaDataParser.color != null && !classMetaDataParser.color.equals("")) {
                    if (colorNum == Integer.valueOf(classMetaDataParser.color)) {
                        colorExist = false;
                    }
                }
            }
            if (colorExist == true) {
                break;
            }
        }

        try {
            if (colorNum > 24) {
                colorNum = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The chosen number stays in colorNum, so the next call continues from here.
        return colorNum;
    }

    //------------------------------初始化方法区----------------------------------------------------------------

    private void initView(Context context)
    {
       
        // Builds the key-to-id map that every drawing method reads. Cell keys are the day name,
        // then row 1 to 5, then Top, Bottom, Full or Lin, with Img appended for the background
        // image of Top, Bottom and Full. These strings must match exactly the ones built in
        // showTime, showData and the set*Class methods.
        classView = new HashMap<String, Integer>();

        classView.put("monday1Top", R.id.timetable_widget_monday_one_top);
        classView.put("monday1Bottom", R.id.timetable_widget_monday_one_bottom);
        classView.put("monday1Full", R.id.timetable_widget_monday_one_full);
        classView.put("monday1Lin", R.id.timetable_widget_monday_one_lin);
        classView.put("monday1TopImg", R.id.timetable_widget_monday_one_top_img);
        classView.put("monday1BottomImg", R.id.timetable_widget_monday_one_bottom_img);
        classView.put("monday1FullImg", R.id.timetable_widget_monday_one_full_img);
        classView.put("monday2Top", R.id.timetable_widget_monday_two_top);
        classView.put("monday2Bottom", R.id.timetable_widget_monday_two_bottom);
        classView.put("monday2Full", R.id.timetable_widget_monday_two_full);
        classView.put("monday2Lin", R.id.timetable_widget_monday_two_lin);
        classView.put("monday2TopImg", R.id.timetable_widget_monday_two_top_img);
        classView.put("monday2BottomImg", R.id.timetable_widget_monday_two_bottom_img);
        classView.put("monday2FullImg", R.id.timetable_widget_monday_two_full_img);
        classView.put("monday3Top", R.id.timetable_widget_monday_three_top);
        classView.put("monday3Bottom", R.id.timetable_widget_monday_three_bottom);
        classView.put("monday3Full", R.id.timetable_widget_monday_three_full);
        classView.put("monday3Lin", R.id.timetable_widget_monday_three_lin);
        classView.put("monday3TopImg", R.id.timetable_widget_monday_three_top_img);
        classView.put("monday3BottomImg", R.id.timetable_widget_monday_three_bottom_img);
        classView.put("monday3FullImg", R.id.timetable_widget_monday_three_full_img);
        classView.put("monday4Top", R.id.timetable_widget_monday_four_top);
        classView.put("monday4Bottom", R.id.timetable_widget_monday_four_bottom);
        classView.put("monday4Full", R.id.timetable_widget_monday_four_full);
        classView.put("monday4Lin", R.id.timetable_widget_monday_four_lin);
        classView.put("monday4TopImg", R.id.timetable_widget_monday_four_top_img);
        classView.put("monday4BottomImg", R.id.timetable_widget_monday_four_bottom_img);
        classView.put("monday4FullImg", R.id.timetable_widget_monday_four_full_img);
        classView.put("monday5Top", R.id.timetable_widget_monday_five_top);
        classView.put("monday5Bottom", R.id.timetable_widget_monday_five_bottom);
        classView.put("monday5Full", R.id.timetable_widget_monday_five_full);
        classView.put("monday5Lin", R.id.timetable_widget_monday_five_lin);
        classView.put("monday5TopImg", R.id.timetable_widget_monday_five_top_img);
        classView.put("monday5BottomImg", R.id.timetable_widget_monday_five_bottom_img);
        classView.put("monday5FullImg", R.id.timetable_widget_monday_five_full_img);

        classView.put("tuesday1Top", R.id.timetable_widget_tuesday_one_top);
        classView.put("tuesday1Bottom", R.id.timetable_widget_tuesday_one_bottom);
        classView.put("tuesday1Full", R.id.timetable_widget_tuesday_one_full);
        classView.put("tuesday1Lin", R.id.timetable_widget_tuesday_one_lin);
        classView.put("tuesday1TopImg", R.id.timetable_widget_tuesday_one_top_img);
        classView.put("tuesday1BottomImg", R.id.timetable_widget_tuesday_one_bottom_img);
        classView.put("tuesday1FullImg", R.id.timetable_widget_tuesday_one_full_img);
        classView.put("tuesday2Top", R.id.timetable_widget_tuesday_two_top);
        classView.put("tuesday2Bottom", R.id.timetable_widget_tuesday_two_bottom);
        classView.put("tuesday2Full", R.id.timetable_widget_tuesday_two_full);
        classView.put("tuesday2Lin", R.id.timetable_widget_tuesday_two_lin);
        classView.put("tuesday2TopImg", R.id.timetable_widget_tuesday_two_top_img);
        classView.put("tuesday2BottomImg", R.id.timetable_widget_tuesday_two_bottom_img);
        classView.put("tuesday2FullImg", R.id.timetable_widget_tuesday_two_full_img);
        classView.put("tuesday3Top", R.id.timetable_widget_tuesday_three_top);
        classView.put("tuesday3Bottom", R.id.timetable_widget_tuesday_three_bottom);
        classView.put("tuesday3Full", R.id.timetable_widget_tuesday_three_full);
        classView.put("tuesday3Lin", R.id.timetable_widget_tuesday_three_lin);
        classView.put("tuesday3TopImg", R.id.timetable_widget_tuesday_three_top_img);
        classView.put("tuesday3BottomImg", R.id.timetable_widget_tuesday_three_bottom_img);
        classView.put("tuesday3FullImg", R.id.timetable_widget_tuesday_three_full_img);
        classView.put("tuesday4Top", R.id.timetable_widget_tuesday_four_top);
        classView.put("tuesday4Bottom", R.id.timetable_widget_tuesday_four_bottom);
        classView.put("tuesday4Full", R.id.timetable_widget_tuesday_four_full);
        classView.put("tuesday4Lin", R.id.timetable_widget_tuesday_four_lin);
        classView.put("tuesday4TopImg", R.id.timetable_widget_tuesday_four_top_img);
        classView.put("tuesday4BottomImg", R.id.timetable_widget_tuesday_four_bottom_img);
        classView.put("tuesday4FullImg", R.id.timetable_widget_tuesday_four_full_img);
        classView.put("tuesday5Top", R.id.timetable_widget_tuesday_five_top);
        classView.put("tuesday5Bottom", R.id.timetable_widget_tuesday_five_bottom);
        classView.put("tuesday5Full", R.id.timetable_widget_tuesday_five_full);
        classView.put("tuesday5Lin", R.id.timetable_widget_tuesday_five_lin);
        classView.put("tuesday5TopImg", R.id.timetable_widget_tuesday_five_top_img);
        classView.put("tuesday5BottomImg", R.id.timetable_widget_tuesday_five_bottom_img);
        classView.put("tuesday5FullImg", R.id.timetable_widget_tuesday_five_full_img);

        classView.put("wednesday1Top", R.id.timetable_widget_wednesday_one_top);
        classView.put("wednesday1Bottom", R.id.timetable_widget_wednesday_one_bottom);
        classView.put("wednesday1Full", R.id.timetable_widget_wednesday_one_full);
        classView.put("wednesday1Lin", R.id.timetable_widget_wednesday_one_lin);
        classView.put("wednesday1TopImg", R.id.timetable_widget_wednesday_one_top_img);
        classView.put("wednesday1BottomImg", R.id.timetable_widget_wednesday_one_bottom_img);
        classView.put("wednesday1FullImg", R.id.timetable_widget_wednesday_one_full_img);
        classView.put("wednesday2Top", R.id.timetable_widget_wednesday_two_top);
        classView.put("wednesday2Bottom", R.id.timetable_widget_wednesday_two_bottom);
        classView.put("wednesday2Full", R.id.timetable_widget_wednesday_two_full);
        classView.put("wednesday2Lin", R.id.timetable_widget_wednesday_two_lin);
        classView.put("wednesday2TopImg", R.id.timetable_widget_wednesday_two_top_img);
        classView.put("wednesday2BottomImg", R.id.timetable_widget_wednesday_two_bottom_img);
        classView.put("wednesday2FullImg", R.id.timetable_widget_wednesday_two_full_img);
        classView.put("wednesday3Top", R.id.timetable_widget_wednesday_three_top);
        classView.put("wednesday3Bottom", R.id.timetable_widget_wednesday_three_bottom);
        classView.put("wednesday3Full", R.id.timetable_widget_wednesday_three_full);
        classView.put("wednesday3Lin", R.id.timetable_widget_wednesday_three_lin);
        classView.put("wednesday3TopImg", R.id.timetable_widget_wednesday_three_top_img);
        classView.put("wednesday3BottomImg", R.id.timetable_widget_wednesday_three_bottom_img);
        classView.put("wednesday3FullImg", R.id.timetable_widget_wednesday_three_full_img);
        classView.put("wednesday4Top", R.id.timetable_widget_wednesday_four_top);
        classView.put("wednesday4Bottom", R.id.timetable_widget_wednesday_four_bottom);
        classView.put("wednesday4Full", R.id.timetable_widget_wednesday_four_full);
        classView.put("wednesday4Lin", R.id.timetable_widget_wednesday_four_lin);
        classView.put("wednesday4TopImg", R.id.timetable_widget_wednesday_four_top_img);
        classView.put("wednesday4BottomImg", R.id.timetable_widget_wednesday_four_bottom_img);
        classView.put("wednesday4FullImg", R.id.timetable_widget_wednesday_four_full_img);
        classView.put("wednesday5Top", R.id.timetable_widget_wednesday_five_top);
        classView.put("wednesday5Bottom", R.id.timetable_widget_wednesday_five_bottom);
        classView.put("wednesday5Full", R.id.timetable_widget_wednesday_five_full);
        classView.put("wednesday5Lin", R.id.timetable_widget_wednesday_five_lin);
        classView.put("wednesday5TopImg", R.id.timetable_widget_wednesday_five_top_img);
        classView.put("wednesday5BottomImg", R.id.timetable_widget_wednesday_five_bottom_img);
        classView.put("wednesday5FullImg", R.id.timetable_widget_wednesday_five_full_img);

        classView.put("thursday1Top", R.id.timetable_widget_thursday_one_top);
        classView.put("thursday1Bottom", R.id.timetable_widget_thursday_one_bottom);
        classView.put("thursday1Full", R.id.timetable_widget_thursday_one_full);
        classView.put("thursday1Lin", R.id.timetable_widget_thursday_one_lin);
        classView.put("thursday1TopImg", R.id.timetable_widget_thursday_one_top_img);
        classView.put("thursday1BottomImg", R.id.timetable_widget_thursday_one_bottom_img);
        classView.put("thursday1FullImg", R.id.timetable_widget_thursday_one_full_img);
        classView.put("thursday2Top", R.id.timetable_widget_thursday_two_top);
        classView.put("thursday2Bottom", R.id.timetable_widget_thursday_two_bottom);
        classView.put("thursday2Full", R.id.timetable_widget_thursday_two_full);
        classView.put("thursday2Lin", R.id.timetable_widget_thursday_two_lin);
        classView.put("thursday2TopImg", R.id.timetable_widget_thursday_two_top_img);
        classView.put("thursday2BottomImg", R.id.timetable_widget_thursday_two_bottom_img);
        classView.put("thursday2FullImg", R.id.timetable_widget_thursday_two_full_img);
        classView.put("thursday3Top", R.id.timetable_widget_thursday_three_top);
        classView.put("thursday3Bottom", R.id.timetable_widget_thursday_three_bottom);
        classView.put("thursday3Full", R.id.timetable_widget_thursday_three_full);
        classView.put("thursday3Lin", R.id.timetable_widget_thursday_three_lin);
        classView.put("thursday3TopImg", R.id.timetable_widget_thursday_three_top_img);
        classView.put("thursday3BottomImg", R.id.timetable_widget_thursday_three_bottom_img);
        classView.put("thursday3FullImg", R.id.timetable_widget_thursday_three_full_img);
        classView.put("thursday4Top", R.id.timetable_widget_thursday_four_top);
        classView.put("thursday4Bottom", R.id.timetable_widget_thursday_four_bottom);
        classView.put("thursday4Full", R.id.timetable_widget_thursday_four_full);
        classView.put("thursday4Lin", R.id.timetable_widget_thursday_four_lin);
        classView.put("thursday4TopImg", R.id.timetable_widget_thursday_four_top_img);
        classView.put("thursday4BottomImg", R.id.timetable_widget_thursday_four_bottom_img);
        classView.put("thursday4FullImg", R.id.timetable_widget_thursday_four_full_img);
        classView.put("thursday5Top", R.id.timetable_widget_thursday_five_top);
        classView.put("thursday5Bottom", R.id.timetable_widget_thursday_five_bottom);
        classView.put("thursday5Full", R.id.timetable_widget_thursday_five_full);
        classView.put("thursday5Lin", R.id.timetable_widget_thursday_five_lin);
        classView.put("thursday5TopImg", R.id.timetable_widget_thursday_five_top_img);
        classView.put("thursday5BottomImg", R.id.timetable_widget_thursday_five_bottom_img);
        classView.put("thursday5FullImg", R.id.timetable_widget_thursday_five_full_img);

        classView.put("friday1Top", R.id.timetable_widget_friday_one_top);
        classView.put("friday1Bottom", R.id.timetable_widget_friday_one_bottom);
        classView.put("friday1Full", R.id.timetable_widget_friday_one_full);
        classView.put("friday1Lin", R.id.timetable_widget_friday_one_lin);
        classView.put("friday1TopImg", R.id.timetable_widget_friday_one_top_img);
        classView.put("friday1BottomImg", R.id.timetable_widget_friday_one_bottom_img);
        classView.put("friday1FullImg", R.id.timetable_widget_friday_one_full_img);
        classView.put("friday2Top", R.id.timetable_widget_friday_two_top);
        classView.put("friday2Bottom", R.id.timetable_widget_friday_two_bottom);
        classView.put("friday2Full", R.id.timetable_widget_friday_two_full);
        classView.put("friday2Lin", R.id.timetable_widget_friday_two_lin);
        classView.put("friday2TopImg", R.id.timetable_widget_friday_two_top_img);
        classView.put("friday2BottomImg", R.id.timetable_widget_friday_two_bottom_img);
        classView.put("friday2FullImg", R.id.timetable_widget_friday_two_full_img);
        classView.put("friday3Top", R.id.timetable_widget_friday_three_top);
        classView.put("friday3Bottom", R.id.timetable_widget_friday_three_bottom);
        classView.put("friday3Full", R.id.timetable_widget_friday_three_full);
        classView.put("friday3Lin", R.id.timetable_widget_friday_three_lin);
        classView.put("friday3TopImg", R.id.timetable_widget_friday_three_top_img);
        classView.put("friday3BottomImg", R.id.timetable_widget_friday_three_bottom_img);
        classView.put("friday3FullImg", R.id.timetable_widget_friday_three_full_img);
        classView.put("friday4Top", R.id.timetable_widget_friday_four_top);
        classView.put("friday4Bottom", R.id.timetable_widget_friday_four_bottom);
        classView.put("friday4Full", R.id.timetable_widget_friday_four_full);
        classView.put("friday4Lin", R.id.timetable_widget_friday_four_lin);
        classView.put("friday4TopImg", R.id.timetable_widget_friday_four_top_img);
        classView.put("friday4BottomImg", R.id.timetable_widget_friday_four_bottom_img);
        classView.put("friday4FullImg", R.id.timetable_widget_friday_four_full_img);
        classView.put("friday5Top", R.id.timetable_widget_friday_five_top);
        classView.put("friday5Bottom", R.id.timetable_widget_friday_five_bottom);
        classView.put("friday5Full", R.id.timetable_widget_friday_five_full);
        classView.put("friday5Lin", R.id.timetable_widget_friday_five_lin);
        classView.put("friday5TopImg", R.id.timetable_widget_friday_five_top_img);
        classView.put("friday5BottomImg", R.id.timetable_widget_friday_five_bottom_img);
        classView.put("friday5FullImg", R.id.timetable_widget_friday_five_full_img);


        // Weekday header labels, looked up by getHeadDay both for the dates and for today's white
        // highlight.
        classView.put("mondayHead", R.id.timetable_widget_monday);
        classView.put("tuesdayHead", R.id.timetable_widget_tuesday);
        classView.put("wednesdayHead", R.id.timetable_widget_wednesday);
        classView.put("thursdayHead", R.id.timetable_widget_thursday);
        classView.put("fridayHead", R.id.timetable_widget_friday);

        // Labels for the week number and the month name set in showTime.
        classView.put("weekHead", R.id.timetable_widget_week);
        classView.put("monthHead", R.id.timetable_widget_month);

        // Header background images; showTime sets the one for today to the orange drawable.
        classView.put("mondayHeadImg", R.id.timetable_widget_monday_img);
        classView.put("tuesdayHeadImg", R.id.timetable_widget_tuesday_img);
        classView.put("wednesdayHeadImg", R.id.timetable_widget_wednesday_img);
        classView.put("thursdayHeadImg", R.id.timetable_widget_thursday_img);
        classView.put("fridayHeadImg", R.id.timetable_widget_friday_img);

        //颜色显示
        classView.put("color1", R.drawable.time_table_color_1);
        // Course background drawables color1 (just above) to color24. The number part is the value
        // stored in a course's color field and returned by getDrawableColor.
        classView.put("color2", R.drawable.time_table_color_2);
        classView.put("color3", R.drawable.time_table_color_3);
        classView.put("color4", R.drawable.time_table_color_4);
        classView.put("color5", R.drawable.time_table_color_5);
        classView.put("color6", R.drawable.time_table_color_6);
        classView.put("color7", R.drawable.time_table_color_7);
        classView.put("color8", R.drawable.time_table_color_8);
        classView.put("color9", R.drawable.time_table_color_9);
        classView.put("color10", R.drawable.time_table_color_10);
        classView.put("color11", R.drawable.time_table_color_11);
        classView.put("color12", R.drawable.time_table_color_12);
        classView.put("color13", R.drawable.time_table_color_13);
        classView.put("color14", R.drawable.time_table_color_14);
        classView.put("color15", R.drawable.time_table_color_15);
        classView.put("color16", R.drawable.time_table_color_16);
        classView.put("color17", R.drawable.time_table_color_17);
        classView.put("color18", R.drawable.time_table_color_18);
        classView.put("color19", R.drawable.time_table_color_19);
        classView.put("color20", R.drawable.time_table_color_20);
        classView.put("color21", R.drawable.time_table_color_21);
        classView.put("color22", R.drawable.time_table_color_22);
        classView.put("color23", R.drawable.time_table_color_23);
        classView.put("color24", R.drawable.time_table_color_24);
    }
}
