/*
 * Lays out its children as a LinearLayout and passes every size change to one listener, set with
 * setOnResizeListener.
 */
package com.bravinix.app.im.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 根布局：尺寸变化（如软键盘弹出或收起）时通知监听者新旧宽高。
 */
public class ResizeLayout extends LinearLayout {

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	private OnResizeListener mListener;

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Without a listener, changes are dropped, and a listener set later gets no replay of the
		// current size.
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
