/*
 * Central timetable fragment that owns a header bar and swaps four child fragments in one content
 * area, indexed 0 timetable, 1 term class list, 2 add-class screen and 3 class detail.
 * switchContent is the path between them: one transaction hides, shows, adds or removes children,
 * passes arguments to the detail and add-class screens, records lastContent and currentContent,
 * then reconfigures the title, header buttons and back icon for the new index. It writes
 * SlidingActivity's static menu, child and edit-mode flags that the activity's back handling
 * reads. Title clicks open a week picker dialog on the timetable or a year and term picker on the
 * term list, which update the child fragments' fields and make them reload.
 */
package com.bravinix.app.timeTable;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravinix.app.activity.R;
import com.android.volley.Response;
import com.bravinix.app.parser.SuperParser;
import com.bravinix.app.timeTable.parser.Classmetadataparser;
import com.bravinix.app.timeTable.parser.TimeParser;
import com.bravinix.app.timeTable.parser.Userkebiaoparser;
import com.bravinix.app.utils.ImuJson;

import net.simonvt.numberpicker.NumberPicker;

public class ViewPageFragment extends Fragment {
    private RelativeLayout Head_layout;
    private View mView;
    private RelativeLayout showLeft;
    private RelativeLayout headAdd;
    private RelativeLayout headRefresh;
    /**
     * Starts at 0, which matches the timetable committed in onCreateView.
     */
    public int currentContent;
    /**
     * Index shown before the latest switch; SlidingActivity.onBackPressed reads it together with
     * currentContent.
     */
    public int lastContent = 0;
    /**
     * Maps indices 0 to 3 to the four children filled in onCreateView; switchContent and
     * removeFragment look up by index, so an index outside 0..3 yields null.
     */
    private SparseArray<Fragment> fragmentSparseArray = new SparseArray<>();
    private MyPageChangeListener myPageChangeListener;
    private TimeTableTitleListener timeTableTitleListener;
    private SelectorTermTitleListener selectorTermTitleListener;
    private Dialog weekSelector;
    private Dialog termSelector;
    private TimeTableFragment timeTableFragment;
    private PersonalClassFragment personalClassFragment;
    private AddMoreClassFragment addMoreClassFragement;
    private ClassDetailFragment classDetailFragment;
    private ImageView backBtn;
    private weekListAdapter weekAdapter;
    private ListView weekList;
    private NumberPicker yearPicker;
    private NumberPicker termPicker;
    private String[] yearItems;
    /**
     * Twenty-two week labels; week number n maps to weekItems[n - 1], so showWeek and currentWeek
     * must lie in 1..22 wherever they index this array.
     */
    private String[] weekItems = new String[]{"第一周", "第二周", "第三周", "第四周", "第五周",
            "第六周", "第七周", "第八周", "第九周", "第十周",
            "十一周", "十二周", "十三周", "十四周", "十五周",
            "十六周", "十七周", "十八周", "十九周", "二十周",
            "二十一周", "二十二周"};
    /**
     * Labels for termPicker, whose values run 1..3 and map to index value - 1.
     */
    private String[] termItems = new String[]{"第1学期", "第2学期", "第3学期"};

    //标题文字显示当前第？周
    private TextView titleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mView = inflater.inflate(R.layout.view_pager, null);

        showLeft = (RelativeLayout) mView.findViewById(R.id.view_pager_drawer_button_layout);
        backBtn = (ImageView) mView.findViewById(R.id.view_pager_back_btn);
        headAdd = (RelativeLayout) mView.findViewById(R.id.time_table_view_pager_add_rel);
        headRefresh = (RelativeLayout) mView.findViewById(R.id.time_table_view_pager_refresh_rel);
        // All four children are created once per view creation; only the timetable is committed
        // now, and the others are added by switchContent when first selected.
        timeTableFragment =new TimeTableFragment();
        personalClassFragment = new PersonalClassFragment();
        addMoreClassFragement = new AddMoreClassFragment();
        classDetailFragment = new ClassDetailFragment();
        weekAdapter = new weekListAdapter();
        titleText = (TextView) mView.findViewById(R.id.view_pager_title);
        titleText.setText("我的课表");
        titleText.setVisibility(View.VISIBLE);
        timeTableTitleListener = new TimeTableTitleListener();
        selectorTermTitleListener = new SelectorTermTitleListener();
        titleText.setOnClickListener(timeTableTitleListener);
        Head_layout = (RelativeLayout) mView.findViewById(R.id.view_pager_head_layout);
        fragmentSparseArray.put(0, timeTableFragment);  //fragement库
        fragmentSparseArray.put(1, personalClassFragment);
        fragmentSparseArray.put(2, addMoreClassFragement);
        fragmentSparseArray.put(3, classDetailFragment);
        FragmentTransaction mFragementTransaction = getActivity().getSupportFragmentManager().beginTransaction(); //Activity至Fragment
        // Uses the activity's fragment manager, so the children live beside this fragment in that
        // manager rather than in a child manager.
        mFragementTransaction.replace(R.id.content_area, timeTableFragment);
	mFragementTransaction.commit();
        return mView;
    }





    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //设置左侧滑动按钮
        showLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the timetable the drawer button opens the activity's left menu; on any other
                // screen it returns to the timetable with empty ids and no metadata.
                if(currentContent==0){
                    ((SlidingActivity) getActivity()).showLeft();
                }else {
                    switchContent(0, "", "",null);
                }
            }
        });

        headAdd.setOnClickListener(new HeadLayoutAddClassListener());
        headRefresh.setOnClickListener(new HeadLayoutRefreshClassListener());
    }

    //first的判断
    public boolean isFirst() {
        // The timetable index counts as the first screen.
        return currentContent == 0 ? true : false;
    }

    //isEnd的判断
    public boolean isEnd() {
        // The class detail index counts as the last screen.
        return currentContent == 3 ? true : false;
    }

    //设置myPageChangeListener
    public void setMyPageChangeListener(MyPageChangeListener listen) {
        this.myPageChangeListener = listen;
    }

    /**
     * 四个覆盖的fragment切换过程
     * @param content
     */
    public void switchContent(int content, String userClassId, String classId,Classmetadataparser classmeta) {
        // Switching to the index already shown does nothing, header update included.
        if (currentContent != content) {
            FragmentTransaction mFragementTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            // A child not yet added is added after hiding the current one; an added child is
            // shown, and the add-class screen (2) is removed rather than hidden when leaving it,
            // so the next visit to 2 takes the add path again.
            if (!fragmentSparseArray.get(content).isAdded()) {
                //当前选择的Fragment尚未添加，那么将其加入
                mFragementTransaction.hide(fragmentSparseArray.get(currentContent))
                        .add(R.id.content_area, fragmentSparseArray.get(content));  //那个Fragment区域，那个fragement
            } else {
                if (currentContent == 2) {
                    //当前显示的是蹭课界面，则需要将其删去
                    mFragementTransaction.remove(fragmentSparseArray.get(currentContent))
                            .show(fragmentSparseArray.get(content));
                } else {
                    mFragementTransaction.hide(fragmentSparseArray.get(currentContent))
                            .show(fragmentSparseArray.get(content));
                }
            }

            // Leaving the detail screen clears the child flag, broadcasts the unregister action,
            // and removes the detail fragment, so it is added afresh on the next visit.
            if (currentContent == 3) {
                SlidingActivity.isChildFragmentShowing = false;
                Intent unregistIntent = new Intent();
                unregistIntent.setAction("com.bravinix.intent.action.unregistreceiver");
                getActivity().sendBroadcast(unregistIntent);
                mFragementTransaction.remove(fragmentSparseArray.get(currentContent));
            }

            // Passes both ids to the detail screen; editing is enabled unless it was opened from
            // the add-class screen, for example from 0 editModeEnable is true and setHide(false),
            // from 2 it is false and setHide(true).
            if (content == 3) {
                classDetailFragment.setUserClassId(userClassId);
                classDetailFragment.setClassId(classId);
                classDetailFragment.resetUserClassIdCopy();
                if (currentContent != 2) {
                    SlidingActivity.editModeEnable = true;
                    classDetailFragment.setHide(false);
                } else {
                    SlidingActivity.editModeEnable = false;
                    classDetailFragment.setHide(true);
                }
            }

            // Metadata reaches the add-class screen only when non-null, as zs plus the string
            // forms of xqj, djj and skcd.
            if (content == 2 && classmeta != null) {
                addMoreClassFragement.setVar(classmeta.zs,String.valueOf(classmeta.xqj),
                        String.valueOf(classmeta.djj),String.valueOf(classmeta.skcd));
            }
            // The indices are updated after commit; switching 2 to 3 leaves lastContent 2 and
            // currentContent 3, the pair the activity's back handling uses to return to 2.
            mFragementTransaction.commit();
            lastContent = currentContent;
            currentContent = content;
            switch (currentContent) {
                // Restores the add and refresh buttons, rebuilds the week title with the
                // current-week suffix when showWeek equals currentWeek, and reattaches the week
                // picker to the title.
                case 0:
                    SlidingActivity.isMenuShowing = false;
                    headAdd.setVisibility(View.VISIBLE);
                    headRefresh.setVisibility(View.VISIBLE);
                    // timeTableFragment.showWeek must be in 1..22 here.
                    setTitle(timeTableFragment.showWeek,
                            timeTableFragment.showWeek == timeTableFragment.currentWeek);
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setOnClickListener(timeTableTitleListener);
                    backBtn.setImageDrawable(getResources().getDrawable(R.drawable.time_table_content_back));
                    break;
                case 1:
                    headAdd.setVisibility(View.GONE);
                    headRefresh.setVisibility(View.GONE);
                    SlidingActivity.isMenuShowing = false;
                    backBtn.setImageDrawable(getResources().getDrawable(R.drawable.time_table_content_back2));
                    titleText.setText("学期选课");
                    // The term picker opens on every arrival at the term list, and clicking the
                    // title reopens it.
                    showTermSelector();
                    titleText.setOnClickListener(null);
                    titleText.setOnClickListener(selectorTermTitleListener);
                    titleText.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    SlidingActivity.isMenuShowing = false;
                    headAdd.setVisibility(View.GONE);
                    headRefresh.setVisibility(View.GONE);
                    titleText.setText("蹭课");
                    titleText.setOnClickListener(null);
                    titleText.setVisibility(View.VISIBLE);
                    backBtn.setImageDrawable(getResources().getDrawable(R.drawable.time_table_content_back2));
                    break;
                case 3:
                    headAdd.setVisibility(View.GONE);
                    headRefresh.setVisibility(View.GONE);
                    // Marks a child screen as showing, so the activity's back handling can return
                    // to FatherFragment.
                    SlidingActivity.isChildFragmentShowing = true;
                    titleText.setText("课程详情");
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setOnClickListener(null);
                    backBtn.setImageDrawable(getResources().getDrawable(R.drawable.time_table_content_back2));
                    break;
            }
        }
    }


    private class SelectorTermTitleListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showTermSelector();
        }
    }

    /**
     * Builds a new dialog on each call; the four year labels start at the user's grade, so grade
     * 2014 gives "2014-2015" through "2017-2018", and picker values 1..4 map to yearItems[value -
     * 1].
     */
    private void showTermSelector() {
        termSelector = new Dialog(getActivity(), R.style.MyDialog);
        Window window = termSelector.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.dimAmount = 0.3f;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.time_table_view_page_term_selector, null);
        yearItems = new String[4];
        int year = SlidingActivity.userGrade;
        for (int i = 0; i < 4; i++) {
            yearItems[i] = String.valueOf(year) + "-" + String.valueOf(year + 1);
            year++;
        }
        yearPicker = (NumberPicker) view.findViewById(R.id.time_table_view_page_term_selector_year);
        yearPicker.setMaxValue(yearItems.length);
        yearPicker.setMinValue(1);
        yearPicker.setValue(1);
        yearPicker.setDisplayedValues(yearItems);
        termPicker = (NumberPicker) view.findViewById(R.id.time_table_view_page_term_selector_term);
        termPicker.setMaxValue(3);
        termPicker.setMinValue(1);
        termPicker.setValue(1);
        termPicker.setDisplayedValues(termItems);
        LinearLayout termSelectorCancel = (LinearLayout) view.findViewById(R.id.time_table_view_page_term_selector_cancel);
        termSelectorCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termSelector.dismiss();
            }
        });

        LinearLayout termSelectorConfirm = (LinearLayout) view.findViewById(R.id.time_table_view_page_term_selector_confirm);
        termSelectorConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the user number, the term value as a string and the chosen year label
                // into the term list, then clears and reloads it; with grade 2014, year picker 2
                // and term 3 give yearNumber "2015-2016" and termNumber "3".
                personalClassFragment.userNumber = SlidingActivity.userNumber;
                Log.e("com.bravinix.view.page.termPicker.value", String.valueOf(termPicker.getValue()));
                personalClassFragment.termNumber = String.valueOf(termPicker.getValue());
                personalClassFragment.yearNumber = yearItems[yearPicker.getValue() - 1];
                Log.e("com.bravinix.view.page.yearPicker.value", yearItems[yearPicker.getValue() - 1]);
                personalClassFragment.clearData();
                personalClassFragment.toGetData();
                termSelector.dismiss();
            }
        });
        termSelector.setContentView(view);
        // Anchors the dialog at the top, offset by the title height so it opens just below the
        // title.
        termSelector.getWindow().setGravity(Gravity.TOP);
        termSelector.getWindow().getAttributes().y = titleText.getHeight();
        termSelector.show();
    }

    private void showWeekSelector() {
        weekSelector = new Dialog(getActivity(), R.style.MyDialog);
        Window window = weekSelector.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.dimAmount = 0.3f;
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.time_table_view_page_week_selector, null);
        weekList = (ListView) view.findViewById(R.id.time_table_view_page_week_selector_list);
        weekList.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //点击某一周后切换到该周
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemId returns the position, so id runs 0..21 and pos + 1 is the week;
                // tapping the third row sets showWeek 3, shows weekItems[2], and adds the
                // current-week suffix only if currentWeek is 3.
                if (id != -1) {
                    int pos = (int) id;
                    timeTableFragment.showWeek = pos + 1;

                    if (timeTableFragment.showWeek == timeTableFragment.currentWeek) {
                        titleText.setText(weekItems[pos] + "(本周)");
                    } else {
                        titleText.setText(weekItems[pos]);
                    }
                    timeTableFragment.changeWeek();
                    weekSelector.dismiss();
                }
            }
        });
        weekList.setAdapter(weekAdapter);
        // Scrolls the list to the week now shown, at row showWeek - 1.
        weekList.setSelection(timeTableFragment.showWeek - 1);
        weekSelector.setContentView(view);
        weekSelector.getWindow().setGravity(Gravity.TOP);
        weekSelector.getWindow().getAttributes().y = titleText.getHeight();
        weekSelector.show();
    }

    //课表每周的List Adapter
    private class weekListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return weekItems.length;    //返回周的数组的长度
        }

        @Override
        public Object getItem(int position) {
            return weekItems[position];  //返回周项
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows and caches their TextView in the view tag, so findViewById runs
            // only when a row is first inflated.
            ViewHolder viewHolder;
            View view;
            //使用viewHolder类暂存数据
            if (convertView == null) {
                view = View.inflate(getActivity(), R.layout.time_table_view_page_spinner_selector_item, null);
                viewHolder = new ViewHolder();
                viewHolder.text = (TextView) view.findViewById(R.id.time_table_view_page_spinner_selector_item);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            // Only the row for currentWeek gets the current-week suffix; a currentWeek outside
            // 1..22 marks no row.
            if (position == timeTableFragment.currentWeek - 1) {
                viewHolder.text.setText(weekItems[position] + "(本周)");
            } else {
                viewHolder.text.setText(weekItems[position]);
            }
            return view;
        }
    }

    //viewHolder类暂存用户数据
    private class ViewHolder {
        public TextView text;
    }

    //用于标题点击，点中后更新到第 * 周
    private class TimeTableTitleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showWeekSelector();
        }
    }

    private class HeadLayoutAddClassListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the add-class screen with empty ids and no metadata, so no values are passed
            // to it.
            switchContent(2, "", "",null);
        }
    }

    /**
     * Returns whatever parsed timetable data the timetable fragment holds at call time.
     */
    public Userkebiaoparser getClassData(){
        return timeTableFragment.userKeBiaoParser;
    }

    public Drawable[] getClassColor(){
        return timeTableFragment.backgroundDrawables;
    }

    /**
     * index is a 1-based week number; index 5 shows weekItems[4], with the current-week suffix if
     * isCurrentWeek.
     */
    public void setTitle(int index, boolean isCurrentWeek) {
        if (isCurrentWeek) {
            titleText.setText(weekItems[index - 1] + "(本周)");
        } else {
            titleText.setText(weekItems[index - 1]);
        }
    }

    /**
     * Removes only a child that is not on screen; asking to remove the current index does nothing.
     */
    public void removeFragment(int index){
        if (currentContent != index) {
            FragmentTransaction mFragementTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            mFragementTransaction.remove(fragmentSparseArray.get(index));
            mFragementTransaction.commit();
        }
    }

    /**
     * Reloads the timetable by calling its getData with false.
     */
    public void timeTableRefreshData(){
        timeTableFragment.getData(false);
    }

    //刷新按钮监听器
    private class HeadLayoutRefreshClassListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //如果当前在本周，刷新课程，否则切换到本周
            if (timeTableFragment.showWeek == timeTableFragment.currentWeek){
                timeTableFragment.getData(false);
            } else {
                timeTableFragment.showWeek = timeTableFragment.currentWeek;
                titleText.setText(weekItems[timeTableFragment.currentWeek - 1] + "(本周)");
                timeTableFragment.changeWeek();
            }
        }

    }
    //异步请求结果
    private class SetWeekListener implements Response.Listener<SuperParser> {

        @SuppressWarnings("unused")
        @Override
        public void onResponse(SuperParser s) {
            // The response only decides success; the stored JSON comes from the timeParser field,
            // saved in a private preferences file named after TIMETABLEINFO and the user number,
            // under that name plus "-time", and commit writes it synchronously.
            if(s.isSucceed()){
                String jsonTime = ImuJson.toJson(timeParser);
                Log.e("com.bravinix.view.page.fragment.time.to.json",jsonTime);  //封装成Json对象进行保存
                SharedPreferences preferences = getActivity().getSharedPreferences(SlidingActivity.TIMETABLEINFO + "-" + SlidingActivity.userNumber,
                        getActivity().MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(SlidingActivity.TIMETABLEINFO + "-" + SlidingActivity.userNumber + "-time", jsonTime);
                editor.commit();
            }
        }
    }

    private TimeParser timeParser;

    //页面切换监听
    public interface MyPageChangeListener{
        void onPageSelected(int position);
    }

}
