package com.bravinix.app.backGroundService.androidpn.task;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.bravinix.app.backGroundService.androidpn.client.TaskManager;
import com.bravinix.app.backGroundService.androidpn.model.Msg;
import com.bravinix.app.backGroundService.androidpn.model.MsgJson;
import com.bravinix.app.backGroundService.androidpn.model.ResponseMsg;
import com.bravinix.app.backGroundService.androidpn.utils.TimeUtil;
import com.bravinix.app.backGroundService.androidpn.utils.XmppTool;
import com.bravinix.app.im.common.ImNet;
import com.bravinix.app.im.common.MsgManager;
import com.bravinix.app.im.db.MessagesDB;
import com.bravinix.app.im.db.NewsDB;

import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sends one saved message to the server (msg/Chat.html). It runs on TaskManager's chat queue and
 * waits for the answer, so messages go out one at a time and in order. On success the server id
 * and time are written to the message and news tables; on failure the message is marked failed,
 * which shows its resend button. Either way a data-change broadcast follows.
 */
public class SendMsgTask implements Runnable {

	/**
	 * How long the queue waits for the server before the message counts as failed.
	 */
	private static final int ANSWER_TIMEOUT_SECONDS = 30;

	private final Context mContext;
	private final Msg msg;
	/**
	 * Server path of the uploaded picture or voice, or null for a message without upload.
	 */
	private final String netUrl;

	private ResponseMsg answer;

	public SendMsgTask(Context context, TaskManager taskManager, Msg msg) {
		this(context, taskManager, msg, null);
	}

	/**
	 * For a picture or voice message: the message goes out with netUrl in place of the local path
	 * in its content. taskManager is the manager whose chat queue runs the task; the task
	 * needs nothing more from it.
	 */
	public SendMsgTask(Context context, TaskManager taskManager, Msg msg, String netUrl) {
		this.mContext = context;
		this.msg = msg;
		this.netUrl = netUrl;
	}

	@Override
	public void run() {
		if (msg == null) {
			return;
		}
		Gson gson = XmppTool.getGson();
		// The local row keeps the local file (the chat shows and opens it from there); only the
		// message sent carries the server path.
		String localContent = msg.getContent();
		if (netUrl != null) {
			MsgJson msgJson = gson.fromJson(msg.getContent(), MsgJson.class);
			if (msgJson == null) {
				msgJson = new MsgJson();
			}
			msgJson.setMediaUrl(netUrl);
			msg.setContent(gson.toJson(msgJson));
		}

		final CountDownLatch answered = new CountDownLatch(1);
		answer = null;
		try {
			ImNet.sendMsg(msg, new Response.Listener<ResponseMsg>() {
				@Override
				public void onResponse(ResponseMsg response) {
					answer = response;
					answered.countDown();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					error.printStackTrace();
					answered.countDown();
				}
			});
			answered.await(ANSWER_TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

		msg.setContent(localContent);
		ResponseMsg response = answer;
		if (response != null && response.getCode() == 1) {
			onSent(response);
		} else {
			MsgManager.getInstance().recordFailureMsgToDB(mContext, msg);
		}
	}

	/**
	 * Stores the id and time the server gave the message. Without a time in the answer the
	 * message keeps its own.
	 */
	private void onSent(ResponseMsg response) {
		String id = response.getId() != null ? response.getId() : msg.getId();
		String time = response.getGmtCreated();
		Date created = TimeUtil.getTimeFromString(time, "yyyy-MM-dd HH:mm:ss");
		if (created == null) {
			created = msg.getGmtCreated() != null ? msg.getGmtCreated() : new Date();
			time = TimeUtil.getStringFromTime(created, "yyyy-MM-dd HH:mm:ss");
		}
		msg.setId(id);
		msg.setGmtCreated(created);
		msg.setStatus(true);
		MessagesDB.getInstance(mContext, msg).updateIdTimeStatus(msg, id, time);
		NewsDB.getInstance(mContext).updateIdTimeStatus(msg, id, time);
		MsgManager.getInstance().sendDateChangeBroadcast(mContext, msg);
	}
}
