/*
 * A flow layout: onMeasure and onLayout walk the visible children with the same line-breaking
 * rule, so sizes and positions agree, using 5 dp gaps between tags and between lines. Once the
 * line limit is reached, onMeasure stops counting, and onLayout gives every later tag an empty
 * frame at the origin.
 */
package com.bravinix.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * 标签容器：子视图从左到右排列，放不下时换行。setLayout 限制最多显示的行数（0 为不限），超出的标签
 * 不显示。
 */
public class TagViewGroup extends ViewGroup {

	private int maxLines = 0;
	private final int spacing;

	public TagViewGroup(Context context) {
		this(context, null);
	}

	public TagViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
	}

	/**
	 * 最多显示 lines 行标签；0 为不限。
	 */
	public void setLayout(int lines) {
		// Negative values are treated as 0, meaning no limit.
		maxLines = Math.max(0, lines);
		requestLayout();
	}

	public void addTag(View tag) {
		addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void removeTag(View tag) {
		removeView(tag);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// An unspecified width never wraps.
		int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0, lineHeight = 0, lines = 0, height = 0, maxWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			// A new line starts for the first tag, or when the tag plus spacing would overflow a
			// line that already holds a tag. An empty line always takes its tag, even one wider
			// than available. For example, with available 200, line width 150 and spacing 10, a 50
			// wide tag gives 210 > 200 and wraps.
			if (lines == 0 || lineWidth + spacing + cw > available && lineWidth > 0) {
				if (maxLines > 0 && lines == maxLines)
					break;
				// Adds the finished line's height plus one spacing gap.
				height += lines == 0 ? 0 : lineHeight + spacing;
				lines++;
				lineWidth = cw;
				lineHeight = ch;
			} else {
				lineWidth += spacing + cw;
				lineHeight = Math.max(lineHeight, ch);
			}
			maxWidth = Math.max(maxWidth, lineWidth);
		}
		// The last line is added after the loop; with no visible children lineHeight stays 0.
		height += lineHeight;
		// Exact width is used as given; otherwise the widest line plus padding is used, capped by
		// the AT_MOST size.
		int w = widthMode == MeasureSpec.EXACTLY ? widthSize : Math.min(maxWidth + getPaddingLeft() + getPaddingRight(),
				widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
		int h = resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int available = r - l - getPaddingLeft() - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop();
		int lineHeight = 0, lines = 0;
		boolean full = false;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			// x includes the trailing gap after the previous tag, matching lineWidth + spacing in
			// onMeasure, so both passes wrap at the same tags.
			if (full || lines == 0 || x > getPaddingLeft() && x - getPaddingLeft() + cw > available) {
				if (full || maxLines > 0 && lines == maxLines) {
					// 超出行数的标签不显示
					full = true;
					// A zero-size frame hides the tag without changing its visibility, and full
					// hides every tag after it as well.
					child.layout(0, 0, 0, 0);
					continue;
				}
				if (lines > 0)
					y += lineHeight + spacing;
				lines++;
				x = getPaddingLeft();
				lineHeight = 0;
			}
			child.layout(x, y, x + cw, y + ch);
			x += cw + spacing;
			lineHeight = Math.max(lineHeight, ch);
		}
	}
}
