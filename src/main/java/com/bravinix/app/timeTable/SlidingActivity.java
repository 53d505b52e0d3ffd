/*
 * Hosts the timetable screen. On creation it reads the stored user number and grade from the
 * "user_info" preferences. It then either sends the user to a login screen, closes with a no-data
 * notice, or builds a sliding menu holding a left menu fragment and a central ViewPageFragment.
 * Its public static fields act as process-wide state that ViewPageFragment reads and writes, such
 * as user number, grade, menu and child-screen flags, and edit mode. Back presses are routed by
 * the menu state and the central fragment's current and last content indices, and a successful
 * login restarts the activity so the checks run again.
 */
package com.bravinix.app.timeTable;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.bravinix.app.activity.R;
import com.bravinix.app.utils.PreferencesHelper;

import java.util.HashMap;

public class SlidingActivity extends FragmentActivity {

    //滑动菜单
    SlidingMenu mSlidingMenu;
    LeftFragment leftFragment;
    ViewPageFragment viewPageFragment;

    /**
     * Static name-to-fragment registry; init stores the central fragment under "contentFragment",
     * and being static the entry outlives this activity instance until it is replaced.
     */
    public static HashMap<String, ViewPageFragment> fragmentMap = new HashMap<String, ViewPageFragment>();
    //用户id
    public static String userNumber;
    //用户年级
    public static int userGrade;
    //判断Fragment是否正在显示
    public static boolean isMenuShowing;
    public static boolean isChildFragmentShowing = false;
    //是否能编辑
    public static boolean editModeEnable = false;
    public static PreferencesHelper classPreferencesHelper;
    //时间表是否需要重建
    public static boolean timeTableNeedToRefresh = false;
    /**
     * Content index that onBackPressed switches back to while a child screen is showing; 0 is the
     * timetable in ViewPageFragment's index table.
     */
    public static int FatherFragment = 0;

    private PreferencesHelper userPreferencesHelper;

    //保存课程时间信息
    public static String TIMETABLEINFO = "TimeTableInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        userPreferencesHelper = new PreferencesHelper(getApplication(), "user_info");

        //读入用户的学号
        userNumber = userPreferencesHelper.getString("usernumber", "NULL");

        //用户的年级
        userGrade = Integer.valueOf(userPreferencesHelper.getString("grade", "-1"));
        // "NULL" and "-1" are the defaults returned when the keys are missing, so a missing user
        // number is handled before a missing grade; a stored grade that is not numeric makes
        // Integer.valueOf throw before this check.
        if (userNumber.equals("NULL")) { //为null 则说明用户尚未登录.       针对已登录直接进入我的课表要根据情况考虑.
            Toast.makeText(getApplicationContext(), "请登录.", Toast.LENGTH_SHORT).show();

            /**
             * 发起新的Intent，进入登录界面.
             */
            Intent intent = new Intent();
            intent.setAction("com.bravinix.imu.login");
            // Request code 101 is matched in onActivityResult, and only a RESULT_OK reply restarts
            // the screen.
            startActivityForResult(intent, 101);   //待定.

        } else if(userGrade == -1){
            /**
             * 因为该情况发生在 获取年级为空 ，这时应该返回主页并提示
             */
            Toast.makeText(getApplicationContext(), "课表暂无数据.", Toast.LENGTH_SHORT).show();
            // Finishing here skips setContentView and init, so mSlidingMenu stays null;
            // onBackPressed checks for that.
            finish();
        } else {
            Log.e("com.bravinix.slidingactivity.usernumber.and.grade", userNumber + ";" + String.valueOf(userGrade));
            setContentView(R.layout.timetablemain);
            // init must run first because the listener is attached to the viewPageFragment that
            // init creates.
            init();
            initListener();
        }

    }

    private void init() {
        mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
        mSlidingMenu.setLeftView(getLayoutInflater().inflate(R.layout.left_frame, null));
        mSlidingMenu.setRightView(getLayoutInflater().inflate(R.layout.right_frame, null));
        mSlidingMenu.setCenterView(getLayoutInflater().inflate(R.layout.center_frame, null));

        FragmentTransaction mFragementTransaction = getSupportFragmentManager().beginTransaction();
        leftFragment = new LeftFragment();
        mFragementTransaction.replace(R.id.left_frame, leftFragment);
        viewPageFragment = new ViewPageFragment();
        mFragementTransaction.replace(R.id.center_frame, viewPageFragment);
        mFragementTransaction.commit();
        fragmentMap.put("contentFragment", viewPageFragment);

        classPreferencesHelper = new PreferencesHelper(getApplicationContext(), "class_detail");
        // Seeds the menu flag from the sliding menu's own state; later back presses refresh it the
        // same way.
        isMenuShowing = mSlidingMenu.hasClickLeft;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (ev.getAction() == KeyEvent.ACTION_DOWN) {

                }
                break;
        }
        // Every key, back included, goes to the default handling, so back presses still reach
        // onBackPressed.
        return super.onKeyDown(keyCode, ev);
    }

    private void initListener() {

        viewPageFragment.setMyPageChangeListener(new ViewPageFragment.MyPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Every branch passes false, false, so the sliding state set here does not depend
                // on the selected position.
                if (viewPageFragment.isFirst()) {
                    mSlidingMenu.setCanSliding(false, false);
                } else {
                    if (viewPageFragment.isEnd()) {
                        mSlidingMenu.setCanSliding(false, false);
                    } else {
                        mSlidingMenu.setCanSliding(false, false);
                    }
                }
            }
        });
    }

    public void showLeft() {
        mSlidingMenu.showLeftView();
        isMenuShowing = mSlidingMenu.hasClickLeft;
    }

    //实现返回
    @Override
    public void onBackPressed() {
        // Null only on the login or no-grade paths of onCreate, where no menu was built.
        if (mSlidingMenu == null) {
            super.onBackPressed();
            return;
        }
        isMenuShowing = mSlidingMenu.hasClickLeft;
        // Order matters: a detail screen opened from the add-class screen (last 2, current 3)
        // returns to add-class first; otherwise a hidden menu is opened before the child check, so
        // with the menu hidden a back press opens the menu even while a child screen shows; only
        // with the menu open does a child screen return to FatherFragment, and the last case
        // leaves the activity.
        if (viewPageFragment.lastContent==2&&viewPageFragment.currentContent == 3){
            viewPageFragment.switchContent(2, null, null, null);
        }
        //左侧菜单未显示时,按返回键打开左侧菜单
        else if (!isMenuShowing) {
            showLeft();
        } else if (isChildFragmentShowing) {
            viewPageFragment.switchContent(FatherFragment, null, null, null);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login, starts this screen again through its action and closes the
        // current instance, so onCreate rereads the new user number and grade.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.setAction("com.bravinix.app.timeTable.SlidingActivity");
            startActivity(intent);
            finish();
        }
    }
}
