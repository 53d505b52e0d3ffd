/*
 * Rewrites a TextView's web links, those starting with http, https or rtsp, into a link icon
 * followed by a fixed four-character label that still opens the URL through WeiboUrlSpan, puts the
 * other URL spans back in place, and makes all of them clickable.
 */
package com.bravinix.app.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.bravinix.app.activity.R;

public class LinkifyUtil {
	/**
	 * 功能：为TextView高亮网页链接（具体实现）
	 * 参数：TextView(找到它的URLS)
	 */
	public static void addWebLink(Context ctx, TextView view) {
		String text = view.getText().toString();
		Spannable sp = (Spannable) view.getText();
		URLSpan[] urls = view.getUrls();
		int length = text.length();

		SpannableStringBuilder style = new SpannableStringBuilder(view.getText());
		// Characters removed so far by earlier replacements; original span offsets are shifted
		// left by this amount.
		int changeLength = 0;
		style.clearSpans();// should clear old spans

		for (URLSpan url : urls) {

			String uUrl = url.getURL();
			int uStart = 0;
			int uEnd = 0;
			if (uUrl.startsWith("http://") || uUrl.startsWith("https://") || uUrl.startsWith("rtsp://")) {
				Drawable d = ctx.getResources().getDrawable(R.drawable.net_link);
				d.setBounds(0, 0, (int) view.getTextSize(), (int) view.getTextSize());
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);

				uStart = sp.getSpanStart(url);
				uEnd = sp.getSpanEnd(url);

				// E.g. a link from 10 to 30: the icon covers char 10, chars 11 to 29 become the
				// 4-char label, the click span covers 10 to 15, and changeLength grows by 20 - 5 =
				// 15.
				style.setSpan(span, uStart - changeLength, uStart - changeLength + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				style.replace(uStart - changeLength + 1, uEnd - changeLength, "网页链接");
				style.setSpan(new WeiboUrlSpan(url.getURL()), uStart - changeLength, uStart
						- changeLength + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				changeLength += (uEnd - uStart) - 5;
			} else {
				// clearSpans removed this span too, so it is set again at its shifted position.
				style.setSpan(url, sp.getSpanStart(url) - changeLength, sp.getSpanEnd(url)
						- changeLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		view.setText(style, TextView.BufferType.SPANNABLE);

		view.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
