/*
 * Turns an EditText into a field whose right-hand compound drawable acts as a clear button. init
 * picks and sizes the icon, then hooks up the focus listener and a text watcher. Both of these
 * call setClearIconVisible, which swaps only the right drawable slot. onTouchEvent empties the
 * field when a release lands in the icon's column. The hasFocus field is written by onFocusChange
 * and read by the watcher, so edits made while unfocused leave the icon alone.
 */
package com.bravinix.app.im.contact;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.bravinix.app.activity.R;

/**
 * 带清除按钮的输入框：有文字且获得焦点时右侧显示清除图标，点击图标清空输入。
 * The icon is the right compound drawable from the layout, or im_search_clear when none is set.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener {

	private Drawable mClearDrawable;
	private boolean hasFocus;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 is the right drawable (order is left, top, right, bottom). It must be read here,
		// before setClearIconVisible(false) removes it from the view.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.im_search_clear);
		}
		// The icon is a square 1.2 times the text size; for example, 20 px text gives 24 x 24
		// bounds. setCompoundDrawables draws with the bounds already set on the drawable, so they
		// must be set here.
		int size = (int) (getTextSize() * 1.2f);
		mClearDrawable.setBounds(0, 0, size, size);
		setClearIconVisible(false);
		// The view is its own focus listener, so a later setOnFocusChangeListener call would
		// replace it and the icon would stop following focus.
		setOnFocusChangeListener(this);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// While unfocused, text changes leave the icon as it is; onFocusChange recomputes
				// it on the next focus change.
				if (hasFocus) {
					setClearIconVisible(s.length() > 0);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A release over the icon area (the right padding strip) clears the text.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// Only x is tested, so any height in that column counts. Example: width 300,
			// paddingRight 10, total right padding 44 (padding plus drawable and gap). A release
			// at x between 256 and 290 clears the text.
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchable) {
				setText("");
			}
		}
		// The event still reaches EditText after clearing, so focus and cursor handling go on as
		// usual.
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFocus = hasFocus;
		setClearIconVisible(hasFocus && getText().length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		// The current left, top and bottom drawables are passed back unchanged, so only the right
		// slot is replaced.
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}
}
