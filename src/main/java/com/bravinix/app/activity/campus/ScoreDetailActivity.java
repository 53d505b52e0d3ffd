/*
 * Shows a swipeable detail page for each course passed in the launching Intent, starting at the
 * chosen position. onCreate reads the course list from the Intent or the saved state, builds a
 * pager of CourseDetailFragment pages and creates the "course_detail" cache that the pages read.
 * Each page shows cached detail JSON first; only when nothing is cached does it start a
 * CourseDetailLoader task, which stores successful replies in that cache. Pages drive the action
 * bar's refresh item through the activity's setRefreshActionState. Selecting a page or tapping
 * refresh acts on the fragment the adapter recorded for the current item.
 */
package com.bravinix.app.activity.campus;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravinix.app.activity.R;
import com.bravinix.app.data.Service;
import com.bravinix.app.parser.CourseDetailParser;
import com.bravinix.app.types.CourseType;
import com.bravinix.app.utils.IEasy;
import com.bravinix.app.utils.IEasyHttpApiV1;
import com.bravinix.app.utils.ImuJson;
import com.bravinix.app.utils.PreferencesHelper;

import java.util.ArrayList;

/**
 * 它显示出了用户所选择的每一门课程详细的信息
 * 用户可以通过向右或者向左滑动该界面来查看其他课程的详细信息
 */
public class ScoreDetailActivity extends SherlockFragmentActivity{
    /**
     * Prefs file "course_detail", keyed by cacheBaseName + PID + course_id; PID "20101234" and course
     * id "123" give "courseDetail20101234123".
     */
    private PreferencesHelper courseDetailCacheHelper;
    private ViewPager vPagerCourseDetail;
    private CourseType cType; //所选的某一门课程的所有信息
    private ArrayList<CourseType> courseTypes; //所选课程名字全部信息集合
    /**
     * Updated on every page selection and saved, so a recreated activity reopens the same course.
     */
    private int position; //所选课程的位置

    //过程状态
    private boolean isRefresh = false;
    private static String cacheBaseName = "courseDetail";

    //进度条，用于制作刷新的UI
    private View refreshView;
    Menu mOptionMenu;

    /**
     * Last requested loading state, kept so onCreateOptionsMenu can apply it when the menu is
     * built after a page has already started loading.
     */
    private boolean isShow;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_detail);

        // init ActionBar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.score_query_icon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //加载出进度条
        refreshView = View.inflate(this, R.layout.item_progress, null);

        // A fresh launch reads the Intent; a restore after rotation or similar reads the bundle
        // written by onSaveInstanceState.
        if ( savedInstanceState == null){
            //设置showing选项卡ID
            position = getIntent().getIntExtra("position", 0);
            //获得跳转的intent的全部课程Type信息
            courseTypes = getIntent().getParcelableArrayListExtra("courseTypes");

            //碰到异常就直接结束这个Act
            if (courseTypes ==null){
                // Without a course list there is nothing to page through, so the activity closes
                // and the return skips the pager setup below.
                finish();
                return;
            }

            //通过position来获得所选课程
            cType = courseTypes.get(position);
            getSupportActionBar().setTitle(cType.course_name);

        } else {
            //否则如果savedInstanceState原来有存数据就加载出来，这里再次显示都是针对锁屏，或者是转向时候的操作
            position = savedInstanceState.getInt("position", 0);
            //获得保存的全部课程Type信息
            courseTypes = savedInstanceState.getParcelableArrayList("courseTypes");
            cType =courseTypes.get(position);
        }

        //寻找控件
        vPagerCourseDetail = (ViewPager) findViewById(R.id.vPager_course_detail);

        //设置Adapter
        vPagerCourseDetail.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        //设置当前页数
        vPagerCourseDetail.setCurrentItem(position);
        // Keeps up to 20 pages on each side of the current one alive, so swiping back does not
        // rebuild pages and restart their loads.
        vPagerCourseDetail.setOffscreenPageLimit(20);

        //设置监听器
        vPagerCourseDetail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                position = i;
                // The title follows the selected course, and the page's updateUI also re-applies
                // that page's loading state to the shared refresh item.
                getSupportActionBar().setTitle(courseTypes.get(i).course_name);

                PagerAdapter pagerAdapter = (PagerAdapter) vPagerCourseDetail.getAdapter();

                //获得当前的CourseDetailFragment，并更新视图
                pagerAdapter.getCurrentFragment().updateUI();

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

        });
        // The restore branch sets no title, so this line covers both branches.
        getSupportActionBar().setTitle(courseTypes.get(position).course_name);

        // Created at the end of onCreate; pages read this field in their onActivityCreated, which
        // runs after the activity's onCreate returns.
        courseDetailCacheHelper = new PreferencesHelper(ScoreDetailActivity.this, "course_detail");

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
        outState.putParcelableArrayList("courseTypes", courseTypes);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.score_detail, menu);
        mOptionMenu = menu;
        // Applies a loading state requested before the menu existed.
        setRefreshActionState(isShow);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            // Refreshes only the visible page; its refresh does nothing while its loader is still
            // running.
            case R.id.action_refresh: {
                ((PagerAdapter) vPagerCourseDetail.getAdapter())
                        .getCurrentFragment()
                        .refresh();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * While true the spinner replaces the refresh item; before the menu exists the state is only
     * remembered in isShow.
     */
    private void setRefreshActionState(boolean isShow) {
        this.isShow = isShow;
        if (mOptionMenu != null) {
            MenuItem item = mOptionMenu.findItem(R.id.action_refresh);
            item.setActionView(isShow ? refreshView : null);
        }
    }

    /**
     * Records position to fragment so the activity can reach the page on screen.
     */
    class PagerAdapter extends FragmentPagerAdapter {
        SparseArray<CourseDetailFragment> courseFragments = new SparseArray<CourseDetailFragment>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Creates a page once per position and reuses it afterwards.
            if (courseFragments.indexOfKey(i) < 0){
                courseFragments.put(i, new CourseDetailFragment(courseTypes.get(i)));
            }
            return courseFragments.get(i);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore the fragment manager hands back the saved fragment without getItem.
            CourseDetailFragment fragment = (CourseDetailFragment) super.instantiateItem(container, position);
            // Records whichever fragment came back, new or restored, so getCurrentFragment finds
            // it.
            courseFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return courseTypes.size();
        }

        /**
         * Returns null when the current position has not been instantiated yet.
         */
        public CourseDetailFragment getCurrentFragment(){
            int what = vPagerCourseDetail.getCurrentItem();
            return courseFragments.get(what);
        }
    }


    /**
     * Static nested class: it uses the activity's cache helper, cacheBaseName and refresh action state.
     */
    public static class CourseDetailFragment extends SuperFragment<ScoreDetailActivity> {
        /**
         * State codes for loadState; the default 0 matches no case, so it only records the value.
         */
        public static final int LOADING = 1;
        public static final int LOADING_END = 2;
        public static final int LOAD_FAIL= -1;
        private CourseDetailParser parser;
        private CourseType cType;
        /**
         * Saved and replayed on restore so the refresh item and failure text match the page's last
         * state.
         */
        private int state;
        private PullToRefreshListView pTRLViewCourseDetail;
        private TextView tViewGrade;
        private TextView tViewCourseName;
        private TextView tViewTeacherName;
        private TextView tViewCourseNature;
        private TextView tViewGradePeaceTime;
        private TextView tViewGradeMakeUp;
        private TextView tViewFinalExam;
        private TextView tViewCredit;
        private TextView tViewGPA;
        /**
         * Non-null while a request runs; refresh checks it to avoid a second task, and
         * onPostExecute clears it.
         */
        private CourseDetailLoader loader;
        private String cacheDetailName;
        private PreferencesHelper courseDetailCacheHelper;


        /**
         * The no-argument constructor sets neither field. cType comes back from the saved bundle,
         * and cacheDetailName is made from it again.
         */
        public CourseDetailFragment(CourseType courseType) {
            this.cType = courseType;
            cacheDetailName = cacheBaseName + Service.getInstance().currentUserPID + cType.course_id;
        }

        /**
         * Used when the framework recreates the page; onActivityCreated then fills cType and
         * cacheDetailName from the bundle.
         */
        public CourseDetailFragment(){}

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = null;
            // Inflates only when there is a container; otherwise no view is returned and the text
            // views stay unset.
            if (container != null) {
                rootView = View.inflate(getActivity(), R.layout.fragment_score_datail, null);
                initView(rootView);
            }
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Borrows the activity's helper, so entries written here are the ones the activity's
            // cache file holds.
            courseDetailCacheHelper = ((ScoreDetailActivity) getActivity()).courseDetailCacheHelper;
            // On a fresh page the cache is read first and the network is used only when nothing is
            // cached. On restore the course comes from the bundle, the cache name is rebuilt and
            // the saved state is replayed without starting a new request.
            if (savedInstanceState == null) {
                initFromCache();
                if (parser == null)
                    refresh();
            } else {
                state = savedInstanceState.getInt("state");
                cType = (CourseType) savedInstanceState.getParcelable("cType");
                cacheDetailName = cacheBaseName + Service.getInstance().currentUserPID + cType.course_id;
                initFromCache();
                loadState(state);
            }
            updateUI();
        }

        private void setRefreshActionState(boolean isShow) {
            ((ScoreDetailActivity) getActivity()).setRefreshActionState(isShow);
        }

        private void initFromCache() {
            String json = courseDetailCacheHelper.getString(cacheDetailName, null);
            // parser stays null when no cached text exists, which is what makes the fresh path
            // call refresh.
            if (json != null)
                parser = (CourseDetailParser) ImuJson.fromJson(json, CourseDetailParser.class);
        }

        /**
         * Marks LOADING right away; onPreExecute sets it again before the background work starts.
         */
        public void refresh() {
            if (loader == null) {
                loader = new CourseDetailLoader();
                loader.execute();
                loadState(LOADING);
            }
        }

        private void initView(View rootView) {
            tViewGrade = (TextView) rootView.findViewById(R.id.tView_grade);
            tViewCourseName = (TextView) rootView.findViewById(R.id.tView_course_name);
            tViewTeacherName = (TextView) rootView.findViewById(R.id.tView_teacher_name);
            tViewCourseNature = (TextView) rootView.findViewById(R.id.tView_nature);
            tViewGradePeaceTime = (TextView)rootView.findViewById(R.id.tView_grade_peacetime);
            tViewGradeMakeUp = (TextView) rootView.findViewById(R.id.tView_grade_make_up);
            tViewFinalExam = (TextView) rootView.findViewById(R.id.tView_grade_final_exam);
            tViewCredit= (TextView)rootView.findViewById(R.id.tView_credit);
            tViewGPA= (TextView)rootView.findViewById(R.id.tView_gpa);
        }

        /**
         * 更新界面的显示
         */
        public void updateUI() {
            // Course name, teacher and grade come from cType and show even before any detail is
            // loaded.
            if (null != cType) {
                tViewGrade.setText(cType.getGradeDescribe());
                tViewGrade.setBackgroundColor(getResources().getColor(cType.getItemColorId()));
                tViewCourseName.setText(cType.course_name);
                tViewTeacherName.setText(cType.teacher_name);
            }

            if (null != parser) {
                tViewCourseNature.setText(parser.kcxz);
                setViewText(tViewGradePeaceTime, parser.pscj);
                setViewText(tViewFinalExam, parser.qmcj);
                setViewText(tViewGradeMakeUp, (parser.bkcj.equals("") || parser == null) ? " 无 " : parser.bkcj);
                setViewText(tViewCredit, parser.xf);
                // A jd equal to Float.MIN_NORMAL is passed as null, which hides the GPA view.
                setViewText(tViewGPA, parser.jd == Float.MIN_NORMAL ? null : parser.jd+"");
            }

            // Re-applies this page's state, since the refresh item is shared by all pages.
            loadState(state);
        }

        /**
         * Null or empty text hides the view instead of showing a blank cell; both branches take
         * the course's item color.
         */
        private void setViewText(TextView view, String text){
            view.setBackgroundColor(getResources().getColor(cType.getItemColorId()));

            if (text == null || text.equals("")) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                view.setText(text);
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("state", state);
            outState.putParcelable("cType", cType);
        }

        /**
         * The load-fail text is visible only in LOAD_FAIL; LOADING shows the spinner, and the
         * other two cases hide it.
         */
        private void loadState(int state) {
            this.state = state;
            switch (state) {
                case LOADING: {
                    setRefreshActionState(true);
                    findViewById(R.id.tView_load_fail).setVisibility(View.GONE);
                    break;
                }
                case LOADING_END: {
                    setRefreshActionState(false);
                    findViewById(R.id.tView_load_fail).setVisibility(View.GONE);
                    break;
                }
                case LOAD_FAIL: {
                    findViewById(R.id.tView_load_fail).setVisibility(View.VISIBLE);
                    setRefreshActionState(false);
                    break;
                }
            }
        }

        class CourseDetailLoader extends AsyncTask<Integer, Integer, Integer> {
            public static final int ERROR = -1;

            CourseDetailParser detailParser;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loadState(LOADING);
            }

            @Override
            protected Integer doInBackground(Integer... integers) {
                IEasy iEasy = new IEasy(new IEasyHttpApiV1("campus.app.example"));
                String result = iEasy.courseDetail(
                        Service.getInstance().currentUserPID,
                        cType.course_id);
                int state = 1;
                // Errors from the request skip parsing. Otherwise a parsed reply with xkkh set
                // gets code 1 before isSucceed is checked, and only a successful reply's raw text
                // is cached under cacheDetailName.
                if (iEasy.isWrong())
                    state = ERROR;
                else {
                    detailParser = (CourseDetailParser) ImuJson.fromJson(result,  CourseDetailParser.class);
                    if (detailParser.xkkh != null)
                        detailParser.code = 1;
                    if (detailParser.isSucceed()) {
                        courseDetailCacheHelper.setString(cacheDetailName, result);
                        state = 1;
                    } else
                        state = ERROR;
                }
                return state;
            }

            @Override
            protected void onPostExecute(Integer state) {
                // Cleared first so a later refresh can start a new task even if this page has been
                // detached.
                loader = null;
                super.onPostExecute(state);
                switch (state) {
                    case ERROR: {
                        // Toasts and views need an attached activity, so a detached page skips
                        // them.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.refresh_fail, Toast.LENGTH_LONG).show();
                            loadState(LOAD_FAIL);
                            updateUI();
                        }
                        break;
                    }
                    case 1: {
                        // The parser is kept even when detached, so the page shows it the next
                        // time updateUI runs.
                        parser = detailParser;
                        if (getActivity() != null) {
                            loadState(LOADING_END);
                            updateUI();
                        }
                        break;
                    }
                }
            }
        }
    }
}
