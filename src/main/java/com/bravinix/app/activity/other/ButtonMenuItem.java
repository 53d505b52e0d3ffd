/*
 * A return-bar menu entry built from an inflated button layout. The title, the enabled state and
 * the click listener all go to the inner button, while getView hands the whole inflated view to
 * the bar and hide/show toggle that view.
 */
package com.bravinix.app.activity.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.bravinix.app.activity.R;

//按钮类型Item
public class ButtonMenuItem extends ReturnMenuItem {
	private View view;
	private Button button;
	public ButtonMenuItem(Context context) {
		super(context);
		view = LayoutInflater.from(context).inflate(
				R.layout.menu_item_button, null);
		button = (Button) view.findViewById(R.id.bt);
	}
	/**
	 * 设置是否可用
	 * @param enable
	 * @return
	 */
	public ButtonMenuItem setEnable(boolean enable){
		button.setEnabled(enable);
		return this;
	}
	@Override
	public ButtonMenuItem setTitle(String titleString) {
		button.setText(titleString);
		// Every title is drawn at a fixed size of 14, replacing whatever text size the layout set.
		button.setTextSize(14);
		return this;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public ButtonMenuItem setOnClickListener(View.OnClickListener listener) {
		button.setOnClickListener(listener);
		return this;
	}
	
	public void hide(){
		view.setVisibility(View.GONE);
	}
	
	public void show(){
		view.setVisibility(View.VISIBLE);
	}


}
