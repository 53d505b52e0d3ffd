/*
 * Wraps each timetable server call in a static method that builds a form map of strings, hands it
 * to finishRequsetLocalTime along with a callback, and posts the map to a fixed endpoint from that
 * callback through NetUtil.doPostRequest. The caller's Volley listener and error listener are
 * passed through untouched, together with a response class, so results arrive asynchronously and
 * nothing is returned. Calls share no state: each method makes a fresh HashMap and a fresh
 * NetRequest, and the endpoint constants are the only class-level data. Most endpoints sit on the
 * timetable host, but getCurrentWeek posts to a separate config host.
 */
package com.bravinix.app.timeTable.net;

import android.util.Log;

import com.android.volley.Response;
import com.bravinix.app.net.NetRequest;
import com.bravinix.app.net.NetUtil;
import com.bravinix.app.parser.SuperParser;
import com.bravinix.app.timeTable.parser.ClassCommentParser;
import com.bravinix.app.timeTable.parser.ClassDetailParser;
import com.bravinix.app.timeTable.parser.TimeParser;
import com.bravinix.app.timeTable.parser.Userkebiaoparser;

import java.util.HashMap;

/**
 * Every method here is static, yet each one still creates its own NetRequest instance to reach
 * finishRequsetLocalTime, so no instance of this class is ever needed.
 */
public class TimeTableNetRequest extends NetRequest {
    /**
     * user's class table
     */
    private static final String UserTimeTable = "http://timetable.example/app-timetable/timetable/User_kebiao.html";

    /**
     * search class
     */
    private static final String SearhClass = "http://timetable.example/app-timetable/timetable/Kebiao_search.html";

    /**
     * details of a class in the user's table
     */
    private static final String UserClassDetail = "http://timetable.example/app-timetable/timetable/User_kebiao_detail.html";

    /**
     * details of a class
     */
    private static final String ClassDetail = "http://timetable.example/app-timetable/timetable/Kebiao_detail.html";

    /**
     * class comment
     */
    private static final String ClassComment = "http://timetable.example/app-timetable/timetable/Kebiao_review_list.html";

    /**
     * send comment
     */
    private static final String sendComment = "http://timetable.example/app-timetable/timetable/Kebiao_review_add.html";

    /**
     * historyTable
     */
    private static final String classHistory = "http://timetable.example/app-timetable/timetable/User_xq_kebiao.html";

    /**
     * editClass
     */
    private static final String editClass = "http://timetable.example/app-timetable/timetable/User_kebiao_modify.html";

    /**
     * delete Class
     */
    private static final String deleteClass = "http://timetable.example/app-timetable/timetable/User_kebiao_delete.html";

    /**
     * add Class
     */
    private static final String addClass = "http://timetable.example/app-timetable/timetable/User_kebiao_add.html";

    /**
     * get timeTableDate
     */
    private static final String timeTableDate = "http://timetable.example/app-timetable/user/User_config.html";

    /**
     * get currentWeek
     */
    private static final String getCurrentWeek = "http://config.example:8080/app-server/sp/Sp_config.html";

    /**
     * modify timeTableDate
     */
    private static final String modifyTimeTableDate = "http://timetable.example/app-timetable/user/User_config_modify.html";

    /**
     * request class table
     */
    public static void getUserTimeTable(final String usernumber, final Response.Listener<Userkebiaoparser> listener,
                                        final Response.ErrorListener errorListener) {

        // The user number is the only field this request sends.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("usernumber", usernumber);

        // The post is not made here. It happens only inside the callback's doRequest, which
        // finishRequsetLocalTime decides when to run, so anything that method adds to or changes
        // in the map is what reaches the server.
        new NetRequest().finishRequsetLocalTime(map, new RequestListener() {
            // The listener parameters are final because this anonymous class captures them and
            // uses them later, when doRequest runs.
            @Override
            public void doRequest(HashMap map) {
                // The map used here is the doRequest parameter, which shadows the local map. The
                // reply is requested as a Userkebiaoparser, whose kebiao list carries the
                // timetable entries to the listener.
                NetUtil.doPostRequest(UserTimeTable, map, listener, errorListener, Userkebiaoparser.class);
            }
        });

    }

    /**
     * search for class; empty filters are left out of the request
     *
     * @param weekId        周次
     * @param djj           第几大节
     * @param skcd          上课长度
     * @param xqj           星期几
     * @param content       搜索内容
     */
    public static void searchClass(String weekId, String djj, String skcd, String xqj, String content,
                                   String pageSize, String pageNo, final Response.Listener<Userkebiaoparser> listener,
                                   final Response.ErrorListener errorListener) {

        // The four optional filters are added only when non-null and non-empty. For example,
        // weekId "3" with djj "" and skcd null sends weekId=3 and leaves the djj and skcd keys out
        // entirely.
        HashMap<String, String> map = new HashMap<String, String>();

        if (weekId != null && !weekId.equals("")) {
            map.put("weekId", weekId);
        }

        if (djj != null && !djj.equals("")) {
            map.put("djj", djj);
        }

        if (skcd != null && !skcd.equals("")) {
            map.put("skcd", skcd);
        }

        if (xqj != null && !xqj.equals("")) {
            map.put("xqj", xqj);
        }

        // Unlike the filters, content is always present in the request; an empty search text goes
        // out as content with an empty value rather than being omitted.
        if (content.equals("")) {
            map.put("content", "");
        } else {
            map.put("content", content);
        }

        // The paging values are put in as given, with no empty check, unlike the filters above.
        map.put("pageSize", pageSize);
        map.put("pageNo", pageNo);

        new NetRequest().finishRequsetLocalTime(map, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                // Search results use the same reply type as the user's own table, so both are
                // handled as one list of course entries.
                NetUtil.doPostRequest(SearhClass, map, listener, errorListener, Userkebiaoparser.class);
            }
        });

    }

    /**
     * details in my class table
     */
    public static void getUserClassDetail(String kcbid, final Response.Listener<ClassDetailParser> listener,
                                          final Response.ErrorListener errorListener) {

        HashMap<String, String> map = new HashMap<String, String>();
        // Keyed by kcbid, the same key getClassDetail uses; the two calls differ only in endpoint.
        map.put("kcbid", kcbid);

        new NetRequest().finishRequsetLocalTime(map, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                // The ClassDetailParser reply carries the course in kcDetail and the users listed
                // with it in users.
                NetUtil.doPostRequest(UserClassDetail, map, listener, errorListener, ClassDetailParser.class);
            }
        });

    }

    /**
     * the details of a searched class
     */
    public static void getClassDetail(String kcbid, final Response.Listener<ClassDetailParser> listener,
                                      final Response.ErrorListener errorListener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("kcbid", kcbid);

        new NetRequest().finishRequsetLocalTime(map, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                NetUtil.doPostRequest(ClassDetail, map, listener, errorListener, ClassDetailParser.class);
            }
        });
    }

    /**
     * class comment
     */
    public static void getClassComment(String kid, int pageNo, int pageSize, final Response.Listener<ClassCommentParser> listener,
                                       final Response.ErrorListener errorListener) {

        // Logs the course id at error level before every comment fetch.
        Log.e("com.bravinix.time.table.request.kid", kid);

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("kid", kid);
        // The map holds only strings, so the int paging values are converted with String.valueOf;
        // pageNo 2 with pageSize 10 is sent as "2" and "10".
        map.put("pageNo", String.valueOf(pageNo));
        map.put("pageSize", String.valueOf(pageSize));

        new NetRequest().finishRequsetLocalTime(map, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                NetUtil.doPostRequest(ClassComment, map, listener, errorListener, ClassCommentParser.class);
            }
        });

    }

    /**
     * send comment
     */
    public static void sendClassComment(String usernumber, String kid, String content,
                                        final Response.Listener<SuperParser> listener, final Response.ErrorListener errorListener) {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("usernumber", usernumber);
        // The comment is tied to the course through kid, the same key getClassComment uses to list
        // comments. The reply is read only as a plain SuperParser.
        map.put("kid", kid);
        map.put("content", content);

        new NetRequest().finishRequsetLocalTime(map, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                NetUtil.doPostRequest(sendComment, map, listener, errorListener, SuperParser.class);
            }
        });
    }

    /**
     * choose the history class table
     *
     * @param term          学期
     * @param year          学年
     */
    public static void searchClassHistory(String usernumber, String term, String year,
                                          final Response.Listener<Userkebiaoparser> listener, final Response.ErrorListener errorListener) {

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("usernumber", usernumber);
        // The term and year parameters go out under the keys xq and xn; for example, term "1" is
        // sent as xq=1.
        map.put("xq", term);
        map.put("xn", year);

        new NetRequest().finishRequsetLocalTime(map, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                NetUtil.doPostRequest(classHistory, map, listener, errorListener, Userkebiaoparser.class);
            }
        });

    }

    /**
     * edit the details of a class
     *
     * @param kcbid         课程表ID
     * @param usernumber    user's number 用户号码
     * @param kcmc          class name 课程名称
     * @param jsmc          教师名称
     * @param ks            课室
     * @param xqj           星期
     * @param djj           第几大节
     * @param skcd          上课长度
     * @param qsz           起始周
     * @param jsz           结束周
     * @param dsz           单双周
     * @param color         颜色
     */
    public static void sendEditClass(String kcbid, String usernumber, String kcmc, String jsmc, String ks, String xqj,
                                     String djj, String skcd, String qsz, String jsz, String dsz, String color,
                                     final Response.Listener<SuperParser> listener, final Response.ErrorListener errorListener) {

        // All twelve fields are put into the map whatever their value, unlike searchClass, which
        // drops empty filters, so an edit resends the whole entry.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("kcbid", kcbid);
        map.put("usernumber", usernumber);
        map.put("kcmc", kcmc);
        map.put("jsmc", jsmc);
        map.put("ks", ks);
        map.put("xqj", xqj);
        map.put("djj", djj);
        map.put("skcd", skcd);
        map.put("qsz", qsz);
        map.put("jsz", jsz);
        map.put("dsz", dsz);
        map.put("color", color);

        new NetRequest().finishRequsetLocalTime(map, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                NetUtil.doPostRequest(editClass, map, listener, errorListener, Userkebiaoparser.class);
            }
        });

    }

    /**
     * delete class
     */
    public static void sendDeleteClass(String usernumber, String kcbid, final Response.Listener<SuperParser> listener,
                                       final Response.ErrorListener errorListener) {
        HashMap<String, String> map = new HashMap<String, String>();

        // Deleting sends both the user number and the class table id, the same pair addClass uses.
        map.put("usernumber", usernumber);
        map.put("kcbid", kcbid);

        new NetRequest().finishRequsetLocalTime(map, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                NetUtil.doPostRequest(deleteClass, map, listener, errorListener, SuperParser.class);
            }
        });

    }

    /**
     * get the time table config of the given type
     */
    public static void getTime(String usernumber, String conType, final Response.Listener<TimeParser> listener,
                               final Response.ErrorListener errorListener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("usernumber", usernumber);
        // conType selects which configuration is read; the reply is a TimeParser, whose only field
        // is week.
        map.put("conType", conType);

        new NetRequest().finishRequsetLocalTime(map, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                NetUtil.doPostRequest(timeTableDate, map, listener, errorListener, TimeParser.class);
            }
        });
    }

    /**
     * Writes a configuration value of the given conType, sending conDate and conName alongside it.
     * It is the counterpart of getTime, but it posts to a separate modify endpoint and is answered
     * with a bare SuperParser.
     */
    public static void setTime(String usernumber, String conType, String conDate, String conName,
                               final Response.Listener<SuperParser> listener, final Response.ErrorListener errorListener) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("usernumber", usernumber);
        map.put("conType", conType);
        map.put("conDate", conDate);
        map.put("conName", conName);

        new NetRequest().finishRequsetLocalTime(map, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                NetUtil.doPostRequest(modifyTimeTableDate, map, listener, errorListener, SuperParser.class);
            }
        });
    }

    /**
     * 添加课表
     */
    public static void addClass(String usernumber, String kcbid, final Response.Listener<SuperParser> listener,
                                final Response.ErrorListener errorListener) {
        HashMap<String, String> map = new HashMap<String, String>();

        // The keys match sendDeleteClass. The order in which they are put does not matter, because
        // a HashMap keeps no order.
        map.put("kcbid", kcbid);
        map.put("usernumber", usernumber);

        new NetRequest().finishRequsetLocalTime(map, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                NetUtil.doPostRequest(addClass, map, listener, errorListener, SuperParser.class);
            }
        });
    }

    /**
     * get the current week
     */
    public static void getCurrentWeek(String spId, String type, final Response.Listener<TimeParser> listener,
                                      final Response.ErrorListener errorListener) {
        HashMap<String, String> map = new HashMap<String, String>();
        // This is the only call here that sends no user number. It posts spId and type to the
        // config host, and its reply shares the TimeParser type with getTime.
        map.put("spId", spId);
        map.put("type", type);

        new NetRequest().finishRequsetLocalTime(map, new RequestListener() {
            @Override
            public void doRequest(HashMap map) {
                NetUtil.doPostRequest(getCurrentWeek, map, listener, errorListener, TimeParser.class);
            }
        });
    }
}
