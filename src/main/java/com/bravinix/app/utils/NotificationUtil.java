/*
 * Shows one status-bar notification built on a single static Notification and a custom layout,
 * with title, time, text and an optional progress bar. sendNotification fills that shared object
 * and posts it under the fixed ID, so each call replaces the notification already shown rather
 * than adding another. The five-argument getInstance resets the same shared object and gives it a
 * fresh layout, which the next sendNotification then fills.
 */
package com.bravinix.app.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.bravinix.app.activity.R;

/**
 * 通知栏工具包
 *
 */
public class NotificationUtil {

	private static Notification notification;
	public static final int ID = 234534563;
	/**
	 * 发送一个通知
	 * @param context
	 * @param contentTitle 内容题目
	 * @param tickerText 通知到来的时候 底部滚动文字
	 * @param progress -1不显示 0 -100显示其进度
	 * @param intent 点击通知后的行动
	 * @param sound 是否有声音提示
	 * @param vibrate 是否有震动提示
	 */
	public static void sendNotification(Context context, String contentTitle , String tickerText , int progress ,Intent intent  , boolean sound , boolean vibrate){

		// The one-argument getInstance builds the layout only on first creation; later calls reuse
		// it and overwrite its texts.
		Notification notification = getInstance(context);
		notification.when = System.currentTimeMillis();
		// 通知的图标
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = tickerText;
		// Flags are reset on each call; alert-once keeps repeated progress updates from sounding
		// again.
		notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 自动清除
		// Sound and vibrate bits are cleared first so a previous call's choice does not carry
		// over.
		notification.defaults &= ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		if (sound){
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (vibrate){
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		// 设置点击后事件
		notification.contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		
		notification.contentView.setTextViewText(R.id.time, DateFormatUtils.getDate());
		notification.contentView.setTextViewText(R.id.title, contentTitle);
		notification.contentView.setTextViewText(R.id.content, tickerText);
		
		// -1 hides the bar; any other value is drawn against a maximum of 100, e.g. 40 fills 40
		// percent.
		if (progress == -1){
			notification.contentView.setViewVisibility(R.id.progress, View.GONE);
		}else{
			notification.contentView.setViewVisibility(R.id.progress, View.VISIBLE);
			notification.contentView.setProgressBar(R.id.progress, 100, progress, false);
		}
		
		// 开启通知
		NotificationManager nm =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(ID, notification);

	}
	
	public static Notification getInstance(Context context, String contentTitle , String tickerText , boolean sound , boolean vibrate){

		if (notification == null){
			notification = new Notification();
		}
		notification.when = System.currentTimeMillis();
		// 通知的图标
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = tickerText;
		notification.flags = Notification.FLAG_AUTO_CANCEL; // 自动清除
		notification.setLatestEventInfo(context, contentTitle , tickerText, null);
		notification.defaults &= ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		if (sound){
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (vibrate){
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		// Replaces the content view set by setLatestEventInfo with the custom layout.
		notification.contentView = new RemoteViews(context.getPackageName() , R.layout.notify);

		return notification;
	}
	public static Notification getInstance(Context context){

		
		if (notification == null){
			notification = new Notification();
		notification.flags = Notification.FLAG_AUTO_CANCEL; // 自动清除
		notification.contentView = new RemoteViews(context.getPackageName() , R.layout.notify);
		}
		return notification;
	}
	
	
}
