/*
 * Draws a pill-shaped track with a white round knob, using only the checked flag, and flips that
 * flag on its own clicks. The view is its own click listener: a click flips the value, redraws and
 * then reports the new value to the listener.
 */
package com.bravinix.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关控件：点击切换开/关并回调监听者；setChecked 只改变显示，不回调。
 * On shows a blue track with the knob on the right, off a grey track with the knob on the left.
 */
public class SwitchView extends View implements View.OnClickListener {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(boolean isChecked);
	}

	private static final int COLOR_ON = Color.rgb(36, 170, 254);
	private static final int COLOR_OFF = Color.rgb(204, 204, 204);

	private boolean checked;
	private OnCheckedChangeListener onCheckedChangeListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setOnClickListener(this);
	}

	public boolean getChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		// Redraws only when the value actually changes.
		if (this.checked != checked) {
			this.checked = checked;
			invalidate();
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.onCheckedChangeListener = listener;
	}

	@Override
	public void onClick(View v) {
		setChecked(!checked);
		// The listener receives the value after the flip.
		if (onCheckedChangeListener != null) {
			onCheckedChangeListener.onCheckedChanged(checked);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Default size 52 x 30 dp unless the layout asks for another.
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the default when unspecified, uses the given size when exact, and caps
		// the default at AT_MOST.
		int width = resolveSize((int) (52 * density), widthMeasureSpec);
		int height = resolveSize((int) (30 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		float radius = h / 2f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(checked ? COLOR_ON : COLOR_OFF);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setColor(Color.WHITE);
		// The knob is half the height minus 8% of it, centred one track radius in from the chosen
		// end. For example, h 60 gives radius 30 and knob 25.2, leaving a 4.8 px rim of track.
		float knobRadius = radius - h * 0.08f;
		float cx = checked ? w - radius : radius;
		canvas.drawCircle(cx, radius, knobRadius, paint);
	}
}
