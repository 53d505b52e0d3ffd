/*
 * Draws a vertical index strip of 27 labels that share the view height equally, and turns touches
 * into letter picks. dispatchTouchEvent maps the finger's y to an index. Only when the index
 * changes does it call the listener, update the optional dialog and store the index in choose,
 * which onDraw uses to highlight that label. Release or cancel resets choose to -1, clears the
 * tint and hides the dialog.
 */
package com.bravinix.app.im.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧字母索引条：A 到 Z 和 "#" 自上而下排列，手指按住或滑过某个字母时回调该字母，并在
 * setTextView 给出的提示框中显示它，松开后提示框隐藏。
 */
public class SideBar extends View {

	/**
	 * Order matters: index times slot height places each label, and touch y maps back to the same
	 * index.
	 */
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	/**
	 * 触摸字母变化的回调
	 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	/**
	 * Index of the letter under the finger, -1 when not touched.
	 */
	private int choose = -1;
	/**
	 * One Paint serves every label; it is reset before each label so no setting carries over.
	 */
	private final Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The view that shows the touched letter large in the middle of the list.
	 */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division: a height of 550 gives 20 px per slot (550 / 27), leaving 10 px unused
		// at the bottom.
		int singleHeight = height / LETTERS.length;
		// Text takes 80% of the slot height or of the width, whichever is smaller; a 20 px slot in
		// a 30 px wide view gives 16.
		float textSize = Math.min(singleHeight * 0.8f, width * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.reset();
			paint.setColor(i == choose ? Color.rgb(36, 170, 254) : Color.rgb(100, 100, 100));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			// Centres each label horizontally by its measured width.
			float xPos = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// The baseline sits at the bottom of slot i, so label i is drawn within the band from
			// i times singleHeight to (i + 1) times singleHeight.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY();
		final int oldChoose = choose;
		// Finger position as a share of the height picks the letter.
		final int c = (int) (y / getHeight() * LETTERS.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundColor(Color.argb(40, 0, 0, 0));
			// Firing only on change means holding still on a letter reports it once; moving away
			// and back reports it again.
			if (oldChoose != c && c >= 0 && c < LETTERS.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Returning true claims the whole gesture, so MOVE and UP events keep arriving here.
		return true;
	}
}
