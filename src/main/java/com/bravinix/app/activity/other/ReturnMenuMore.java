/*
 * Menu entry that opens a dropdown popup of further entries when tapped. init builds a vertical
 * panel inside a PopupWindow and makes the entry's own click show it below the entry. addItem
 * appends entries with separators and keeps them at one shared width, and dismiss closes the
 * popup, for example from an entry's listener.
 */
package com.bravinix.app.activity.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bravinix.app.activity.R;
import com.bravinix.app.utils.DensityUtil;

import java.util.ArrayList;

public class ReturnMenuMore extends ReturnMenuItem {
	/**
	 * Entries and separators added so far, kept so their widths can be raised when a wider entry
	 * arrives.
	 */
	ArrayList<View> viewList;
	ArrayList<View> lineList;
	int maxWidth;

	LinearLayout menuView;
	PopupWindow popupWindow;

	public ReturnMenuMore(Context context) {
		super(context);
		init();
	}

	private void init() {
		menuView = new LinearLayout(context);
		menuView.setOrientation(LinearLayout.VERTICAL);
		menuView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		menuView.setBackgroundColor(Color.parseColor("#5b5a58"));
		menuView.setAlpha(0.9F);

		popupWindow = new PopupWindow(menuView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable, together with outside touch and focus, lets touches outside the
		// popup close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		// Calls the parent's setter because this class overrides setOnClickListener to ignore
		// listeners, so the opener cannot be replaced later.
		super.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.showAsDropDown(getView());
			}
		});
		maxWidth = 0;
		viewList = new ArrayList<View>();
		lineList = new ArrayList<View>();
	}

	public ReturnMenuMore addItem(ReturnMenuItem item) {
		int padding = DensityUtil.dip2px(context, 12);
		View itemView = item.getView();
		itemView.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.actionbar_btn_background));
		// Measuring with a very large AT_MOST limit yields the entry's natural width.
		itemView.measure(
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
		// maxWidth only grows: with entries measuring 200 then 260 px, the second raises it to
		// 260, the first is widened to 260 and each separator to 260 minus both margins; a later
		// 150 px entry also gets 260.
		if (itemView.getMeasuredWidth() > maxWidth) {
			maxWidth = itemView.getMeasuredWidth();
			for (View v : viewList) {
				v.getLayoutParams().width = maxWidth;
			}
			for (View v : lineList) {
				v.getLayoutParams().width = maxWidth - padding * 2;
			}
		}
		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
				maxWidth, DensityUtil.dip2px(context, 50));

		itemView.setLayoutParams(viewParams);
		// A separator goes only between entries, never above the first.
		if (menuView.getChildCount() > 0) {
			View line = new View(context);
			line.setBackgroundColor(Color.parseColor("#6b6c70"));
			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
					maxWidth - padding * 2, DensityUtil.dip2px(context, 1));
			lineParams.leftMargin = padding;
			lineParams.rightMargin = padding;
			line.setLayoutParams(lineParams);
			menuView.addView(line);
			lineList.add(line);
		}
		menuView.addView(itemView);
		viewList.add(itemView);
		return this;
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	@Override
	public ReturnMenuMore setOnClickListener(View.OnClickListener listener) {
		return this;
	}

}
