package com.bravinix.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.bravinix.app.activity.R;

/**
 * "请稍候" dialog with a spinning progress bar, shown while a screen waits for the network. Back
 * closes it; a touch outside does not.
 */
public class XiaomuBusyDialog extends Dialog {

	public XiaomuBusyDialog(Context context) {
		super(context, R.style.BusyDialog);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_xiaomu_busy);
	}
}
