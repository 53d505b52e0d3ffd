/*
 * ViewPager that declines to intercept touches in configured regions, leaving those gestures to
 * its children: on page 0 above divHeight, and on pages 0 and 2 inside the rectangle given to
 * setTouchArea.
 */
package com.bravinix.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    int divHeight;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // All bounds start at 0 and the tests are strict, so neither region blocks anything until
        // its setter is called; X and Y are in this pager's own coordinates.
        if (getCurrentItem() == 0 && ev.getY() < divHeight) { // 第0页顶部区域屏蔽滑动
            return false;
        }

        if ((getCurrentItem() == 0 || getCurrentItem() == 2) // 第0页和第2页，在指定触摸区域内屏蔽滑动
                && ev.getX() > touchAreaLeft && ev.getX() < touchAreaRight
                && ev.getY() > touchAreaTop && ev.getY() < touchAreaBottom) {
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    public void setDivHeight(int height) {
        divHeight = height;
    }

    int touchAreaLeft;
    int touchAreaTop;
    int touchAreaRight;
    int touchAreaBottom;

    public void setTouchArea(int left, int top, int right, int bottom) {
        touchAreaLeft = left;
        touchAreaTop = top;
        touchAreaRight = right;
        touchAreaBottom = bottom;
    }
}
