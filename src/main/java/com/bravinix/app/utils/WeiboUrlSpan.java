package com.bravinix.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.bravinix.app.types.Action;
import com.bravinix.app.types.ActionManager;

/**
 * The "网页链接" span that LinkifyUtil puts in place of a long URL. A tap opens the URL the way
 * every other link in the app is opened.
 */
public class WeiboUrlSpan extends ClickableSpan {

	private final String url;

	public WeiboUrlSpan(String url) {
		this.url = url;
	}

	@Override
	public void onClick(View widget) {
		Context context = widget.getContext();
		if (context instanceof Activity) {
			new ActionManager((Activity) context).start(new Action(url));
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
	}
}
