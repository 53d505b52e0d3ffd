/*
 * Builds one action-bar menu entry from an inflated layout with an icon and a title, configured
 * through chained setters that each return the item. show picks which parts are visible, and
 * ReturnFragmentActivity.addMenuItem adds the view returned by getView to the menu strip.
 */
package com.bravinix.app.activity.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravinix.app.activity.R;

public class ReturnMenuItem {
	public Context context;

	private View result;
	private ImageView iconIV;
	private TextView titleTV;

	public static final int ITEM_TITLE = 1;
	public static final int ITEM_ICON = 2;
	public static final int ITEM_BOTH = 3;

	/**
	 * The view fields stay null here, so the icon, title and show methods cannot be used on an
	 * item built this way.
	 */
	public ReturnMenuItem() {
	}

	public ReturnMenuItem(Context context) {
		this.context = context;
		result = LayoutInflater.from(context).inflate(
				R.layout.return_menu_item, null);
		iconIV = (ImageView) result.findViewById(R.id.return_item_iv1);
		titleTV = (TextView) result.findViewById(R.id.return_item_tv1);
	}

	public ReturnMenuItem show(int type) {
		switch (type) {
		case ITEM_TITLE:
			iconIV.setVisibility(View.GONE);
			titleTV.setVisibility(View.VISIBLE);
			break;
		case ITEM_ICON:
			iconIV.setVisibility(View.VISIBLE);
			titleTV.setVisibility(View.GONE);
			break;
		case ITEM_BOTH:
			// Halves the icon's right padding and the title's left padding to pull them together;
			// calling show with this type again halves them once more.
			iconIV.setPadding(iconIV.getPaddingLeft(), iconIV.getPaddingTop(),
					iconIV.getPaddingRight() / 2, iconIV.getPaddingBottom());
			titleTV.setPadding(titleTV.getPaddingLeft() / 2,
					titleTV.getPaddingTop(), titleTV.getPaddingRight(),
					titleTV.getPaddingBottom());
			iconIV.setVisibility(View.VISIBLE);
			titleTV.setVisibility(View.VISIBLE);
			break;
		default:
			// An unknown type hides the whole entry.
			result.setVisibility(View.GONE);
			break;
		}
		return this;
	}

	public ReturnMenuItem setTitle(String title) {
		titleTV.setText(title);
		return this;
	}

	public ReturnMenuItem setIcon(int icon) {
		iconIV.setImageResource(icon);
		return this;
	}

	public ReturnMenuItem setOnClickListener(View.OnClickListener listener) {
		result.setOnClickListener(listener);
		return this;
	}

	public ReturnMenuItem setView(View view) {
		// Only the returned view changes; setTitle, setIcon and show keep acting on the views
		// inflated by the constructor.
		result = view;
		return this;
	}

	public View getView() {
		return result;
	}

	public ImageView getIcon() {
		return iconIV;
	}
}
