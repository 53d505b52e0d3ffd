/*
 * Shows one semester's course scores in a pull-to-refresh list and stores them as JSON in the
 * "score_app" preferences under a key built from the user, school year and semester. onCreate
 * restores the key and semester from a saved Bundle when there is one, then reads the cached list
 * if nothing is loaded yet. onActivityCreated starts a ScoreLoader only while the list is still
 * empty, and pulling down starts another. The loader fetches and parses on a background thread. On
 * success, onPostExecute swaps in the new list, writes it back to the cache and refreshes the
 * adapter. Tapping a row opens ScoreDetailActivity with the whole list and the tapped index.
 */
package com.bravinix.app.activity.campus;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.util.LogUtils;
import com.bravinix.app.activity.R;
import com.bravinix.app.data.Service;
import com.bravinix.app.parser.CourseParser;
import com.bravinix.app.types.CourseType;
import com.bravinix.app.types.SchoolYearType;
import com.bravinix.app.utils.IEasy;
import com.bravinix.app.utils.IEasyHttpApiV1;
import com.bravinix.app.utils.ImuJson;
import com.bravinix.app.utils.PreferencesHelper;

import java.util.ArrayList;

public class ScoreListFragment extends ScoreQueryFragment {

    public final static int REFRESH = 0;
    public final static int FIREST_LOAD = 1;
    private static final String BASE_CACHE_NAME = "scorelist";
    private SchoolYearType schoolYearType;
    private PreferencesHelper cachehelper;
    private ArrayList<CourseType> courseTypes = new ArrayList<CourseType>();
    private ScoreBaseAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * Preferences key for this semester's list. The no-arg constructor leaves it null, so it then
     * comes only from the saved Bundle.
     */
    private String cacheName;

    /**
     * Leaves schoolYearType and cacheName null; they are set only by retainData from a saved
     * Bundle.
     */
    public ScoreListFragment() {
    }

    /**
     * The cache key joins the prefix, the student's PID, school year and semester. For PID "20101234",
     * getSchoolYear() "2013-2014" and getSemester() 2, the key is "scorelist201012342013-20142".
     */
    public ScoreListFragment(SchoolYearType schoolYearType) {
        this.schoolYearType = schoolYearType;
        cacheName = BASE_CACHE_NAME + Service.getInstance().currentUserPID + schoolYearType.getSchoolYear() + schoolYearType.getSemester();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be created before initCache, which reads through it.
        cachehelper = new PreferencesHelper(getActivity(), "score_app");
        retainData(savedInstanceState);
        // Skips the cache when the list already holds items, so loaded data is not replaced by the
        // stored copy.
        if (courseTypes.isEmpty()) {
            initCache();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are saved so that a fragment rebuilt through the no-arg constructor can
        // rebuild its cache key and its request.
        outState.putString("cacheName", cacheName);
        outState.putParcelable("schoolYearType", schoolYearType);

    }

    /**
     * On first creation the Bundle is null, and the values set by the constructor stay as they
     * are.
     */
    private void retainData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            cacheName = savedInstanceState.getString("cacheName");
            schoolYearType = savedInstanceState.getParcelable("schoolYearType");
        }
    }

    public void initCache() {
        // A null default marks a missing entry; the list then stays empty, so onActivityCreated
        // loads from the network.
        String cacheStr = cachehelper.getString(cacheName, null);
        if (cacheStr != null) {
            // The anonymous TypeToken subclass keeps the generic type ArrayList<CourseType>, so
            // Gson builds CourseType elements instead of maps.
            courseTypes = (ArrayList<CourseType>) ImuJson.fromJson(cacheStr, new TypeToken<ArrayList<CourseType>>() {
            }.getType());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = null;
        // With no container nothing is inflated and null is returned; onActivityCreated checks
        // getView() for this case.
        if (container != null) {
            viewRoot = View.inflate(getActivity(), R.layout.fragment_score_list, null);
            initListView(viewRoot);
        }
        return viewRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads automatically only when a view exists and neither the cache nor an earlier load
        // filled the list. setRefreshing shows the indicator, which onPostExecute stops.
        if (getView() != null && courseTypes.isEmpty()) {
            listView.setRefreshing();
            new ScoreLoader().execute();
        }
    }

    private void initListView(View viewRoot) {
        adapter = new ScoreBaseAdapter();
        listView = (PullToRefreshListView) viewRoot.findViewById(R.id.pTRLView_scores);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows count in the click position, so they are subtracted to index
                // courseTypes; with one header, position 3 becomes index 2.
                position = position - ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
                selectItem(position);
            }
        });
        listView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.getRefreshableView().setDivider(null);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                new ScoreLoader().execute();
            }
        });
    }

    private void selectItem(int position) {
        Intent intent = new Intent(getActivity(), ScoreDetailActivity.class);
        // Sends the full list plus an index rather than a single course.
        intent.putParcelableArrayListExtra("courseTypes", courseTypes);
        intent.putExtra("position", position);
        startActivity(intent);
    }

    public void cacheData() {
        // Overwrites the entry under cacheName; initCache reads the same key back.
        cachehelper.setString(cacheName, ImuJson.toJson(courseTypes));
    }

    /**
     * Reads the fragment's courseTypes field on every call, so after the loader reassigns that
     * field, notifyDataSetChanged is enough to show the new list.
     */
    class ScoreBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return courseTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return courseTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only new rows are inflated and given a ViewHolder; recycled rows reuse the views
            // their holder already found.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.adapter_score_item2, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            CourseType cType = courseTypes.get(position);
            holder.tViewGradle.setText(cType.getGradeDescribe());
            // getItemColorId is resolved through getResources().getColor, so it must be a color
            // resource id.
            holder.tViewGradle.setBackgroundColor(getResources().getColor(cType.getItemColorId()));
            holder.tViewCourseName.setText(cType.course_name);
            holder.tViewTeacherName.setText(cType.teacher_name);
            return convertView;
        }

        class ViewHolder {
            public TextView tViewGradle, tViewCourseName, tViewTeacherName;

            public ViewHolder(View parent) {
                tViewGradle = (TextView) parent.findViewById(R.id.tView_gradle);
                tViewCourseName = (TextView) parent.findViewById(R.id.tView_course_name);
                tViewTeacherName = (TextView) parent.findViewById(R.id.tView_teacher_name);
            }
        }

    }

    /**
     * 获取成绩列表
     */
    class ScoreLoader extends AsyncTask<Integer, Integer, Integer> {
        /**
         * Set in doInBackground and read in onPostExecute only when the result is 1.
         */
        CourseParser parser;
        @Override
        protected Integer doInBackground(Integer... params) {
            // Asks for the current user's scores for this fragment's year and semester; the
            // semester is sent as a string.
            IEasy iEasy = new IEasy(new IEasyHttpApiV1("campus-api.example"));
            String result = iEasy.userScoreDetail(Service.getInstance().currentUserPID, schoolYearType.getSchoolYear(),
                    "" + schoolYearType.getSemester(), null);
            int res;
            // An error reported by iEasy gives -1 without parsing. Otherwise the result is 1 only
            // when the parsed response has a non-null list.
            if (iEasy.isWrong()) {
                res = -1;
            } else {
                LogUtils.i(result);
                parser = (CourseParser) ImuJson.fromJson(result, CourseParser.class);
                res = parser.list != null ? 1
                        : -1;
            }
            return res;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Only -1 and 1 are handled. The toast is skipped when the fragment is no longer
            // attached.
            switch (integer) {
            case -1:
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.refresh_fail, Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                // Empties the old list object, then points the field at the parsed list, which the
                // adapter and cacheData use from then on.
                courseTypes.clear();
                courseTypes = parser.list;
                cacheData();
                adapter.notifyDataSetChanged();
                break;
            }
            // Runs for both outcomes, so the refresh indicator stops whether the load failed or
            // succeeded.
            listView.onRefreshComplete();
        }
    }
}
