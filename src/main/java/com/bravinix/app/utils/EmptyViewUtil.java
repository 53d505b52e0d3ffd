/*
 * Shows a placeholder with an icon, an optional message and a clickable area when a
 * pull-to-refresh list is empty, and switches it between loading, failed, empty and retry states.
 * The placeholder is tracked on the list view with two tags. The TARGET tag holds the current
 * state id, and the tag keyed by that state id holds the view, so each method finds it in two
 * steps. addEmptyView must come first, because changeEmptyView does nothing without a recorded
 * placeholder; removeEmptyView clears both tags. The plain AdapterView overloads instead read the
 * view from a tag on the list's parent.
 */
package com.bravinix.app.utils;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.bravinix.app.activity.R;

public class EmptyViewUtil {
    public static void addEmptyView(Context context, AdapterView adapterView, int view_tag, String tv_text, View.OnTouchListener listener) {
    }

    /**
     * State ids are resource ids because View.setTag(int, Object) rejects keys that are not
     * application resource ids. They serve both as tag keys and as switch cases.
     */
    public static final int EMPTY_DATA = R.id.empty_data;
    public static final int LOADED_FAIL = R.id.loaded_fail;
    public static final int LOADING = R.id.loading;
    public static final int EMPTY_RETRY = R.id.load_retry;
    /**
     * Tag key whose value is the state id of the placeholder currently shown.
     */
    public static final int TARGET = R.id.target;

    public static void changeEmptyView(Context context, AdapterView adapterView, int raw_view_tag, int target_view_tag, String tv_text, View.OnTouchListener listener) {
    }

    public static void removeEmptyView(AdapterView adapterView, int view_tag) {
        // Expects the parent to hold the placeholder under view_tag; clearing the tag afterwards
        // makes a later lookup find nothing.
        ViewGroup parent = (ViewGroup) adapterView.getParent();
        parent.removeView((View) parent.getTag(view_tag));
        parent.setTag(view_tag, null);
    }

    public static void editEmptyView(AdapterView adapterView, int view_tag, String tv_text) {
        // EMPTY_RETRY placeholders keep their text. Otherwise a null or empty string hides the
        // message instead of showing a blank line.
        if (view_tag != EMPTY_RETRY) {
            ViewGroup parent = (ViewGroup) adapterView.getParent();
            TextView textView = (TextView) ((View) parent.getTag(view_tag)).findViewById(R.id.tv);
            if (tv_text != null && !tv_text.equals("")) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(tv_text);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /*增加一个空数据的占位视图*/
    public static void addEmptyView(Context context, PullToRefreshAdapterViewBase adapterView, int view_tag, String tv_text, View.OnClickListener listener) {
        View emptyView;
        // Reuses the placeholder already attached for the current state, so repeated calls restyle
        // one view instead of inflating a new one each time.
        if (adapterView.getTag(TARGET) != null && adapterView.getTag((Integer) adapterView.getTag(TARGET)) != null) {
            emptyView = (View) adapterView.getTag((Integer) adapterView.getTag(TARGET));
        } else {
            emptyView = LayoutInflater.from(context).inflate(R.layout.emptyview, null);//创建空白view
        }
        TextView tv = (TextView) emptyView.findViewById(R.id.tv);//提示语
        ImageView iv = (ImageView) emptyView.findViewById(R.id.iv);//logo
        LinearLayout linearLayout = (LinearLayout) emptyView.findViewById(R.id.click_me);//整个布局

        // LOADED_FAIL and EMPTY_DATA share the loaded_fail icon; the four cases differ only in the
        // icon.
        switch (view_tag) {
            case LOADED_FAIL:
                iv.setImageResource(R.drawable.loaded_fail);
                if (tv_text != null && !tv_text.equals("")) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(tv_text);
                } else {
                    tv.setVisibility(View.GONE);
                }
                break;
            case EMPTY_DATA:
                iv.setImageResource(R.drawable.loaded_fail);
                if (tv_text != null && !tv_text.equals("")) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(tv_text);
                } else {
                    tv.setVisibility(View.GONE);
                }
                break;
            case LOADING:
                iv.setImageResource(R.drawable.loading);
                if (tv_text != null && !tv_text.equals("")) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(tv_text);
                } else {
                    tv.setVisibility(View.GONE);
                }
                break;
            case EMPTY_RETRY:
                iv.setImageResource(R.drawable.load_retry);
                if (tv_text != null && !tv_text.equals("")) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(tv_text);
                } else {
                    tv.setVisibility(View.GONE);
                }
                break;
            // An unknown tag leaves the list, its tags and its listener untouched.
            default:
                Log.e("TAG", "无效的空页面标签");
                return;
        }

        // The listener goes on the whole click_me layout, so a tap anywhere on it reaches the
        // caller.
        linearLayout.setOnClickListener(listener);
        adapterView.setEmptyView(emptyView);
        // Example: addEmptyView(context, list, LOADING, text, l) leaves TARGET set to LOADING and
        // LOADING mapped to the placeholder view.
        adapterView.setTag(TARGET, view_tag);
        adapterView.setTag(view_tag, emptyView);
    }

    public static void changeEmptyView(PullToRefreshAdapterViewBase adapterView, int target_view_tag, String tv_text, View.OnClickListener listener) {
        View emptyView;
        // With no placeholder recorded there is nothing to restyle, so the call returns without
        // effect.
        if (adapterView.getTag(TARGET) != null && adapterView.getTag((Integer) adapterView.getTag(TARGET)) != null) {
            emptyView = (View) adapterView.getTag((Integer) adapterView.getTag(TARGET));
        } else {
            return;
        }

        TextView tv = (TextView) emptyView.findViewById(R.id.tv);//提示语
        ImageView iv = (ImageView) emptyView.findViewById(R.id.iv);//logo
        LinearLayout linearLayout = (LinearLayout) emptyView.findViewById(R.id.click_me);//整个布局

        switch (target_view_tag) {
            case LOADED_FAIL:
                iv.setImageResource(R.drawable.loaded_fail);
                if (tv_text != null && !tv_text.equals("")) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(tv_text);
                } else {
                    tv.setVisibility(View.GONE);
                }
                break;
            case EMPTY_DATA:
                iv.setImageResource(R.drawable.loaded_fail);
                if (tv_text != null && !tv_text.equals("")) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(tv_text);
                } else {
                    tv.setVisibility(View.GONE);
                }
                break;
            case LOADING:
                iv.setImageResource(R.drawable.loading);
                if (tv_text != null && !tv_text.equals("")) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(tv_text);
                } else {
                    tv.setVisibility(View.GONE);
                }
                break;
            case EMPTY_RETRY:
                iv.setImageResource(R.drawable.load_retry);
                if (tv_text != null && !tv_text.equals("")) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(tv_text);
                } else {
                    tv.setVisibility(View.GONE);
                }
                break;
            default:
                Log.e("TAG", "无效的空页面标签");
                return;
        }
        // setEmptyView is not called again because the same view is already the list's empty view.
        // The tag under the previous state id stays in place, so after switching from LOADING to
        // EMPTY_DATA both ids map to the same view.
        linearLayout.setOnClickListener(listener);
        adapterView.setTag(TARGET, target_view_tag);
        adapterView.setTag(target_view_tag, emptyView);

    }

    /*取出一个空数据的占位视图*/
    public static void removeEmptyView(PullToRefreshAdapterViewBase adapterView) {
        if (adapterView.getTag(TARGET) != null && adapterView.getTag((Integer) adapterView.getTag(TARGET)) != null) {
            View mView = (View) adapterView.getTag((Integer) adapterView.getTag(TARGET));
            // Detaching from any parent lets the view be attached again later without a parent
            // conflict.
            if (mView.getParent() instanceof ViewGroup) ((ViewGroup) mView.getParent()).removeView(mView);
            adapterView.setEmptyView(null);
            // The state-id tag is cleared before TARGET, since its key is read from TARGET.
            adapterView.setTag((Integer) adapterView.getTag(TARGET), null);
            adapterView.setTag(TARGET, null);
        }
    }

    /*向空数据的占位视图中增加提示文字*/
    public static void editEmptyView(PullToRefreshAdapterViewBase adapterView, int target_view_tag, String tv_tip) {
        // Looks the view up by the given state id rather than through TARGET. It therefore works
        // for any state still tagged, and does nothing if that tag is empty.
        if (target_view_tag != EMPTY_RETRY) {
            View mView = (View) adapterView.getTag(target_view_tag);
            if (mView != null) {
                TextView textView = (TextView) mView.findViewById(R.id.tv);
                LinearLayout linearLayout = (LinearLayout) mView.findViewById(R.id.click_me);
                if (tv_tip != null && !tv_tip.equals("")) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(tv_tip);
                } else {
                    textView.setVisibility(View.GONE);
                }
                // With the listener cleared, taps on the layout no longer reach the listener set
                // by addEmptyView or changeEmptyView.
                linearLayout.setOnClickListener(null);
            }
        }
    }
}
