/*
 * Shows one user's classes for a chosen term as a list and opens a class's detail page when a row
 * is tapped. Callers set userNumber, termNumber and yearNumber and then call toGetData, which
 * sends a Volley request. A successful response appends its entries to classList and notifies the
 * adapter, which renders each entry as a row. ClassContent and the comparator classes serve the
 * card-based flow in the companion runnables, which sort ClassContent lists by name, teacher, week
 * or weekday.
 */
package com.bravinix.app.timeTable;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravinix.app.dialog.XiaomuBusyDialog;
import com.bravinix.app.timeTable.net.TimeTableNetRequest;
import com.bravinix.app.timeTable.parser.Classmetadataparser;
import com.bravinix.app.timeTable.parser.Userkebiaoparser;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 用于显示个人课表的Fragment
 */
public class PersonalClassFragment extends Fragment {

    private ListView termClassList;
    private ClassHistoryAdapter classHistoryAdapter;
    /**
     * Rows from every successful response are appended here, and only clearData empties the list,
     * so two loads without a clear show both result sets.
     */
    private List<Classmetadataparser> classList;
    private XiaomuBusyDialog busyDialog;


    /**
     * All three must be non-null and non-empty before toGetData, or getData sends no request.
     */
    public String userNumber, termNumber, yearNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.time_table_term_class, null);
        // The dialog needs the hosting Activity, so it is created here rather than at field
        // initialisation.
        busyDialog = new XiaomuBusyDialog(getActivity());
        // initView must run before setListener, because the listener is attached to the ListView
        // that initView looks up.
        initView(view);
        setListener();
        return view;
    }

    private void initView(View v) {
        termClassList = (ListView) v.findViewById(R.id.time_table_term_class_list);
        classList = new ArrayList<Classmetadataparser>();
        classHistoryAdapter = new ClassHistoryAdapter();
        termClassList.setAdapter(classHistoryAdapter);
    }

    /**
     * 发送网络请求获取课程数据
     */
    private void getData(String userNumber, String termNumber, String yearNumber) {
        // The dialog is dismissed in both the success listener and the error callback.
        busyDialog.show();
        if (userNumber != null && !userNumber.equals("") && termNumber != null && !termNumber.equals("") && yearNumber != null && !yearNumber.equals("")) {
            TimeTableNetRequest
                    .searchClassHistory(userNumber, termNumber, yearNumber, new ClassHistoryListener(), new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            busyDialog.dismiss();
                            Log.e("com.bravinix.personal.class.volley.error", "-------------volleyError");
                            Toast.makeText(getActivity(), "十分抱歉，当前网络状态不稳定，获取数据失败", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
        }
    }

    /**
     * 用于外围调用的发送数据请求
     */
    public void toGetData() {
        // Uses whatever values the public fields hold at the moment of the call.
        getData(userNumber, termNumber, yearNumber);
    }

    /**
     * Empties the backing list without notifying the adapter; calling it before toGetData makes
     * the next response replace the rows instead of adding to them.
     */
    public void clearData() {
        classList.clear();
    }

    private void setListener() {
        termClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //id为-1的项不响应点击
                if (l != -1) {
                    // getItemId returns the position, so the row id cast back to int is the index
                    // into classList.
                    int position = (int) l;
                    ViewPageFragment viewPageFragment = (ViewPageFragment) SlidingActivity.fragmentMap.get("contentFragment");
                    // kid is converted to a string, and the last argument is passed as null.
                    viewPageFragment.switchContent(3, classList.get(position).kcbid, String.valueOf(classList.get(position).kid), null);
                }
            }
        });
    }

    private class ClassHistoryListener implements Response.Listener<Userkebiaoparser> {

        @Override
        public void onResponse(Userkebiaoparser userkebiaoparser) {
            busyDialog.dismiss();
            // On failure the list stays untouched and only a toast is shown; on success the
            // adapter is notified even when no rows were added.
            if (userkebiaoparser.isSucceed()) {
                Log.e("com.bravinix.personal.class.userkebiaoparser.size", String.valueOf(userkebiaoparser.kebiao.size()));
                classList.addAll(userkebiaoparser.kebiao);
                if (userkebiaoparser.kebiao.size() == 0) {
                    Toast.makeText(getActivity(), "所选学期课程列表为:空!", Toast.LENGTH_SHORT).show();
                }
                classHistoryAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), "很抱歉,获取当前数据失败,请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class ClassHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return classList.size();
        }

        @Override
        public Object getItem(int position) {
            return classList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            //使用addMoreClassList布局并隐藏添加按钮
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.time_table_add_more_class_list, null);
                holder = new ViewHolder();
                holder.addBtn = (ImageView) convertView.findViewById(R.id.time_table_add_more_class_list_add_btn);
                holder.className = (TextView) convertView.findViewById(R.id.time_table_add_more_class_list_class_name);
                holder.teacher = (TextView) convertView.findViewById(R.id.time_table_add_more_class_list_teacher);
                holder.classroom = (TextView) convertView.findViewById(R.id.time_table_add_more_class_list_classroom);
                holder.classTime = (TextView) convertView.findViewById(R.id.time_table_add_more_class_list_class_time);
                holder.classWeek = (TextView) convertView.findViewById(R.id.time_table_add_more_class_list_class_week);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.className.setText(classList.get(position).kcmc);
            holder.teacher.setText(classList.get(position).jsmc);
            holder.classroom.setText(classList.get(position).ks);
            // With xqj 2, djj 3 and skcd 2 the text is "周2 第3-4节"; with skcd 1 it becomes "第3-3节",
            // because the range is always printed.
            holder.classTime.setText("周"
                    + classList.get(position).xqj
                    + " 第"
                    + classList.get(position).djj
                    + "-"
                    + (classList.get(position).skcd + (classList.get(position).djj) - 1)
                    + "节");
            // dsz "单" adds an odd-week suffix and "双" an even-week suffix; any other value shows
            // the plain week range.
            if (classList.get(position).dsz.equals("单")) {
                holder.classWeek.setText("第"
                        + classList.get(position).qsz
                        + "-"
                        + classList.get(position).jsz
                        + "周单周");
            } else if (classList.get(position).dsz.equals("双")) {
                holder.classWeek.setText("第"
                        + classList.get(position).qsz
                        + "-"
                        + classList.get(position).jsz
                        + "周双周");
            } else {
                holder.classWeek.setText("第"
                        + classList.get(position).qsz
                        + "-"
                        + classList.get(position).jsz
                        + "周");
            }
            holder.addBtn.setVisibility(View.GONE);
            return convertView;
        }
    }

    private class ViewHolder {
        private ImageView addBtn;
        private TextView className, teacher, classroom, classTime;
        private TextView classWeek;
    }

    /**
     * Holds the display text for one card, plus numeric day and week fields for sorting and the
     * two ids passed to the detail page on click.
     */
    class ClassContent {
        String className;
        String teachersname;
        String classTime;
        String classLastLength;
        String location;
        String EditID;
        String ID;
        int daynumber;
        int startweek;
        int endweek;
    }

    class ComparatorClassName implements Comparator<ClassContent> {
        /**
         * A Locale.CHINA collator orders the names by that locale's collation rules instead of by
         * raw char codes; each comparator instance gets its own collator.
         */
        RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);
        @Override
        public int compare(ClassContent s, ClassContent t1) {
            String data1 = s.className;
            String data2 = t1.className;
            return collator.compare(data1, data2);
        }
    }

    class ComparatorTeachersName implements Comparator<ClassContent> {
        RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance(Locale.CHINA);

        @Override
        public int compare(ClassContent s, ClassContent t1) {
            String data1 = s.teachersname;
            String data2 = t1.teachersname;
            return collator.compare(data1, data2);
        }
    }

    class ComparatorStartWeek implements Comparator<ClassContent> {

        @Override
        public int compare(ClassContent s, ClassContent t1) {
            int data1 = s.startweek;
            int data2 = t1.startweek;
            // The explicit three-way test returns -1, 0 or 1, for example -1 for week 3 against
            // week 5, without relying on subtraction.
            return (data1>data2)?1:(data1 < data2)?-1:0;
        }
    }

    class ComparatorEndweek implements Comparator<ClassContent> {

        @Override
        public int compare(ClassContent s, ClassContent t1) {
            int data1 = s.endweek;
            int data2 = t1.endweek;
            return (data1>data2)?1:(data1 < data2)?-1:0;
        }
    }

    class ComparatorDayNumber implements Comparator<ClassContent> {

        @Override
        public int compare(ClassContent s, ClassContent t1) {
            int data1 = s.daynumber;
            int data2 = t1.daynumber;
            return (data1>data2)?1:(data1 < data2)?-1:0;
        }
    }
}
