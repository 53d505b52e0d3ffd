package com.bravinix.app.activity.campus;

import android.support.v4.app.Fragment;

/**
 * 成绩查询各页（总览 ScoreOverviewFragment、各学期成绩 ScoreListFragment）的共同基类，由 ScoreActivity
 * 放进同一个 ViewPager。
 */
public abstract class ScoreQueryFragment extends Fragment {
}
